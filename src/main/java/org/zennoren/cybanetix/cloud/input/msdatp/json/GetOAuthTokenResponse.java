/*
 * Defines the shape of an OAuth token response for Jackson. The static create method, marked
 * @JsonCreator, receives each JSON property by key name and passes all seven values to the
 * concrete implementation, whose constructor rejects a null token_type, resource or access_token.
 * The abstract accessors carry the same key names, so writing an instance back out produces the
 * keys that were read.
 */
package org.zennoren.cybanetix.cloud.input.msdatp.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

@JsonAutoDetect
@AutoValue
public abstract class GetOAuthTokenResponse {
    /**
     * Arguments go to the implementation by position, so the order here must match its
     * constructor. Under Jackson's default settings an absent int or long key arrives as 0, while
     * an absent string key arrives as null and makes construction throw.
     */
    @JsonCreator
    public static GetOAuthTokenResponse create(@JsonProperty("token_type") String token_type,
                                               @JsonProperty("expires_in") int expires_in,
                                               @JsonProperty("ext_expires_in") int ext_expires_in,
                                               @JsonProperty("expires_on") long expires_on,
                                               @JsonProperty("not_before") long not_before,
                                               @JsonProperty("resource") String resource,
                                               @JsonProperty("access_token") String access_token) {

        return new AutoValue_GetOAuthTokenResponse(token_type,
                expires_in,
                ext_expires_in,
                expires_on,
                not_before,
                resource,
                access_token);
    }

    @JsonProperty(value = "token_type")
    public abstract String token_type();

    @JsonProperty(value = "expires_in")
    public abstract int expires_in();

    @JsonProperty(value = "ext_expires_in")
    public abstract int ext_expires_in();

    @JsonProperty(value = "expires_on")
    public abstract long expires_on();

    @JsonProperty(value = "not_before")
    public abstract long not_before();

    @JsonProperty(value = "resource")
    public abstract String resource();

    @JsonProperty(value = "access_token")
    public abstract String access_token();
}
