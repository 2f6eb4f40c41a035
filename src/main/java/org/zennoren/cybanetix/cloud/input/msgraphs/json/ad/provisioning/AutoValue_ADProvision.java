/*
 * Concrete, immutable holder behind ADProvision, with one final field per accessor. The
 * constructor stores each argument as given, each accessor returns its field, and toString, equals
 * and hashCode cover all eighteen fields in the same order. Any field may be null, and every
 * comparison and hash step checks for null before use.
 */
package org.zennoren.cybanetix.cloud.input.msgraphs.json.ad.provisioning;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * Package-private, so code outside this package obtains instances only through ADProvision.create.
 */
final class AutoValue_ADProvision extends ADProvision {

  /**
   * The fields are final, but the maps and lists are stored by reference and not copied. A caller
   * that later mutates a collection it passed in changes this object's contents, and with them its
   * equals and hashCode results.
   */
  private final String type;
  private final String id;
  private final DateTime activityDateTime;
  private final String tenantId;
  private final String jobId;
  private final String cycleId;
  private final String changeId;
  private final String provisioningAction;
  private final Long durationInMilliseconds;
  private final Map<String, String> provisioningStatusInfo;
  private final List<ProvisioningStep> provisioningSteps;
  private final List<Map<String, String>> modifiedProperties;
  private final Map<String, String> servicePrincipal;
  private final ADSystem sourceSystem;
  private final ADSystem targetSystem;
  private final Map<String, String> initiatedBy;
  private final ADIdentity sourceIdentity;
  private final ADIdentity targetIdentity;

  /**
   * The arguments are positional, and many share a type, such as the seven Strings. Swapping two
   * of them still compiles but stores values under the wrong names, so callers must keep the
   * declaration order.
   */
  AutoValue_ADProvision(
      @Nullable final String type,
      @Nullable final String id,
      @Nullable final DateTime activityDateTime,
      @Nullable final String tenantId,
      @Nullable final String jobId,
      @Nullable final String cycleId,
      @Nullable final String changeId,
      @Nullable final String provisioningAction,
      @Nullable final Long durationInMilliseconds,
      @Nullable final Map<String, String> provisioningStatusInfo,
      @Nullable final List<ProvisioningStep> provisioningSteps,
      @Nullable final List<Map<String, String>> modifiedProperties,
      @Nullable final Map<String, String> servicePrincipal,
      @Nullable final ADSystem sourceSystem,
      @Nullable final ADSystem targetSystem,
      @Nullable final Map<String, String> initiatedBy,
      @Nullable final ADIdentity sourceIdentity,
      @Nullable final ADIdentity targetIdentity) {
    this.type = type;
    this.id = id;
    this.activityDateTime = activityDateTime;
    this.tenantId = tenantId;
    this.jobId = jobId;
    this.cycleId = cycleId;
    this.changeId = changeId;
    this.provisioningAction = provisioningAction;
    this.durationInMilliseconds = durationInMilliseconds;
    this.provisioningStatusInfo = provisioningStatusInfo;
    this.provisioningSteps = provisioningSteps;
    this.modifiedProperties = modifiedProperties;
    this.servicePrincipal = servicePrincipal;
    this.sourceSystem = sourceSystem;
    this.targetSystem = targetSystem;
    this.initiatedBy = initiatedBy;
    this.sourceIdentity = sourceIdentity;
    this.targetIdentity = targetIdentity;
  }

  /**
   * Because the accessor carries this name, serialising an instance writes the type under
   * "ph-type" rather than "type".
   */
  @JsonProperty("ph-type")
  @Nullable
  @Override
  public String type() {
    return type;
  }

  @JsonProperty("id")
  @Nullable
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("activityDateTime")
  @Nullable
  @Override
  public DateTime activityDateTime() {
    return activityDateTime;
  }

  @JsonProperty("tenantId")
  @Nullable
  @Override
  public String tenantId() {
    return tenantId;
  }

  @JsonProperty("jobId")
  @Nullable
  @Override
  public String jobId() {
    return jobId;
  }

  @JsonProperty("cycleId")
  @Nullable
  @Override
  public String cycleId() {
    return cycleId;
  }

  @JsonProperty("changeId")
  @Nullable
  @Override
  public String changeId() {
    return changeId;
  }

