/*
 * Describes a machine record for Jackson. create, marked @JsonCreator, maps each JSON key to a
 * parameter and passes all twenty values, in the same order, to the concrete implementation, which
 * null-checks the required ones. The @Nullable marks on parameters and on accessors name the same
 * seven optional fields, and they must stay aligned with the implementation's unchecked fields
 * when a field is added or moved. Timestamps are Joda DateTime values, so the ObjectMapper reading
 * this type needs a deserializer for DateTime.
 */
package org.zennoren.cybanetix.cloud.input.msdatp.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

@JsonAutoDetect
@AutoValue
public abstract class Machine {
    @JsonCreator
    public static Machine create(@JsonProperty("id") String id,
                                 @JsonProperty("computerDnsName") String computerDnsName,
                                 @JsonProperty("firstSeen") DateTime firstSeen,
                                 @JsonProperty("lastSeen") DateTime lastSeen,
                                 @JsonProperty("osPlatform") String osPlatform,
                                 @Nullable @JsonProperty("osVersion") String osVersion,
                                 @Nullable @JsonProperty("version") String version,
                                 @Nullable @JsonProperty("agentVersion") String agentVersion,
                                 @JsonProperty("osProcessor") String osProcessor,
                                 @Nullable @JsonProperty("lastIpAddress") String lastIpAddress,
                                 @Nullable @JsonProperty("lastExternalIpAddress") String lastExternalIpAddress,
                                 @Nullable @JsonProperty("osBuild") String osBuild,
                                 @JsonProperty("healthStatus") String healthStatus,
                                 @JsonProperty("rbacGroupId") int rbacGroupId,
                                 @JsonProperty("rbacGroupName") String rbacGroupName,
                                 @JsonProperty("riskScore") String riskScore,
                                 @JsonProperty("exposureLevel") String exposureLevel,
                                 @JsonProperty("isAadJoined") boolean isAadJoined,
                                 @Nullable @JsonProperty("aadDeviceId") String aadDeviceId,
                                 @JsonProperty("machineTags") List<String> machineTags) {

        return new AutoValue_Machine(
                id,
                computerDnsName,
                firstSeen,
                lastSeen,
                osPlatform,
                osVersion,
                version,
                agentVersion,
                osProcessor,
                lastIpAddress,
                lastExternalIpAddress,
                osBuild,
                healthStatus,
                rbacGroupId,
                rbacGroupName,
                riskScore,
                exposureLevel,
                isAadJoined,
                aadDeviceId,
                machineTags
        );
    }

    /**
     * Required: a constructed instance never returns null here.
     */
    @JsonProperty(value = "id")
    public abstract String id();

    @JsonProperty(value = "computerDnsName")
    public abstract String computerDnsName();

    @JsonProperty(value = "firstSeen")
    public abstract DateTime firstSeen();

    @JsonProperty(value = "lastSeen")
    public abstract DateTime lastSeen();

    @JsonProperty(value = "osPlatform")
    public abstract String osPlatform();

    @Nullable
    @JsonProperty(value = "osVersion")
    public abstract String osVersion();

    @Nullable
    @JsonProperty(value = "version")
    public abstract String version();

    @Nullable
    @JsonProperty(value = "agentVersion")
    public abstract String agentVersion();

    @JsonProperty(value = "osProcessor")
    public abstract String osProcessor();

    @Nullable
    @JsonProperty(value = "lastIpAddress")
    public abstract String lastIpAddress();

    @Nullable
    @JsonProperty(value = "lastExternalIpAddress")
    public abstract String lastExternalIpAddress();

    @Nullable
    @JsonProperty(value = "osBuild")
    public abstract String osBuild();

    @JsonProperty(value = "healthStatus")
    public abstract String healthStatus();

    /**
     * Primitive, so under default deserialization an absent key cannot be told apart from a real
     * 0.
     */
    @JsonProperty(value = "rbacGroupId")
    public abstract int rbacGroupId();

    @JsonProperty(value = "rbacGroupName")
    public abstract String rbacGroupName();

    @JsonProperty(value = "riskScore")
    public abstract String riskScore();

    @JsonProperty(value = "exposureLevel")
    public abstract String exposureLevel();

    /**
     * Likewise, false may mean the key was absent.
     */
    @JsonProperty(value = "isAadJoined")
    public abstract boolean isAadJoined();

    @Nullable
    @JsonProperty(value = "aadDeviceId")
    public abstract String aadDeviceId();

    /**
     * Required and never null once constructed, though it may be empty. Element order counts in
     * equality and hashing.
     */
    @JsonProperty(value = "machineTags")
    public abstract List<String> machineTags();
}
