/*
 * Holds one host's security state from a JSON alert as an immutable value. Jackson builds it
 * through the @JsonCreator factory, whose parameter names match the JSON keys. The same keys on
 * the accessors drive serialization. AutoValue generates the concrete class with value-based
 * equals, hashCode and toString.
 */
package org.zennoren.cybanetix.cloud.input.msgraphs.json.alerts;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

@JsonAutoDetect()
@AutoValue
public abstract class HostSecurityState {

    @JsonProperty("fqdn")
    public abstract String fqdn();

    @JsonProperty("isAzureAadJoined")
    public abstract Boolean isAzureAadJoined();

    @JsonProperty("isAzureAadRegistered")
    public abstract Boolean isAzureAadRegistered();

    @JsonProperty("isHybridAzureDomainJoined")
    public abstract Boolean isHybridAzureDomainJoined();

    @JsonProperty("netBiosName")
    public abstract String netBiosName();

    @JsonProperty("os")
    public abstract String os();

    @JsonProperty("privateIpAddress")
    public abstract String privateIpAddress();

    @JsonProperty("publicIpAddress")
    public abstract String publicIpAddress();

    @JsonProperty("riskScore")
    public abstract String riskScore();

    @JsonCreator
    public static HostSecurityState create(
            @JsonProperty("fqdn") String fqdn,
            @JsonProperty("isAzureAadJoined") Boolean isAzureAadJoined,
            @JsonProperty("isAzureAadRegistered") Boolean isAzureAadRegistered,
            @JsonProperty("isHybridAzureDomainJoined") Boolean isHybridAzureDomainJoined,
            @JsonProperty("netBiosName") String netBiosName,
            @JsonProperty("os") String os,
            @JsonProperty("privateIpAddress") String privateIpAddress,
            @JsonProperty("publicIpAddress") String publicIpAddress,
            @JsonProperty("riskScore") String riskScore
    ) {
        // Arguments must follow the declaration order of the abstract accessors, because the
        // generated constructor takes them in that order; swapping two String arguments still
        // compiles but stores the values under the wrong names.
        return new AutoValue_HostSecurityState(
                fqdn,
                isAzureAadJoined,
                isAzureAadRegistered,
                isHybridAzureDomainJoined,
                netBiosName,
                os,
                privateIpAddress,
                publicIpAddress,
                riskScore);
    }

}
