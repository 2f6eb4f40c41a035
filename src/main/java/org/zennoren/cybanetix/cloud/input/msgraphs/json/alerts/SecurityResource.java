/*
 * Pairs a resource string with its resource type for an alert. Jackson creates it through create,
 * and either value is null when the input omits it.
 */
package org.zennoren.cybanetix.cloud.input.msgraphs.json.alerts;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

/** Resource related to an alert (Graph securityResource). */
@JsonAutoDetect
@AutoValue
public abstract class SecurityResource {
    @JsonProperty("resource") @Nullable public abstract String resource();
    @JsonProperty("resourceType") @Nullable public abstract String resourceType();

    /**
     * Outside this package this is the only way to build an instance, because the
     * AutoValue_SecurityResource constructor is package-private.
     */
    @JsonCreator
    public static SecurityResource create(
            @JsonProperty("resource") @Nullable String resource,
            @JsonProperty("resourceType") @Nullable String resourceType) {
        return new AutoValue_SecurityResource(resource, resourceType);
    }
}
