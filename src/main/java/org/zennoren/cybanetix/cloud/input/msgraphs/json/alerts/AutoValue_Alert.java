/*
 * Holds one alert record as an immutable value that extends Alert and supplies its accessors, JSON
 * keys, text form, equality and hash. The package-private constructor takes forty-three values in
 * one fixed order. It throws NullPointerException when any of the twelve required reference
 * parameters is null, and stores every other value as given. Each accessor returns its field
 * unchanged and carries a JsonProperty annotation naming that value's JSON key. toString, equals
 * and hashCode all walk the fields in constructor order, so equal alerts hash alike and print
 * alike.
 */
package org.zennoren.cybanetix.cloud.input.msgraphs.json.alerts;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * Immutable value holder for one alert. Every field is final and set once in the constructor. List
 * fields keep the reference the caller passed, because the constructor does not copy them. If a
 * caller later mutates such a list, this alert's equals, hashCode and toString change with it.
 */
final class AutoValue_Alert extends Alert {

  /**
   * Field order here matches the constructor parameters, toString, equals and hashCode. A field
   * added or removed must be handled in all five places.
   */
  private final String type;
  /**
   * Optional text field. Null is stored as-is and compared null-safely in equals, so an alert with
   * no group only matches another alert with no group.
   */
  private final String activityGroupName;
  private final String assignedTo;
  private final String azureSubscriptionId;
  private final String azureTenantId;
  private final String category;
  /**
   * Optional, unlike the other three DateTime fields. createdDateTime, eventDateTime and
   * lastModifiedDateTime are null-checked, but a null close time is accepted and simply stored.
   */
  private final DateTime closedDateTime;
  /**
   * Kept as the exact list reference passed in. Its element type's own equals and hashCode decide
   * how two alerts compare on this field.
   */
  private final List<CloudAppSecurityState> cloudAppStates;
  private final List<String> comments;
  /**
   * Primitive int, so it cannot be null and defaults to nothing here. Callers must always supply a
   * value, and 0 is indistinguishable from "not given".
   */
  private final int confidence;
  private final DateTime createdDateTime;
  private final String description;
  private final List<String> detectionIds;
  private final DateTime eventDateTime;
  private final AlertFeedback feedback;
  private final List<FileSecurityState> fileStates;
  private final List<HostSecurityState> hostStates;
  /**
   * Required, but equals does not key on it alone. Two alerts with the same id and a different
   * title, for example, are still unequal.
   */
  private final String id;
  private final List<String> incidentIds;
  private final DateTime lastModifiedDateTime;
  private final List<MalwareState> malwareStates;
  private final List<NetworkConnection> networkConnections;
  private final List<Process> processes;
  private final List<String> recommendedActions;
  private final List<RegistryKeyState> registryKeyStates;
  private final List<SecurityResource> securityResources;
  /**
   * Required. It is compared with equals and hashed with its own hashCode, so those methods on
   * AlertSeverity decide how it affects this alert's equality.
   */
  private final AlertSeverity severity;
  private final List<String> sourceMaterials;
  private final AlertStatus status;
  private final List<String> tags;
  private final String title;
  /**
   * Optional list, like most list fields. A null value is a state of its own and differs from an
   * empty list in equals.
   */
  private final List<AlertTrigger> triggers;
  private final List<UserSecurityState> userStates;
  private final SecurityVendorInformation vendorInformation;
  private final List<VulnerabilityState> vulnerabilityStates;
  /**
   * Boxed Integer, unlike confidence, so null can mean "absent". equals and hashCode treat null as
   * a distinct value.
   */
  private final Integer riskScore;
  /**
   * This field and the ones after it come after vulnerabilityStates in every listing, and all of
   * them are optional.
   */
  private final List<AlertDetection> alertDetections;
  private final List<AlertHistoryState> historyStates;
  private final DateTime lastEventDateTime;
  private final List<InvestigationSecurityState> investigationSecurityStates;
  private final List<MessageSecurityState> messageSecurityStates;
  private final List<UriClickSecurityState> uriClickSecurityStates;
  /**
   * The capitalised name is used as-is by the field, the accessor and the JSON key
   * "CustomProperties". Renaming any one of them breaks the match with the others.
   */
  private final String CustomProperties;

