/*
 * Holds the values of an Alert and gives it value semantics. The constructor checks its parameters
 * in order and throws a NullPointerException naming the first required value that is null;
 * otherwise it keeps each argument as passed, so accessors return the same objects, lists
 * included. equals and hashCode both cover all twenty-seven fields and handle the eight nullable
 * ones null-safely, so equal alerts always hash alike. toString prints every field in declaration
 * order.
 */
package org.zennoren.cybanetix.cloud.input.msdatp.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

 /**
  * Package-private and final, so code outside this package reaches it only as an Alert from
  * Alert.create or cloneWithMachine.
  */
 final class AutoValue_Alert extends Alert {

  /**
   * Fields follow the constructor's parameter order. Only assignedTo, classification,
   * determination, threatFamilyName, resolvedTime, relatedUser, machine and comments may hold
   * null; the other reference fields are checked non-null before they are stored.
   */
  private final String id;
  private final long incidentId;
  private final long investigationId;
  private final String investigationState;
  private final String assignedTo;
  private final String severity;
  private final String status;
  private final String classification;
  private final String determination;
  private final String detectionSource;
  private final String category;
  private final String threatFamilyName;
  private final String title;
  private final String description;
  private final DateTime alertCreationTime;
  private final DateTime firstEventTime;
  private final DateTime lastEventTime;
  private final DateTime lastUpdateTime;
  private final DateTime resolvedTime;
  private final String computerDnsName;
  private final RelatedUser relatedUser;
  private final String machineId;
  private final Machine machine;
  private final String aadTenantId;
  private final List<AlertComment> comments;
  private final List<String> evidence;
  private final String rbacGroupName;

  AutoValue_Alert(
      String id,
      long incidentId,
      long investigationId,
      String investigationState,
      @Nullable String assignedTo,
      String severity,
      String status,
      @Nullable String classification,
      @Nullable String determination,
      String detectionSource,
      String category,
      @Nullable String threatFamilyName,
      String title,
      String description,
      DateTime alertCreationTime,
      DateTime firstEventTime,
      DateTime lastEventTime,
      DateTime lastUpdateTime,
      @Nullable DateTime resolvedTime,
      String computerDnsName,
      @Nullable RelatedUser relatedUser,
      String machineId,
      @Nullable Machine machine,
      String aadTenantId,
      @Nullable List<AlertComment> comments,
      List<String> evidence,
      String rbacGroupName) {
    // The checks run in parameter order and stop at the first failure: if both id and title are
    // null, the message is "Null id". The exception means the partly assigned object is never
    // returned.
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    // The two long values need no check, since a primitive cannot be null.
    this.incidentId = incidentId;
    this.investigationId = investigationId;
    if (investigationState == null) {
      throw new NullPointerException("Null investigationState");
    }
    this.investigationState = investigationState;
    // Nullable values are stored without a check, as are classification, determination,
    // threatFamilyName, resolvedTime, relatedUser, machine and comments further down.
    this.assignedTo = assignedTo;
    if (severity == null) {
      throw new NullPointerException("Null severity");
    }
    this.severity = severity;
    if (status == null) {
      throw new NullPointerException("Null status");
    }
    this.status = status;
    this.classification = classification;
    this.determination = determination;
    if (detectionSource == null) {
      throw new NullPointerException("Null detectionSource");
    }
    this.detectionSource = detectionSource;
    if (category == null) {
      throw new NullPointerException("Null category");
    }
    this.category = category;
    this.threatFamilyName = threatFamilyName;
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
    if (description == null) {
      throw new NullPointerException("Null description");
    }
    this.description = description;
    if (alertCreationTime == null) {
      throw new NullPointerException("Null alertCreationTime");
    }
    this.alertCreationTime = alertCreationTime;
    if (firstEventTime == null) {
      throw new NullPointerException("Null firstEventTime");
    }
    this.firstEventTime = firstEventTime;
    if (lastEventTime == null) {
      throw new NullPointerException("Null lastEventTime");
    }
    this.lastEventTime = lastEventTime;
    if (lastUpdateTime == null) {
      throw new NullPointerException("Null lastUpdateTime");
    }
    this.lastUpdateTime = lastUpdateTime;
    this.resolvedTime = resolvedTime;
    if (computerDnsName == null) {
      throw new NullPointerException("Null computerDnsName");
    }
    this.computerDnsName = computerDnsName;
    this.relatedUser = relatedUser;
    if (machineId == null) {
      throw new NullPointerException("Null machineId");
    }
    this.machineId = machineId;
    this.machine = machine;
    if (aadTenantId == null) {
      throw new NullPointerException("Null aadTenantId");
    }
    this.aadTenantId = aadTenantId;
    // Both lists are stored as given, not copied, so a later change to either list by whoever
    // built it shows through the accessors and alters the results of equals and hashCode.
    this.comments = comments;
    if (evidence == null) {
      throw new NullPointerException("Null evidence");
    }
    this.evidence = evidence;
    if (rbacGroupName == null) {
      throw new NullPointerException("Null rbacGroupName");
    }
    this.rbacGroupName = rbacGroupName;
  }

  @JsonProperty("id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("incidentId")
  @Override
  public long incidentId() {
    return incidentId;
  }

  @JsonProperty("investigationId")
  @Override
  public long investigationId() {
    return investigationId;
  }

  @JsonProperty("investigationState")
  @Override
  public String investigationState() {
    return investigationState;
  }

  @JsonProperty("assignedTo")
  @Nullable
  @Override
  public String assignedTo() {
    return assignedTo;
  }

  @JsonProperty("severity")
  @Override
  public String severity() {
    return severity;
  }

  @JsonProperty("status")
  @Override
  public String status() {
    return status;
  }

  @JsonProperty("classification")
  @Nullable
  @Override
  public String classification() {
    return classification;
  }

  @JsonProperty("determination")
  @Nullable
  @Override
  public String determination() {
    return determination;
  }

  @JsonProperty("detectionSource")
  @Override
  public String detectionSource() {
    return detectionSource;
  }

  @JsonProperty("category")
  @Override
  public String category() {
    return category;
  }

  @JsonProperty("threatFamilyName")
  @Nullable
  @Override
  public String threatFamilyName() {
    return threatFamilyName;
  }

  @JsonProperty("title")
  @Override
  public String title() {
    return title;
  }

  @JsonProperty("description")
  @Override
  public String description() {
    return description;
  }

  @JsonProperty("alertCreationTime")
  @Override
  public DateTime alertCreationTime() {
    return alertCreationTime;
  }

  @JsonProperty("firstEventTime")
  @Override
  public DateTime firstEventTime() {
    return firstEventTime;
  }

  @JsonProperty("lastEventTime")
  @Override
  public DateTime lastEventTime() {
    return lastEventTime;
  }

  @JsonProperty("lastUpdateTime")
  @Override
  public DateTime lastUpdateTime() {
    return lastUpdateTime;
  }

  @JsonProperty("resolvedTime")
  @Nullable
  @Override
  public DateTime resolvedTime() {
    return resolvedTime;
  }

  @JsonProperty("computerDnsName")
  @Override
  public String computerDnsName() {
    return computerDnsName;
  }

  @JsonProperty("relatedUser")
  @Nullable
  @Override
  public RelatedUser relatedUser() {
    return relatedUser;
  }

  @JsonProperty("machineId")
  @Override
  public String machineId() {
    return machineId;
  }

  @JsonProperty("machine")
  @Nullable
  @Override
  public Machine machine() {
    // Returns null when the JSON had no machine object; the only way shown to attach one
    // afterwards is Alert.cloneWithMachine.
    return machine;
  }

  @JsonProperty("aadTenantId")
  @Override
  public String aadTenantId() {
    return aadTenantId;
  }

  @JsonProperty("comments")
  @Nullable
  @Override
  public List<AlertComment> comments() {
    // Returns null, not an empty list, when the JSON had no comments, so callers must check before
    // iterating.
    return comments;
  }

  @JsonProperty("evidence")
  @Override
  public List<String> evidence() {
    return evidence;
  }

  @JsonProperty("rbacGroupName")
  @Override
  public String rbacGroupName() {
    return rbacGroupName;
  }

  @Override
  public String toString() {
    // Null values print as "null", and lists print through their own toString. The full
    // description and every comment are included, so the result can be long.
    return "Alert{"
        + "id=" + id + ", "
        + "incidentId=" + incidentId + ", "
        + "investigationId=" + investigationId + ", "
        + "investigationState=" + investigationState + ", "
        + "assignedTo=" + assignedTo + ", "
        + "severity=" + severity + ", "
        + "status=" + status + ", "
        + "classification=" + classification + ", "
        + "determination=" + determination + ", "
        + "detectionSource=" + detectionSource + ", "
        + "category=" + category + ", "
        + "threatFamilyName=" + threatFamilyName + ", "
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "alertCreationTime=" + alertCreationTime + ", "
        + "firstEventTime=" + firstEventTime + ", "
        + "lastEventTime=" + lastEventTime + ", "
        + "lastUpdateTime=" + lastUpdateTime + ", "
        + "resolvedTime=" + resolvedTime + ", "
        + "computerDnsName=" + computerDnsName + ", "
        + "relatedUser=" + relatedUser + ", "
        + "machineId=" + machineId + ", "
        + "machine=" + machine + ", "
        + "aadTenantId=" + aadTenantId + ", "
        + "comments=" + comments + ", "
        + "evidence=" + evidence + ", "
        + "rbacGroupName=" + rbacGroupName
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    // The identity check settles comparing an alert with itself without visiting all fields.
    if (o == this) {
      return true;
    }
    // Accepts any Alert, not only this class, and reads the other object through its accessors.
    // Required fields are dereferenced only on this side, where the constructor guarantees they
    // are non-null. Each nullable field uses a ternary, so two nulls count as equal and a single
    // null as unequal.
    if (o instanceof Alert) {
      Alert that = (Alert) o;
      // Fields are compared in declaration order, and && stops at the first difference. Joda's
      // DateTime.equals also compares chronology, time zone included, so the same instant held in
      // two different zones makes two alerts unequal.
      return this.id.equals(that.id())
          && this.incidentId == that.incidentId()
          && this.investigationId == that.investigationId()
          && this.investigationState.equals(that.investigationState())
          && (this.assignedTo == null ? that.assignedTo() == null : this.assignedTo.equals(that.assignedTo()))
          && this.severity.equals(that.severity())
          && this.status.equals(that.status())
          && (this.classification == null ? that.classification() == null : this.classification.equals(that.classification()))
          && (this.determination == null ? that.determination() == null : this.determination.equals(that.determination()))
          && this.detectionSource.equals(that.detectionSource())
          && this.category.equals(that.category())
          && (this.threatFamilyName == null ? that.threatFamilyName() == null : this.threatFamilyName.equals(that.threatFamilyName()))
          && this.title.equals(that.title())
          && this.description.equals(that.description())
          && this.alertCreationTime.equals(that.alertCreationTime())
          && this.firstEventTime.equals(that.firstEventTime())
          && this.lastEventTime.equals(that.lastEventTime())
          && this.lastUpdateTime.equals(that.lastUpdateTime())
          && (this.resolvedTime == null ? that.resolvedTime() == null : this.resolvedTime.equals(that.resolvedTime()))
          && this.computerDnsName.equals(that.computerDnsName())
          && (this.relatedUser == null ? that.relatedUser() == null : this.relatedUser.equals(that.relatedUser()))
          && this.machineId.equals(that.machineId())
          && (this.machine == null ? that.machine() == null : this.machine.equals(that.machine()))
          && this.aadTenantId.equals(that.aadTenantId())
          && (this.comments == null ? that.comments() == null : this.comments.equals(that.comments()))
          && this.evidence.equals(that.evidence())
          && this.rbacGroupName.equals(that.rbacGroupName());
    }
    // Anything that is not an Alert, null included, is unequal.
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field, in the order equals uses, multiplies by 1000003 and XORs
    // in that field's hash. The multiplication overflows int and wraps, which still gives the same
    // result for equal inputs. Reordering these lines changes every hash value, but equal alerts
    // still hash alike.
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    // Folds the 64-bit value into 32 bits by XORing its high and low halves, which is what
    // Long.hashCode computes. The value 5 gives 5, and 4294967296 (1L << 32) gives 1, because the
    // high half is 1 and the low half is 0.
    h ^= (int) ((this.incidentId >>> 32) ^ this.incidentId);
    h *= 1000003;
    h ^= (int) ((this.investigationId >>> 32) ^ this.investigationId);
    h *= 1000003;
    h ^= this.investigationState.hashCode();
    h *= 1000003;
    // A null field contributes 0, which fits the equals rule that two nulls are equal; every
    // @Nullable field below follows the same pattern.
    h ^= (this.assignedTo == null) ? 0 : this.assignedTo.hashCode();
    h *= 1000003;
    h ^= this.severity.hashCode();
    h *= 1000003;
    h ^= this.status.hashCode();
    h *= 1000003;
    h ^= (this.classification == null) ? 0 : this.classification.hashCode();
    h *= 1000003;
    h ^= (this.determination == null) ? 0 : this.determination.hashCode();
    h *= 1000003;
    h ^= this.detectionSource.hashCode();
    h *= 1000003;
    h ^= this.category.hashCode();
    h *= 1000003;
    h ^= (this.threatFamilyName == null) ? 0 : this.threatFamilyName.hashCode();
    h *= 1000003;
    h ^= this.title.hashCode();
    h *= 1000003;
    h ^= this.description.hashCode();
    h *= 1000003;
    h ^= this.alertCreationTime.hashCode();
    h *= 1000003;
    h ^= this.firstEventTime.hashCode();
    h *= 1000003;
    h ^= this.lastEventTime.hashCode();
    h *= 1000003;
    h ^= this.lastUpdateTime.hashCode();
    h *= 1000003;
    h ^= (this.resolvedTime == null) ? 0 : this.resolvedTime.hashCode();
    h *= 1000003;
    h ^= this.computerDnsName.hashCode();
    h *= 1000003;
    h ^= (this.relatedUser == null) ? 0 : this.relatedUser.hashCode();
    h *= 1000003;
    h ^= this.machineId.hashCode();
    h *= 1000003;
    h ^= (this.machine == null) ? 0 : this.machine.hashCode();
    h *= 1000003;
    h ^= this.aadTenantId.hashCode();
    h *= 1000003;
    h ^= (this.comments == null) ? 0 : this.comments.hashCode();
    h *= 1000003;
    // A list's hash depends on its elements and their order, so reordering evidence changes both
    // hashCode and equals.
    h ^= this.evidence.hashCode();
    h *= 1000003;
    h ^= this.rbacGroupName.hashCode();
    return h;
  }

}
