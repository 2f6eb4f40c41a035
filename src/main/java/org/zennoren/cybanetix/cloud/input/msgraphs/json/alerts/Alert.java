/*
 * Holds one security alert read from JSON as an immutable value. Jackson calls the create factory
 * and maps each JSON key to a parameter of the same name. create passes these values, with the
 * fixed type "alert" in front, to the AutoValue-generated subclass, which stores them and answers
 * the accessors. The @JsonProperty names on the accessors set the keys written when an Alert is
 * serialized, so each accessor name and its matching parameter name must stay paired. Nested
 * states such as hosts, files and network connections use their own types, named in the accessors.
 */
package org.zennoren.cybanetix.cloud.input.msgraphs.json.alerts;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

@JsonAutoDetect
@AutoValue
public abstract class Alert {
    /**
     * This field is a constant ("ph-type" : "alert") in the JSON document.
     * It is always set by {@link #create}.
     */
    @JsonProperty("ph-type")
    public abstract String type();

    /**
     * Jackson matches enum constants to the JSON text exactly as written, so renaming a constant
     * changes which values parse. A value with no matching constant fails deserialization unless
     * the mapper is set to tolerate unknown enum values.
     */
    public enum AlertFeedback {
        /**
         * When the key is absent, feedback() returns null rather than this constant. unknown
         * appears only when the JSON spells it out.
         */
        unknown,
        truePositive,
        falsePositive,
        benignPositive,
    }

    /**
     * Declaration order gives the ordinal, from unknown (0) to high (4). Any ordinal-based
     * comparison depends on keeping this order.
     */
    public enum AlertSeverity {
        unknown,
        informational,
        low,
        medium,
        high,
    }

    /**
     * The JSON text must read exactly "newAlert", "inProgress" and so on. A value such as "new"
     * has no matching constant.
     */
    public enum AlertStatus {
        unknown,
        newAlert,
        inProgress,
        resolved,
    }