  /**
   * Arguments are positional and several neighbours share a type. For example, activityGroupName,
   * assignedTo, azureSubscriptionId and azureTenantId are four Strings in a row, so a caller that
   * swaps two of them still compiles.
   */
  AutoValue_Alert(
      String type,
      @Nullable String activityGroupName,
      @Nullable String assignedTo,
      @Nullable String azureSubscriptionId,
      String azureTenantId,
      @Nullable String category,
      @Nullable DateTime closedDateTime,
      @Nullable List<CloudAppSecurityState> cloudAppStates,
      @Nullable List<String> comments,
      int confidence,
      DateTime createdDateTime,
      String description,
      @Nullable List<String> detectionIds,
      DateTime eventDateTime,
      @Nullable AlertFeedback feedback,
      @Nullable List<FileSecurityState> fileStates,
      @Nullable List<HostSecurityState> hostStates,
      String id,
      @Nullable List<String> incidentIds,
      DateTime lastModifiedDateTime,
      @Nullable List<MalwareState> malwareStates,
      @Nullable List<NetworkConnection> networkConnections,
      @Nullable List<Process> processes,
      @Nullable List<String> recommendedActions,
      @Nullable List<RegistryKeyState> registryKeyStates,
      @Nullable List<SecurityResource> securityResources,
      AlertSeverity severity,
      @Nullable List<String> sourceMaterials,
      AlertStatus status,
      @Nullable List<String> tags,
      String title,
      @Nullable List<AlertTrigger> triggers,
      @Nullable List<UserSecurityState> userStates,
      SecurityVendorInformation vendorInformation,
      List<VulnerabilityState> vulnerabilityStates,
      @Nullable Integer riskScore,
      @Nullable List<AlertDetection> alertDetections,
      @Nullable List<AlertHistoryState> historyStates,
      @Nullable DateTime lastEventDateTime,
      @Nullable List<InvestigationSecurityState> investigationSecurityStates,
      @Nullable List<MessageSecurityState> messageSecurityStates,
      @Nullable List<UriClickSecurityState> uriClickSecurityStates,
      @Nullable String CustomProperties) {
    // Checks run in parameter order, so the exception message names the first missing required
    // argument. Later nulls in the same call go unreported until that one is supplied.
    if (type == null)
      throw new NullPointerException("Null type");
    this.type = type;
    this.activityGroupName = activityGroupName;
    this.assignedTo = assignedTo;
    this.azureSubscriptionId = azureSubscriptionId;
    // azureSubscriptionId just above is stored even when null. azureTenantId is not: a call with a
    // null subscription and a tenant of "t1" succeeds, while a null tenant throws.
    if (azureTenantId == null)
      throw new NullPointerException("Null azureTenantId");
    this.azureTenantId = azureTenantId;
    this.category = category;
    this.closedDateTime = closedDateTime;
    this.cloudAppStates = cloudAppStates;
    this.comments = comments;
    // No range check is made, so a negative or very large confidence is stored and later returned,
    // compared and hashed unchanged.
    this.confidence = confidence;
    if (createdDateTime == null)
      throw new NullPointerException("Null createdDateTime");
    this.createdDateTime = createdDateTime;
    if (description == null)
      throw new NullPointerException("Null description");
    this.description = description;
    this.detectionIds = detectionIds;
    if (eventDateTime == null)
      throw new NullPointerException("Null eventDateTime");
    this.eventDateTime = eventDateTime;
    // Optional single object. Null is kept and later treated in equals as matching only null.
    this.feedback = feedback;
    // Of the list-valued parts only vulnerabilityStates is required. The others stay null when
    // their key is absent.
    this.fileStates = fileStates;
    this.hostStates = hostStates;
    if (id == null)
      throw new NullPointerException("Null id");
    this.id = id;
    this.incidentIds = incidentIds;
    if (lastModifiedDateTime == null)
      throw new NullPointerException("Null lastModifiedDateTime");
    this.lastModifiedDateTime = lastModifiedDateTime;
    this.malwareStates = malwareStates;
    this.networkConnections = networkConnections;
    // List of the project's Process type from this package. java.lang.Process is not involved.
    this.processes = processes;
    this.recommendedActions = recommendedActions;
    this.registryKeyStates = registryKeyStates;
    this.securityResources = securityResources;
    if (severity == null)
      throw new NullPointerException("Null severity");
    this.severity = severity;
    this.sourceMaterials = sourceMaterials;
    if (status == null)
      throw new NullPointerException("Null status");
    this.status = status;
    this.tags = tags;
    if (title == null)
      throw new NullPointerException("Null title");
    this.title = title;
    this.triggers = triggers;
    this.userStates = userStates;
    if (vendorInformation == null)
      throw new NullPointerException("Null vendorInformation");
    this.vendorInformation = vendorInformation;
    // Only null is rejected. An empty list passes the check and is stored, so
    // vulnerabilityStates() can return an empty list but never null.
    if (vulnerabilityStates == null)
      throw new NullPointerException("Null vulnerabilityStates");
    this.vulnerabilityStates = vulnerabilityStates;
    // The remaining parameters are all optional and stored without checks, null included.
    this.riskScore = riskScore;
    this.alertDetections = alertDetections;
    this.historyStates = historyStates;
    // Optional, unlike eventDateTime, which was checked above. An alert can therefore carry an
    // event time with no last event time.
    this.lastEventDateTime = lastEventDateTime;
    this.investigationSecurityStates = investigationSecurityStates;
    this.messageSecurityStates = messageSecurityStates;
    this.uriClickSecurityStates = uriClickSecurityStates;
    // Stored as a single String with no parsing or validation. Whatever text the caller passed,
    // including empty text, is returned unchanged by CustomProperties().
    this.CustomProperties = CustomProperties;
  }

