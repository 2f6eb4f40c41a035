package org.zennoren.cybanetix.cloud.input.msgraphs.json.alerts;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

/**
 * Cloud app security state
 */
@JsonAutoDetect
@AutoValue
public abstract class CloudAppSecurityState {
    /**
     * destination Service IP specifies the destination Service IP address (IPv4, IPv6)
     */
    @JsonProperty("destinationServiceIp")
    public abstract String destinationServiceIp();

    /**
     *  specifies the destination Service name
     */
    @JsonProperty("destinationServiceName")
    public abstract String destinationServiceName();

    /**
     * riskScore specifies the cloud app Security risk score
     */
    @JsonProperty("riskScore")
    public abstract String riskScore();

    /**
     * Jackson builds instances through this factory. The property names must match the accessor
     * annotations, so that an instance written out reads back with the same values.
     */
    @JsonCreator
    public static CloudAppSecurityState create(
            @JsonProperty("destinationServiceIp") String destinationServiceIp,
            @JsonProperty("destinationServiceName") String destinationServiceName,
            @JsonProperty("riskScore") String riskScore
    ) {
        // Arguments are passed in the same order as the accessors are declared.
        return new AutoValue_CloudAppSecurityState(destinationServiceIp, destinationServiceName, riskScore);
    }
}