    @JsonProperty("activityGroupName") @Nullable public abstract String activityGroupName();
    @JsonProperty("assignedTo") @Nullable public abstract String assignedTo();
    @JsonProperty("azureSubscriptionId") @Nullable public abstract String azureSubscriptionId();
    @JsonProperty("azureTenantId") public abstract String azureTenantId();
    @JsonProperty("category") @Nullable public abstract String category();
    /**
     * Jackson needs a Joda-aware module registered on the mapper before it can build DateTime
     * values from JSON. Without one, every alert with a date fails, whether the date field is
     * optional or required.
     */
    @JsonProperty("closedDateTime") @Nullable public abstract DateTime closedDateTime();
    @JsonProperty("cloudAppStates") @Nullable public abstract List<CloudAppSecurityState> cloudAppStates();
    @JsonProperty("comments")@Nullable public abstract List<String> comments();
    /**
     * This is a primitive, so an absent "confidence" key reaches create as 0, not null. A stored 0
     * cannot be told apart from a missing value.
     */
    @JsonProperty("confidence") public abstract int confidence();
    /**
     * This is required and cannot be null, unlike closedDateTime, which stays null while the alert
     * is open.
     */
    @JsonProperty("createdDateTime") public abstract DateTime createdDateTime();
    @JsonProperty("description") public abstract String description();
    @JsonProperty("detectionIds") @Nullable public abstract List<String> detectionIds();
    /**
     * This is required, while lastEventDateTime further down is optional. Code that reads the
     * latest event time must be able to fall back to this value.
     */
    @JsonProperty("eventDateTime") public abstract DateTime eventDateTime();
    /**
     * A missing "feedback" key gives null, which is a different result from AlertFeedback.unknown.
     */
    @JsonProperty("feedback")@Nullable public abstract AlertFeedback feedback();
    @JsonProperty("fileStates") @Nullable public abstract List<FileSecurityState> fileStates();
    @JsonProperty("hostStates") @Nullable public abstract List<HostSecurityState> hostStates();
    /**
     * This is required. A null or missing "id" stops deserialization in the generated constructor.
     */
    @JsonProperty("id") public abstract String id();
    @JsonProperty("incidentIds")@Nullable public abstract List<String> incidentIds();
    @JsonProperty("lastModifiedDateTime") public abstract DateTime lastModifiedDateTime();
    @JsonProperty("malwareStates") @Nullable public abstract List<MalwareState> malwareStates();
    @JsonProperty("networkConnections") @Nullable public abstract List<NetworkConnection> networkConnections();
    @JsonProperty("processes") @Nullable public abstract List<Process> processes();
    @JsonProperty("recommendedActions") @Nullable public abstract List<String> recommendedActions();
    @JsonProperty("registryKeyStates") @Nullable public abstract List<RegistryKeyState> registryKeyStates();
    @JsonProperty("securityResources") @Nullable public abstract List<SecurityResource> securityResources();
    @JsonProperty("severity") public abstract AlertSeverity severity();
    @JsonProperty("sourceMaterials") @Nullable public abstract List<String> sourceMaterials();
    /**
     * Like severity, this is required. A missing "status" key ends deserialization with an error
     * rather than defaulting to AlertStatus.unknown.
     */
    @JsonProperty("status") public abstract AlertStatus status();
    @JsonProperty("tags") @Nullable public abstract List<String> tags();
    @JsonProperty("title") public abstract String title();
    @JsonProperty("triggers") @Nullable public abstract List<AlertTrigger> triggers();
    @JsonProperty("userStates") @Nullable public abstract List<UserSecurityState> userStates();
    /**
     * This is required. A missing or null "vendorInformation" object rejects the whole alert.
     */
    @JsonProperty("vendorInformation") public abstract SecurityVendorInformation vendorInformation();
    @JsonProperty("vulnerabilityStates") public abstract List<VulnerabilityState> vulnerabilityStates();
    /**
     * Unlike confidence, this stays null when the key is absent.
     */
    @JsonProperty("riskScore") @Nullable public abstract Integer riskScore();
    @JsonProperty("alertDetections") @Nullable public abstract List<AlertDetection> alertDetections();
    @JsonProperty("historyStates") @Nullable public abstract List<AlertHistoryState> historyStates();
    /**
     * This is optional and stays null when the key is absent. It does not fall back to
     * eventDateTime.
     */
    @JsonProperty("lastEventDateTime") @Nullable public abstract DateTime lastEventDateTime();
    @JsonProperty("investigationSecurityStates") @Nullable public abstract List<InvestigationSecurityState> investigationSecurityStates();
    @JsonProperty("messageSecurityStates") @Nullable public abstract List<MessageSecurityState> messageSecurityStates();
    @JsonProperty("uriClickSecurityStates") @Nullable public abstract List<UriClickSecurityState> uriClickSecurityStates();
    /**
     * The JSON key is capitalized and must match that case exactly.
     */
    @JsonProperty("CustomProperties") @Nullable public abstract String CustomProperties();

