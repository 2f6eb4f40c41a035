/*
 * Holds one provisioning record read from JSON and exposes each of its fields through a nullable
 * accessor. Jackson builds instances through create, and every field except the type is taken
 * straight from the input. The type is not read from the input: create always sets it to
 * "ad-provisioning", and it is written back out under the "ph-type" key. Nested parts of the
 * record are kept as ProvisioningStep, ADSystem and ADIdentity objects or as plain string maps and
 * lists.
 */
package org.zennoren.cybanetix.cloud.input.msgraphs.json.ad.provisioning;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

@JsonAutoDetect
@AutoValue
public abstract class ADProvision {
    /**
     * No creator parameter feeds this value, so every instance built through create reports
     * "ad-provisioning" here, whatever "ph-type" the input JSON held.
     */
    @Nullable
    @JsonProperty("ph-type")
    public abstract String type();

    @Nullable
    @JsonProperty("id")
    public abstract String id();

    @Nullable
    @JsonProperty("activityDateTime")
    public abstract DateTime activityDateTime();

    @Nullable
    @JsonProperty("tenantId")
    public abstract String tenantId();

    @Nullable
    @JsonProperty("jobId")
    public abstract String jobId();

    @Nullable
    @JsonProperty("cycleId")
    public abstract String cycleId();

    @Nullable
    @JsonProperty("changeId")
    public abstract String changeId();

    @Nullable
    @JsonProperty("provisioningAction")
    public abstract String provisioningAction();

    /**
     * Boxed rather than primitive so that a missing duration reads as null instead of 0.
     */
    @Nullable
    @JsonProperty("durationInMilliseconds")
    public abstract Long durationInMilliseconds();

    @Nullable
    @JsonProperty("provisioningStatusInfo")
    public abstract Map<String, String> provisioningStatusInfo();

    @Nullable
    @JsonProperty("provisioningSteps")
    public abstract List<ProvisioningStep> provisioningSteps();

    @Nullable
    @JsonProperty("modifiedProperties")
    public abstract List<Map<String, String>> modifiedProperties();

    @Nullable
    @JsonProperty("servicePrincipal")
    public abstract Map<String,String> servicePrincipal();

    @Nullable
    @JsonProperty("sourceSystem")
    public abstract ADSystem sourceSystem();

    @Nullable
    @JsonProperty("targetSystem")
    public abstract ADSystem targetSystem();

    @Nullable
    @JsonProperty("initiatedBy")
    public abstract Map<String, String> initiatedBy();

    @Nullable
    @JsonProperty("sourceIdentity")
    public abstract ADIdentity sourceIdentity();

    @Nullable
    @JsonProperty("targetIdentity")
    public abstract ADIdentity targetIdentity();

    @JsonCreator
    public static ADProvision create(
        @JsonProperty("id") @Nullable final String id,
        @JsonProperty("activityDateTime") @Nullable final DateTime activityDateTime,
        @JsonProperty("tenantId") @Nullable final String tenantId,
        @JsonProperty("jobId") @Nullable final String jobId,
        @JsonProperty("cycleId") @Nullable final String cycleId,
        @JsonProperty("changeId") @Nullable final String changeId,
        @JsonProperty("provisioningAction") @Nullable final String provisioningAction,
        @JsonProperty("durationInMilliseconds") @Nullable final Long durationInMilliseconds,
        @JsonProperty("provisioningStatusInfo") @Nullable final Map<String, String> provisioningStatusInfo,
        @JsonProperty("provisioningSteps") @Nullable final List<ProvisioningStep> provisioningSteps,
        @JsonProperty("modifiedProperties") @Nullable final List<Map<String,String>> modifiedProperties,
        @JsonProperty("servicePrincipal") @Nullable final Map<String, String> servicePrincipal,
        @JsonProperty("sourceSystem") @Nullable final ADSystem sourceSystem,
        @JsonProperty("targetSystem") @Nullable final ADSystem targetSystem,
        @JsonProperty("initiatedBy") @Nullable final Map<String, String> initiatedBy,
        @JsonProperty("sourceIdentity") @Nullable final ADIdentity sourceIdentity,
        @JsonProperty("targetIdentity") @Nullable final ADIdentity targetIdentity
    ) {
        // The fixed "ad-provisioning" string fills the first slot, the type, and the remaining
        // arguments follow in declaration order.
        return new AutoValue_ADProvision(
            "ad-provisioning",
            id,
            activityDateTime,
            tenantId,
            jobId,
            cycleId,
            changeId,
            provisioningAction,
            durationInMilliseconds,
            provisioningStatusInfo,
            provisioningSteps,
            modifiedProperties,
            servicePrincipal,
            sourceSystem,
            targetSystem,
            initiatedBy,
            sourceIdentity,
            targetIdentity
        );
    }
}