  /**
   * Serialised under "ph-type", not "type". Readers of the JSON must look for that key, and
   * changing it alters every emitted alert.
   */
  @Override
  @JsonProperty("ph-type")
  public String type() {
    return type;
  }

  @Override
  @JsonProperty("activityGroupName")
  @Nullable
  public String activityGroupName() {
    return activityGroupName;
  }

  @Override
  @JsonProperty("assignedTo")
  @Nullable
  public String assignedTo() {
    return assignedTo;
  }

  @Override
  @JsonProperty("azureSubscriptionId")
  @Nullable
  public String azureSubscriptionId() {
    return azureSubscriptionId;
  }

  @Override
  @JsonProperty("azureTenantId")
  public String azureTenantId() {
    // Never null for an instance built by this constructor, so callers need no null check here.
    return azureTenantId;
  }

  @Override
  @JsonProperty("category")
  @Nullable
  public String category() {
    return category;
  }

  @Override
  @JsonProperty("closedDateTime")
  @Nullable
  public DateTime closedDateTime() {
    return closedDateTime;
  }

  @Override
  @JsonProperty("cloudAppStates")
  @Nullable
  public List<CloudAppSecurityState> cloudAppStates() {
    // No copy is made here. If the stored list allows changes, edits made through the returned
    // list show up in this alert's equals, hashCode and toString.
    return cloudAppStates;
  }

  @Override
  @JsonProperty("comments")
  @Nullable
  public List<String> comments() {
    return comments;
  }

  @Override
  @JsonProperty("confidence")
  public int confidence() {
    // Returns a primitive, so it can never be null, unlike riskScore(), which is boxed.
    return confidence;
  }

  @Override
  @JsonProperty("createdDateTime")
  public DateTime createdDateTime() {
    return createdDateTime;
  }

  @Override
  @JsonProperty("description")
  public String description() {
    return description;
  }

  @Override
  @JsonProperty("detectionIds")
  @Nullable
  public List<String> detectionIds() {
    return detectionIds;
  }

  @Override
  @JsonProperty("eventDateTime")
  public DateTime eventDateTime() {
    return eventDateTime;
  }

  @Override
  @JsonProperty("feedback")
  @Nullable
  public AlertFeedback feedback() {
    return feedback;
  }

  @Override
  @JsonProperty("fileStates")
  @Nullable
  public List<FileSecurityState> fileStates() {
    return fileStates;
  }

  @Override
  @JsonProperty("hostStates")
  @Nullable
  public List<HostSecurityState> hostStates() {
    return hostStates;
  }

  @Override
  @JsonProperty("id")
  public String id() {
    // Never null for an instance built by this constructor, because the constructor rejects a null
    // id.
    return id;
  }

  @Override
  @JsonProperty("incidentIds")
  @Nullable
  public List<String> incidentIds() {
    return incidentIds;
  }

  @Override
  @JsonProperty("lastModifiedDateTime")
  public DateTime lastModifiedDateTime() {
    return lastModifiedDateTime;
  }