  @JsonProperty("provisioningAction")
  @Nullable
  @Override
  public String provisioningAction() {
    return provisioningAction;
  }

  @JsonProperty("durationInMilliseconds")
  @Nullable
  @Override
  public Long durationInMilliseconds() {
    return durationInMilliseconds;
  }

  @JsonProperty("provisioningStatusInfo")
  @Nullable
  @Override
  public Map<String, String> provisioningStatusInfo() {
    return provisioningStatusInfo;
  }

  @JsonProperty("provisioningSteps")
  @Nullable
  @Override
  public List<ProvisioningStep> provisioningSteps() {
    return provisioningSteps;
  }

  @JsonProperty("modifiedProperties")
  @Nullable
  @Override
  public List<Map<String, String>> modifiedProperties() {
    return modifiedProperties;
  }

  @JsonProperty("servicePrincipal")
  @Nullable
  @Override
  public Map<String, String> servicePrincipal() {
    return servicePrincipal;
  }

  @JsonProperty("sourceSystem")
  @Nullable
  @Override
  public ADSystem sourceSystem() {
    return sourceSystem;
  }

  @JsonProperty("targetSystem")
  @Nullable
  @Override
  public ADSystem targetSystem() {
    return targetSystem;
  }

  @JsonProperty("initiatedBy")
  @Nullable
  @Override
  public Map<String, String> initiatedBy() {
    return initiatedBy;
  }

  @JsonProperty("sourceIdentity")
  @Nullable
  @Override
  public ADIdentity sourceIdentity() {
    return sourceIdentity;
  }

  @JsonProperty("targetIdentity")
  @Nullable
  @Override
  public ADIdentity targetIdentity() {
    return targetIdentity;
  }

  @Override
  public String toString() {
    // String concatenation renders a null field as the text "null". Maps, lists and nested objects
    // appear through their own toString, so the output can be long for records with many steps.
    return "ADProvision{"
        + "type=" + type + ", "
        + "id=" + id + ", "
        + "activityDateTime=" + activityDateTime + ", "
        + "tenantId=" + tenantId + ", "
        + "jobId=" + jobId + ", "
        + "cycleId=" + cycleId + ", "
        + "changeId=" + changeId + ", "
        + "provisioningAction=" + provisioningAction + ", "
        + "durationInMilliseconds=" + durationInMilliseconds + ", "
        + "provisioningStatusInfo=" + provisioningStatusInfo + ", "
        + "provisioningSteps=" + provisioningSteps + ", "
        + "modifiedProperties=" + modifiedProperties + ", "
        + "servicePrincipal=" + servicePrincipal + ", "
        + "sourceSystem=" + sourceSystem + ", "
        + "targetSystem=" + targetSystem + ", "
        + "initiatedBy=" + initiatedBy + ", "
        + "sourceIdentity=" + sourceIdentity + ", "
        + "targetIdentity=" + targetIdentity
        + "}";
  }

