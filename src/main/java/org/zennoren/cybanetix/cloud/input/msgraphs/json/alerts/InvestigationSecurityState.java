/*
 * Holds the name and status of an investigation attached to an alert. Jackson builds it by calling
 * create with the two JSON properties, and either one is null when the input leaves it out.
 */
package org.zennoren.cybanetix.cloud.input.msgraphs.json.alerts;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

/** Investigation of an alert (Graph investigationSecurityState). */
@JsonAutoDetect
@AutoValue
public abstract class InvestigationSecurityState {
    @JsonProperty("name") @Nullable public abstract String name();
    @JsonProperty("status") @Nullable public abstract String status();

    @JsonCreator
    public static InvestigationSecurityState create(
            @JsonProperty("name") @Nullable String name,
            @JsonProperty("status") @Nullable String status) {
        return new AutoValue_InvestigationSecurityState(name, status);
    }
}