  @Override
  @JsonProperty("malwareStates")
  @Nullable
  public List<MalwareState> malwareStates() {
    return malwareStates;
  }

  @Override
  @JsonProperty("networkConnections")
  @Nullable
  public List<NetworkConnection> networkConnections() {
    return networkConnections;
  }

  @Override
  @JsonProperty("processes")
  @Nullable
  public List<Process> processes() {
    return processes;
  }

  @Override
  @JsonProperty("recommendedActions")
  @Nullable
  public List<String> recommendedActions() {
    return recommendedActions;
  }

  @Override
  @JsonProperty("registryKeyStates")
  @Nullable
  public List<RegistryKeyState> registryKeyStates() {
    return registryKeyStates;
  }

  @Override
  @JsonProperty("securityResources")
  @Nullable
  public List<SecurityResource> securityResources() {
    return securityResources;
  }

  @Override
  @JsonProperty("severity")
  public AlertSeverity severity() {
    // Never null for an instance built by this constructor.
    return severity;
  }

  @Override
  @JsonProperty("sourceMaterials")
  @Nullable
  public List<String> sourceMaterials() {
    return sourceMaterials;
  }

  @Override
  @JsonProperty("status")
  public AlertStatus status() {
    return status;
  }

  @Override
  @JsonProperty("tags")
  @Nullable
  public List<String> tags() {
    return tags;
  }

  @Override
  @JsonProperty("title")
  public String title() {
    return title;
  }

  @Override
  @JsonProperty("triggers")
  @Nullable
  public List<AlertTrigger> triggers() {
    return triggers;
  }

  @Override
  @JsonProperty("userStates")
  @Nullable
  public List<UserSecurityState> userStates() {
    return userStates;
  }

  @Override
  @JsonProperty("vendorInformation")
  public SecurityVendorInformation vendorInformation() {
    return vendorInformation;
  }

  @Override
  @JsonProperty("vulnerabilityStates")
  public List<VulnerabilityState> vulnerabilityStates() {
    // The one list accessor that never returns null. It may still return an empty list.
    return vulnerabilityStates;
  }

  @Override
  @JsonProperty("riskScore")
  @Nullable
  public Integer riskScore() {
    // May return null. Assigning the result straight to an int unboxes it, which throws
    // NullPointerException when no risk score was given.
    return riskScore;
  }

  @Override
  @JsonProperty("alertDetections")
  @Nullable
  public List<AlertDetection> alertDetections() {
    return alertDetections;
  }

  @Override
  @JsonProperty("historyStates")
  @Nullable
  public List<AlertHistoryState> historyStates() {
    return historyStates;
  }

  @Override
  @JsonProperty("lastEventDateTime")
  @Nullable
  public DateTime lastEventDateTime() {
    // May be null even when eventDateTime() is set.
    return lastEventDateTime;
  }

  @Override
  @JsonProperty("investigationSecurityStates")
  @Nullable
  public List<InvestigationSecurityState> investigationSecurityStates() {
    return investigationSecurityStates;
  }

  @Override
  @JsonProperty("messageSecurityStates")
  @Nullable
  public List<MessageSecurityState> messageSecurityStates() {
    return messageSecurityStates;
  }

  @Override
  @JsonProperty("uriClickSecurityStates")
  @Nullable
  public List<UriClickSecurityState> uriClickSecurityStates() {
    return uriClickSecurityStates;
  }

  /**
   * The accessor name starts with a capital letter, unlike every other property. The JSON key
   * matches it exactly.
   */
  @Override
  @JsonProperty("CustomProperties")
  @Nullable
  public String CustomProperties() {
    return CustomProperties;
  }

