/*
 * Represents one alert record read from JSON. Jackson builds it through the create factory, one
 * argument per named property, and create passes all twenty-seven values in declaration order to
 * the AutoValue_Alert constructor, which rejects null for every value not marked @Nullable.
 * Instances have no setters, so changing a value means building a new Alert, as cloneWithMachine
 * does for machine. The accessors carry the same @JsonProperty names as the creator parameters, so
 * serializing an Alert writes the keys it was read from.
 */
package org.zennoren.cybanetix.cloud.input.msdatp.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * Abstract, so callers get instances only from create or cloneWithMachine and never from a
 * constructor.
 */
@JsonAutoDetect
@AutoValue
public abstract class Alert {

    @JsonProperty("id")
    public abstract String id();

    /**
     * A primitive long, so it can never be null; by default Jackson supplies 0 when the key is
     * absent rather than failing.
     */
    @JsonProperty("incidentId")
    public abstract long incidentId();

    @JsonProperty("investigationId")
    public abstract long investigationId();

    @JsonProperty("investigationState")
    public abstract String investigationState();

    @JsonProperty("assignedTo")
    @Nullable
    public abstract String assignedTo();

    @JsonProperty("severity")
    public abstract String severity();

    @JsonProperty("status")
    public abstract String status();

    @JsonProperty("classification")
    @Nullable
    public abstract String classification();

    @JsonProperty("determination")
    @Nullable
    public abstract String determination();

    @JsonProperty("detectionSource")
    public abstract String detectionSource();

    @JsonProperty("category")
    public abstract String category();

    @JsonProperty("threatFamilyName")
    @Nullable
    public abstract String threatFamilyName();

    @JsonProperty("title")
    public abstract String title();

    @JsonProperty("description")
    public abstract String description();

    @JsonProperty("alertCreationTime")
    public abstract DateTime alertCreationTime();

    @JsonProperty("firstEventTime")
    public abstract DateTime firstEventTime();

    @JsonProperty("lastEventTime")
    public abstract DateTime lastEventTime();

    @JsonProperty("lastUpdateTime")
    public abstract DateTime lastUpdateTime();

    @JsonProperty("resolvedTime")
    @Nullable
    public abstract DateTime resolvedTime();

    @JsonProperty("computerDnsName")
    public abstract String computerDnsName();

    @JsonProperty("relatedUser")
    @Nullable
    public abstract RelatedUser relatedUser();

    @JsonProperty("machineId")
    public abstract String machineId();

    @JsonProperty("machine")
    @Nullable
    public abstract Machine machine();

    @JsonProperty("aadTenantId")
    public abstract String aadTenantId();

    /**
     * comments may be absent, but evidence must be present: a missing evidence key reaches the
     * constructor as null and throws. An empty JSON array is accepted for both.
     */
    @JsonProperty("comments")
    @Nullable
    public abstract List<AlertComment> comments();

    @JsonProperty("evidence")
    public abstract List<String> evidence();

    @JsonProperty("rbacGroupName")
    public abstract String rbacGroupName();


    /**
     * Parameter order must match the AutoValue_Alert constructor exactly. Many neighbouring
     * parameters are Strings, so swapping two still compiles but stores values under the wrong
     * names. A JSON object without a required key, for example "title", makes the constructor
     * throw and fails deserialization of that alert.
     */
    @JsonCreator
    public static Alert create(@JsonProperty("id") String id,
            @JsonProperty("incidentId") long incidentId,
            @JsonProperty("investigationId") long investigationId,
            @JsonProperty("investigationState") String investigationState,
            @JsonProperty("assignedTo") @Nullable String assignedTo,
            @JsonProperty("severity") String severity,
            @JsonProperty("status") String status,
            @JsonProperty("classification") @Nullable String classification,
            @JsonProperty("determination") @Nullable String determination,
            @JsonProperty("detectionSource") String detectionSource,
            @JsonProperty("category") String category,
            @JsonProperty("threatFamilyName") @Nullable String threatFamilyName,
            @JsonProperty("title") String title,
            @JsonProperty("description") String description,
            @JsonProperty("alertCreationTime") DateTime alertCreationTime,
            @JsonProperty("firstEventTime") DateTime firstEventTime,
            @JsonProperty("lastEventTime") DateTime lastEventTime,
            @JsonProperty("lastUpdateTime") DateTime lastUpdateTime,
            @JsonProperty("resolvedTime") @Nullable DateTime resolvedTime,
            @JsonProperty("computerDnsName") String computerDnsName,
            @JsonProperty("relatedUser") @Nullable RelatedUser relatedUser,
            @JsonProperty("machineId") String machineId,
            @JsonProperty("machine") @Nullable Machine machine,
            @JsonProperty("aadTenantId") String aadTenantId,
            @JsonProperty("comments") @Nullable List<AlertComment> comments,
            @JsonProperty("evidence") List<String> evidence,
            @JsonProperty("rbacGroupName") String rbacGroupName){
        return new AutoValue_Alert(id, incidentId, investigationId, investigationState, assignedTo,
                severity, status, classification, determination, detectionSource, category,
                threatFamilyName, title, description, alertCreationTime, firstEventTime, lastEventTime,
                lastUpdateTime, resolvedTime, computerDnsName, relatedUser, machineId, machine,
                aadTenantId, comments, evidence, rbacGroupName);
    }

    /**
     * Returns a new Alert equal to this one except that machine is m; this instance is unchanged,
     * and m may be null, which clears the machine. The other values, the comments and evidence
     * lists included, are passed by reference, so the copy shares those list objects with the
     * original.
     */
    public Alert cloneWithMachine(Machine m) {
        return new AutoValue_Alert(id(), incidentId(), investigationId(), investigationState(), assignedTo(),
                severity(), status(), classification(), determination(), detectionSource(), category(),
                threatFamilyName(), title(), description(), alertCreationTime(), firstEventTime(), lastEventTime(),
                lastUpdateTime(), resolvedTime(), computerDnsName(), relatedUser(), machineId(), m,
                aadTenantId(), comments(), evidence(), rbacGroupName());
    }


}