  /**
   * Accepts any ADProvision, not only this class, and reads the other object through its
   * accessors. Another implementation with the same eighteen values therefore compares equal.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ADProvision) {
      ADProvision that = (ADProvision) o;
      // Each clause treats two nulls as equal and a null against a non-null value as unequal, and
      // only calls equals when this side is non-null. Joda DateTime equality compares both the
      // instant and the chronology, so the same moment in two different zones makes the records
      // unequal. Lists compare element by element in order, so the same steps in a different order
      // also make them unequal.
      return ((this.type == null) ? (that.type() == null) : this.type.equals(that.type()))
          && ((this.id == null) ? (that.id() == null) : this.id.equals(that.id()))
          && ((this.activityDateTime == null) ? (that.activityDateTime() == null) : this.activityDateTime.equals(that.activityDateTime()))
          && ((this.tenantId == null) ? (that.tenantId() == null) : this.tenantId.equals(that.tenantId()))
          && ((this.jobId == null) ? (that.jobId() == null) : this.jobId.equals(that.jobId()))
          && ((this.cycleId == null) ? (that.cycleId() == null) : this.cycleId.equals(that.cycleId()))
          && ((this.changeId == null) ? (that.changeId() == null) : this.changeId.equals(that.changeId()))
          && ((this.provisioningAction == null) ? (that.provisioningAction() == null) : this.provisioningAction.equals(that.provisioningAction()))
          && ((this.durationInMilliseconds == null) ? (that.durationInMilliseconds() == null) : this.durationInMilliseconds.equals(that.durationInMilliseconds()))
          && ((this.provisioningStatusInfo == null) ? (that.provisioningStatusInfo() == null) : this.provisioningStatusInfo.equals(that.provisioningStatusInfo()))
          && ((this.provisioningSteps == null) ? (that.provisioningSteps() == null) : this.provisioningSteps.equals(that.provisioningSteps()))
          && ((this.modifiedProperties == null) ? (that.modifiedProperties() == null) : this.modifiedProperties.equals(that.modifiedProperties()))
          && ((this.servicePrincipal == null) ? (that.servicePrincipal() == null) : this.servicePrincipal.equals(that.servicePrincipal()))
          && ((this.sourceSystem == null) ? (that.sourceSystem() == null) : this.sourceSystem.equals(that.sourceSystem()))
          && ((this.targetSystem == null) ? (that.targetSystem() == null) : this.targetSystem.equals(that.targetSystem()))
          && ((this.initiatedBy == null) ? (that.initiatedBy() == null) : this.initiatedBy.equals(that.initiatedBy()))
          && ((this.sourceIdentity == null) ? (that.sourceIdentity() == null) : this.sourceIdentity.equals(that.sourceIdentity()))
          && ((this.targetIdentity == null) ? (that.targetIdentity() == null) : this.targetIdentity.equals(that.targetIdentity()));
    }
    // Also reached when o is null, because instanceof is false for null.
    return false;
  }

  /**
   * Folds the fields in declaration order: multiply the running value by 1000003, then XOR in the
   * field's hash, with 0 for null. For example, after the first two steps h is 1000003 XOR
   * type.hashCode(), and that result is multiplied again before id is mixed in. Int overflow
   * simply wraps around. The order makes the hash position-sensitive, so moving a value from id to
   * tenantId usually changes it. The hash uses exactly the fields that equals compares, so equal
   * records hash alike, but a hash taken before a stored collection is mutated becomes stale.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (type == null) ? 0 : this.type.hashCode();
    h *= 1000003;
    h ^= (id == null) ? 0 : this.id.hashCode();
    h *= 1000003;
    h ^= (activityDateTime == null) ? 0 : this.activityDateTime.hashCode();
    h *= 1000003;
    h ^= (tenantId == null) ? 0 : this.tenantId.hashCode();
    h *= 1000003;
    h ^= (jobId == null) ? 0 : this.jobId.hashCode();
    h *= 1000003;
    h ^= (cycleId == null) ? 0 : this.cycleId.hashCode();
    h *= 1000003;
    h ^= (changeId == null) ? 0 : this.changeId.hashCode();
    h *= 1000003;
    h ^= (provisioningAction == null) ? 0 : this.provisioningAction.hashCode();
    h *= 1000003;
    h ^= (durationInMilliseconds == null) ? 0 : this.durationInMilliseconds.hashCode();
    h *= 1000003;
    h ^= (provisioningStatusInfo == null) ? 0 : this.provisioningStatusInfo.hashCode();
    h *= 1000003;
    h ^= (provisioningSteps == null) ? 0 : this.provisioningSteps.hashCode();
    h *= 1000003;
    h ^= (modifiedProperties == null) ? 0 : this.modifiedProperties.hashCode();
    h *= 1000003;
    h ^= (servicePrincipal == null) ? 0 : this.servicePrincipal.hashCode();
    h *= 1000003;
    h ^= (sourceSystem == null) ? 0 : this.sourceSystem.hashCode();
    h *= 1000003;
    h ^= (targetSystem == null) ? 0 : this.targetSystem.hashCode();
    h *= 1000003;
    h ^= (initiatedBy == null) ? 0 : this.initiatedBy.hashCode();
    h *= 1000003;
    h ^= (sourceIdentity == null) ? 0 : this.sourceIdentity.hashCode();
    h *= 1000003;
    h ^= (targetIdentity == null) ? 0 : this.targetIdentity.hashCode();
    return h;
  }
}