  /**
   * Prints every field, including long lists and free text such as description and comments, so
   * the output can be large. Null optional fields print as "null".
   */
  @Override
  public String toString() {
    // The text begins with "Alert{" rather than this class's own name. Each list is printed
    // through its own toString, so a standard List holding the single tag x prints as tags=[x].
    return "Alert{"
        + "type=" + type + ", "
        + "activityGroupName=" + activityGroupName + ", "
        + "assignedTo=" + assignedTo + ", "
        + "azureSubscriptionId=" + azureSubscriptionId + ", "
        + "azureTenantId=" + azureTenantId + ", "
        + "category=" + category + ", "
        + "closedDateTime=" + closedDateTime + ", "
        + "cloudAppStates=" + cloudAppStates + ", "
        + "comments=" + comments + ", "
        + "confidence=" + confidence + ", "
        + "createdDateTime=" + createdDateTime + ", "
        + "description=" + description + ", "
        + "detectionIds=" + detectionIds + ", "
        + "eventDateTime=" + eventDateTime + ", "
        + "feedback=" + feedback + ", "
        + "fileStates=" + fileStates + ", "
        + "hostStates=" + hostStates + ", "
        + "id=" + id + ", "
        + "incidentIds=" + incidentIds + ", "
        + "lastModifiedDateTime=" + lastModifiedDateTime + ", "
        + "malwareStates=" + malwareStates + ", "
        + "networkConnections=" + networkConnections + ", "
        + "processes=" + processes + ", "
        + "recommendedActions=" + recommendedActions + ", "
        + "registryKeyStates=" + registryKeyStates + ", "
        + "securityResources=" + securityResources + ", "
        + "severity=" + severity + ", "
        + "sourceMaterials=" + sourceMaterials + ", "
        + "status=" + status + ", "
        + "tags=" + tags + ", "
        + "title=" + title + ", "
        + "triggers=" + triggers + ", "
        + "userStates=" + userStates + ", "
        + "vendorInformation=" + vendorInformation + ", "
        + "vulnerabilityStates=" + vulnerabilityStates + ", "
        + "riskScore=" + riskScore + ", "
        + "alertDetections=" + alertDetections + ", "
        + "historyStates=" + historyStates + ", "
        + "lastEventDateTime=" + lastEventDateTime + ", "
        + "investigationSecurityStates=" + investigationSecurityStates + ", "
        + "messageSecurityStates=" + messageSecurityStates + ", "
        + "uriClickSecurityStates=" + uriClickSecurityStates + ", "
        + "CustomProperties=" + CustomProperties
        + "}";
  }