    /**
     * Jackson builds every Alert through this factory and binds JSON keys to parameters by name,
     * whatever their order in the document. Keys absent from the JSON arrive as null, or as 0 for
     * confidence. Direct callers must follow the same null rules as the accessors, or the
     * generated constructor throws. The JSON never supplies type, because create always fixes it
     * to "alert".
     */
    @JsonCreator
    public static Alert create(
            @JsonProperty("activityGroupName") @Nullable String activityGroupName,
            @JsonProperty("assignedTo") @Nullable String assignedTo,
            @JsonProperty("azureSubscriptionId") @Nullable String azureSubscriptionId,
            @JsonProperty("azureTenantId") String azureTenantId,
            @JsonProperty("category") @Nullable String category,
            @JsonProperty("closedDateTime") @Nullable DateTime closedDateTime,
            @JsonProperty("cloudAppStates") @Nullable List<CloudAppSecurityState> cloudAppStates,
            @JsonProperty("comments") @Nullable  List<String> comments,
            @JsonProperty("confidence") int confidence,
            @JsonProperty("createdDateTime") DateTime createdDateTime,
            @JsonProperty("description") String description,
            @JsonProperty("detectionIds") @Nullable List<String> detectionIds,
            @JsonProperty("eventDateTime") DateTime eventDateTime,
            @JsonProperty("feedback") @Nullable AlertFeedback feedback,
            @JsonProperty("fileStates") @Nullable List<FileSecurityState> fileStates,
            @JsonProperty("hostStates") @Nullable List<HostSecurityState> hostStates,
            @JsonProperty("id") String id,
            @JsonProperty("incidentIds") @Nullable List<String> incidentIds,
            @JsonProperty("lastModifiedDateTime") DateTime lastModifiedDateTime,
            @JsonProperty("malwareStates") @Nullable List<MalwareState> malwareStates,
            @JsonProperty("networkConnections") @Nullable List<NetworkConnection> networkConnections,
            @JsonProperty("processes") @Nullable List<Process> processes,
            @JsonProperty("recommendedActions") @Nullable List<String> recommendedActions,
            @JsonProperty("registryKeyStates") @Nullable List<RegistryKeyState> registryKeyStates,
            @JsonProperty("securityResources") @Nullable List<SecurityResource> securityResources,
            @JsonProperty("severity") AlertSeverity severity,
            @JsonProperty("sourceMaterials") @Nullable List<String> sourceMaterials,
            @JsonProperty("status") AlertStatus status,
            @JsonProperty("tags") @Nullable List<String> tags,
            @JsonProperty("title") String title,
            @JsonProperty("triggers") @Nullable List<AlertTrigger> triggers,
            @JsonProperty("userStates") @Nullable List<UserSecurityState> userStates,
            @JsonProperty("vendorInformation") SecurityVendorInformation vendorInformation,
            @JsonProperty("vulnerabilityStates") List<VulnerabilityState> vulnerabilityStates,
            @JsonProperty("riskScore") Integer riskScore,
            @JsonProperty("alertDetections") List<AlertDetection> alertDetections,
            @JsonProperty("historyStates") @Nullable List<AlertHistoryState> historyStates,
            @JsonProperty("lastEventDateTime") @Nullable DateTime lastEventDateTime,
            @JsonProperty("investigationSecurityStates") @Nullable List<InvestigationSecurityState> investigationSecurityStates,
            @JsonProperty("messageSecurityStates") @Nullable List<MessageSecurityState> messageSecurityStates,
            @JsonProperty("uriClickSecurityStates") @Nullable List<UriClickSecurityState> uriClickSecurityStates,
            @JsonProperty("CustomProperties") @Nullable String CustomProperties) {

        // AutoValue's constructor takes its arguments in the order the abstract accessors are
        // declared, with type() first, so "alert" leads. Reordering the accessors means reordering
        // these arguments. Neighbouring arguments of the same type, such as the Strings, would
        // swap silently without a compile error.
        return new AutoValue_Alert(
                "alert",
                activityGroupName,
                assignedTo,
                azureSubscriptionId,
                azureTenantId,
                category,
                closedDateTime,
                cloudAppStates,
                comments,
                confidence,
                createdDateTime,
                description,
                detectionIds,
                eventDateTime,
                feedback,
                fileStates,
                hostStates,
                id,
                incidentIds,
                lastModifiedDateTime,
                malwareStates,
                networkConnections,
                processes,
                recommendedActions,
                registryKeyStates,
                securityResources,
                severity,
                sourceMaterials,
                status,
                tags,
                title,
                triggers,
                userStates,
                vendorInformation,
                vulnerabilityStates,
                riskScore,
                alertDetections,
                historyStates,
                lastEventDateTime,
                investigationSecurityStates,
                messageSecurityStates,
                uriClickSecurityStates,
                CustomProperties
        );
    }
}
