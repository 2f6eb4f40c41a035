/*
 * Records one URL click tied to an alert: what was done, when, the domain, the verdict and two
 * identifiers. Jackson calls create with the six JSON properties, and create builds the immutable
 * instance from them.
 */
package org.zennoren.cybanetix.cloud.input.msgraphs.json.alerts;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

/** URL click in an alert (Graph uriClickSecurityState). */
@JsonAutoDetect
@AutoValue
public abstract class UriClickSecurityState {
    @JsonProperty("clickAction") @Nullable public abstract String clickAction();
    /**
     * clickDateTime is the only field read as a Joda DateTime; the others stay Strings.
     */
    @JsonProperty("clickDateTime") @Nullable public abstract DateTime clickDateTime();
    @JsonProperty("id") @Nullable public abstract String id();
    @JsonProperty("sourceId") @Nullable public abstract String sourceId();
    @JsonProperty("uriDomain") @Nullable public abstract String uriDomain();
    @JsonProperty("verdict") @Nullable public abstract String verdict();

    /**
     * Any property absent from the input arrives as null. Nothing here fills in defaults or
     * rejects an empty object.
     */
    @JsonCreator
    public static UriClickSecurityState create(
            @JsonProperty("clickAction") @Nullable String clickAction,
            @JsonProperty("clickDateTime") @Nullable DateTime clickDateTime,
            @JsonProperty("id") @Nullable String id,
            @JsonProperty("sourceId") @Nullable String sourceId,
            @JsonProperty("uriDomain") @Nullable String uriDomain,
            @JsonProperty("verdict") @Nullable String verdict) {
        return new AutoValue_UriClickSecurityState(clickAction, clickDateTime, id, sourceId,
                uriDomain, verdict);
    }
}