  /**
   * Two alerts are equal only when all fields match. Lists compare element by element in order, so
   * the same items in a different order are not equal. Joda DateTime equality also compares
   * chronology and zone, so the same instant in two zones counts as different.
   */
  @Override
  public boolean equals(Object o) {
    // Identity check first. Comparing an alert with itself returns true without reading any field.
    if (o == this) {
      return true;
    }
    // Accepts any Alert, not only this class, and reads the other side through its accessors, so
    // other Alert implementations can compare equal to this one.
    if (o instanceof Alert) {
      // The cast cannot fail, because the instanceof test has already passed.
      Alert that = (Alert) o;
      // Required fields are compared directly because the constructor guarantees they are
      // non-null. Optional fields use the null-safe form, where null equals only null.
      return this.type.equals(that.type())
          && (this.activityGroupName == null ? that.activityGroupName() == null : this.activityGroupName.equals(that.activityGroupName()))
          && (this.assignedTo == null ? that.assignedTo() == null : this.assignedTo.equals(that.assignedTo()))
          && (this.azureSubscriptionId == null ? that.azureSubscriptionId() == null : this.azureSubscriptionId.equals(that.azureSubscriptionId()))
          && this.azureTenantId.equals(that.azureTenantId())
          && (this.category == null ? that.category() == null : this.category.equals(that.category()))
          && (this.closedDateTime == null ? that.closedDateTime() == null : this.closedDateTime.equals(that.closedDateTime()))
          && (this.cloudAppStates == null ? that.cloudAppStates() == null : this.cloudAppStates.equals(that.cloudAppStates()))
          && (this.comments == null ? that.comments() == null : this.comments.equals(that.comments()))
          && this.confidence == that.confidence()
          && this.createdDateTime.equals(that.createdDateTime())
          && this.description.equals(that.description())
          && (this.detectionIds == null ? that.detectionIds() == null : this.detectionIds.equals(that.detectionIds()))
          && this.eventDateTime.equals(that.eventDateTime())
          && (this.feedback == null ? that.feedback() == null : this.feedback.equals(that.feedback()))
          && (this.fileStates == null ? that.fileStates() == null : this.fileStates.equals(that.fileStates()))
          && (this.hostStates == null ? that.hostStates() == null : this.hostStates.equals(that.hostStates()))
          && this.id.equals(that.id())
          && (this.incidentIds == null ? that.incidentIds() == null : this.incidentIds.equals(that.incidentIds()))
          && this.lastModifiedDateTime.equals(that.lastModifiedDateTime())
          && (this.malwareStates == null ? that.malwareStates() == null : this.malwareStates.equals(that.malwareStates()))
          && (this.networkConnections == null ? that.networkConnections() == null : this.networkConnections.equals(that.networkConnections()))
          && (this.processes == null ? that.processes() == null : this.processes.equals(that.processes()))
          && (this.recommendedActions == null ? that.recommendedActions() == null : this.recommendedActions.equals(that.recommendedActions()))
          && (this.registryKeyStates == null ? that.registryKeyStates() == null : this.registryKeyStates.equals(that.registryKeyStates()))
          && (this.securityResources == null ? that.securityResources() == null : this.securityResources.equals(that.securityResources()))
          && this.severity.equals(that.severity())
          && (this.sourceMaterials == null ? that.sourceMaterials() == null : this.sourceMaterials.equals(that.sourceMaterials()))
          && this.status.equals(that.status())
          && (this.tags == null ? that.tags() == null : this.tags.equals(that.tags()))
          && this.title.equals(that.title())
          && (this.triggers == null ? that.triggers() == null : this.triggers.equals(that.triggers()))
          && (this.userStates == null ? that.userStates() == null : this.userStates.equals(that.userStates()))
          && this.vendorInformation.equals(that.vendorInformation())
          && this.vulnerabilityStates.equals(that.vulnerabilityStates())
          && (this.riskScore == null ? that.riskScore() == null : this.riskScore.equals(that.riskScore()))
          && (this.alertDetections == null ? that.alertDetections() == null : this.alertDetections.equals(that.alertDetections()))
          && (this.historyStates == null ? that.historyStates() == null : this.historyStates.equals(that.historyStates()))
          && (this.lastEventDateTime == null ? that.lastEventDateTime() == null : this.lastEventDateTime.equals(that.lastEventDateTime()))
          && (this.investigationSecurityStates == null ? that.investigationSecurityStates() == null : this.investigationSecurityStates.equals(that.investigationSecurityStates()))
          && (this.messageSecurityStates == null ? that.messageSecurityStates() == null : this.messageSecurityStates.equals(that.messageSecurityStates()))
          && (this.uriClickSecurityStates == null ? that.uriClickSecurityStates() == null : this.uriClickSecurityStates.equals(that.uriClickSecurityStates()))
          && (this.CustomProperties == null ? that.CustomProperties() == null : this.CustomProperties.equals(that.CustomProperties()));
    }
    // Also reached for a null argument, because instanceof is false for null. For example,
    // equals(null) returns false rather than throwing.
    return false;
  }

