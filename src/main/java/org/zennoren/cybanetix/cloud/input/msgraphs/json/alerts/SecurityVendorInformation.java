/*
 * Holds the provider, sub-provider, version and vendor strings that identify where an alert came
 * from. Jackson reads it through create using the four JSON names, and the accessors carry the
 * same names, so a written instance uses the same keys.
 */
package org.zennoren.cybanetix.cloud.input.msgraphs.json.alerts;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

/** Provider and vendor of an alert (Graph securityVendorInformation). */
@JsonAutoDetect
@AutoValue
public abstract class SecurityVendorInformation {
    @JsonProperty("provider") @Nullable public abstract String provider();
    @JsonProperty("providerVersion") @Nullable public abstract String providerVersion();
    @JsonProperty("subProvider") @Nullable public abstract String subProvider();
    @JsonProperty("vendor") @Nullable public abstract String vendor();

    /**
     * All four arguments are nullable Strings passed by position, so their order must match the
     * constructor of AutoValue_SecurityVendorInformation.
     */
    @JsonCreator
    public static SecurityVendorInformation create(
            @JsonProperty("provider") @Nullable String provider,
            @JsonProperty("providerVersion") @Nullable String providerVersion,
            @JsonProperty("subProvider") @Nullable String subProvider,
            @JsonProperty("vendor") @Nullable String vendor) {
        return new AutoValue_SecurityVendorInformation(provider, providerVersion, subProvider,
                vendor);
    }
}