  /**
   * Combines the same fields, in the same order, that equals compares. Keep the two in step or
   * equal alerts may hash differently.
   */
  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and then XORs in the next field's hash. Int overflow wraps
    // silently. For example, 1 * 1000003 = 1000003, and XOR with a type hash of 0 leaves 1000003
    // for the next step.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.type.hashCode();
    // Multiplying before each XOR makes a field's position count. For example, swapping the texts
    // of assignedTo and category usually changes the final hash even though the same two values
    // are mixed in.
    h$ *= 1000003;
    // A null optional field contributes 0. So an alert with a null field hashes like one whose
    // field hash happens to be 0, and equals still tells them apart.
    h$ ^= (activityGroupName == null) ? 0 : this.activityGroupName.hashCode();
    h$ *= 1000003;
    h$ ^= (assignedTo == null) ? 0 : this.assignedTo.hashCode();
    h$ *= 1000003;
    h$ ^= (azureSubscriptionId == null) ? 0 : this.azureSubscriptionId.hashCode();
    h$ *= 1000003;
    // Required fields are hashed without a null check, because the constructor guarantees they are
    // non-null.
    h$ ^= this.azureTenantId.hashCode();
    h$ *= 1000003;
    h$ ^= (category == null) ? 0 : this.category.hashCode();
    h$ *= 1000003;
    h$ ^= (closedDateTime == null) ? 0 : this.closedDateTime.hashCode();
    h$ *= 1000003;
    h$ ^= (cloudAppStates == null) ? 0 : this.cloudAppStates.hashCode();
    h$ *= 1000003;
    h$ ^= (comments == null) ? 0 : this.comments.hashCode();
    h$ *= 1000003;
    // The int value is used directly as its own hash. Confidence 5 flips only the two bits worth 4
    // and 1 in the running value.
    h$ ^= this.confidence;
    h$ *= 1000003;
    // Joda DateTime's own hashCode is used. It is taken from the same parts its equals compares,
    // so two alerts that equals treats as equal still hash alike here.
    h$ ^= this.createdDateTime.hashCode();
    h$ *= 1000003;
    h$ ^= this.description.hashCode();
    h$ *= 1000003;
    h$ ^= (detectionIds == null) ? 0 : this.detectionIds.hashCode();
    h$ *= 1000003;
    h$ ^= this.eventDateTime.hashCode();
    h$ *= 1000003;
    h$ ^= (feedback == null) ? 0 : this.feedback.hashCode();
    h$ *= 1000003;
    h$ ^= (fileStates == null) ? 0 : this.fileStates.hashCode();
    h$ *= 1000003;
    h$ ^= (hostStates == null) ? 0 : this.hostStates.hashCode();
    h$ *= 1000003;
    // id is folded in like any other field and carries no extra weight in the result.
    h$ ^= this.id.hashCode();
    h$ *= 1000003;
    h$ ^= (incidentIds == null) ? 0 : this.incidentIds.hashCode();
    h$ *= 1000003;
    h$ ^= this.lastModifiedDateTime.hashCode();
    h$ *= 1000003;
    h$ ^= (malwareStates == null) ? 0 : this.malwareStates.hashCode();
    h$ *= 1000003;
    h$ ^= (networkConnections == null) ? 0 : this.networkConnections.hashCode();
    h$ *= 1000003;
    h$ ^= (processes == null) ? 0 : this.processes.hashCode();
    h$ *= 1000003;
    h$ ^= (recommendedActions == null) ? 0 : this.recommendedActions.hashCode();
    h$ *= 1000003;
    h$ ^= (registryKeyStates == null) ? 0 : this.registryKeyStates.hashCode();
    h$ *= 1000003;
    h$ ^= (securityResources == null) ? 0 : this.securityResources.hashCode();
    h$ *= 1000003;
    // Uses the severity object's own hashCode. Whether this is stable from run to run depends on
    // that type.
    h$ ^= this.severity.hashCode();
    h$ *= 1000003;
    h$ ^= (sourceMaterials == null) ? 0 : this.sourceMaterials.hashCode();
    h$ *= 1000003;
    h$ ^= this.status.hashCode();
    h$ *= 1000003;
    h$ ^= (tags == null) ? 0 : this.tags.hashCode();
    h$ *= 1000003;
    h$ ^= this.title.hashCode();
    h$ *= 1000003;
    h$ ^= (triggers == null) ? 0 : this.triggers.hashCode();
    h$ *= 1000003;
    h$ ^= (userStates == null) ? 0 : this.userStates.hashCode();
    h$ *= 1000003;
    h$ ^= this.vendorInformation.hashCode();
    h$ *= 1000003;
    // An empty list still adds to the hash. A standard java.util.List hashes to 1 when empty, so
    // this step XORs 1 into h$.
    h$ ^= this.vulnerabilityStates.hashCode();
    h$ *= 1000003;
    // An Integer hashes to its own int value, so a risk score of 7 XORs 7 into h$, just as a
    // confidence of 7 would at its step.
    h$ ^= (riskScore == null) ? 0 : this.riskScore.hashCode();
    h$ *= 1000003;
    h$ ^= (alertDetections == null) ? 0 : this.alertDetections.hashCode();
    h$ *= 1000003;
    h$ ^= (historyStates == null) ? 0 : this.historyStates.hashCode();
    h$ *= 1000003;
    h$ ^= (lastEventDateTime == null) ? 0 : this.lastEventDateTime.hashCode();
    h$ *= 1000003;
    h$ ^= (investigationSecurityStates == null) ? 0 : this.investigationSecurityStates.hashCode();
    h$ *= 1000003;
    h$ ^= (messageSecurityStates == null) ? 0 : this.messageSecurityStates.hashCode();
    h$ *= 1000003;
    h$ ^= (uriClickSecurityStates == null) ? 0 : this.uriClickSecurityStates.hashCode();
    h$ *= 1000003;
    h$ ^= (CustomProperties == null) ? 0 : this.CustomProperties.hashCode();
    // The result is the same from run to run only where every field's hashCode is. String and
    // Integer hashes are fixed by the Java language rules, but other field types may differ.
    return h$;
  }

}
