/*
 * Immutable record of one machine as read from JSON, with twenty fields set once by the
 * constructor and exposed through accessors that carry the JSON key names. Seven String fields are
 * marked @Nullable and stored as given. Each other object field, including both timestamps and the
 * tag list, is checked, and a null throws NullPointerException naming that field. equals and
 * hashCode handle the nullable fields with null-aware comparison and a zero hash for null, so the
 * two methods always agree.
 */
package org.zennoren.cybanetix.cloud.input.msdatp.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

final class AutoValue_Machine extends Machine {

  private final String id;

  private final String computerDnsName;

  private final DateTime firstSeen;

  private final DateTime lastSeen;

  private final String osPlatform;

  private final String osVersion;

  private final String version;

  private final String agentVersion;

  private final String osProcessor;

  private final String lastIpAddress;

  private final String lastExternalIpAddress;

  private final String osBuild;

  private final String healthStatus;

  /**
   * Plain int with no range enforced; any value passed in, negative included, is kept.
   */
  private final int rbacGroupId;

  private final String rbacGroupName;

  /**
   * Kept as a String, so comparisons here are text equality, not numeric ordering.
   */
  private final String riskScore;

  private final String exposureLevel;

  private final boolean isAadJoined;

  private final String aadDeviceId;

  /**
   * Holds the very list passed to the constructor, with no copy made here, so equals, hashCode and
   * toString see whatever the list contains at the time they run.
   */
  private final List<String> machineTags;

  AutoValue_Machine(
      String id,
      String computerDnsName,
      DateTime firstSeen,
      DateTime lastSeen,
      String osPlatform,
      @Nullable String osVersion,
      @Nullable String version,
      @Nullable String agentVersion,
      String osProcessor,
      @Nullable String lastIpAddress,
      @Nullable String lastExternalIpAddress,
      @Nullable String osBuild,
      String healthStatus,
      int rbacGroupId,
      String rbacGroupName,
      String riskScore,
      String exposureLevel,
      boolean isAadJoined,
      @Nullable String aadDeviceId,
      List<String> machineTags) {
    // Null checks run in parameter order, and each throws before later fields are assigned, so the
    // message names the first null required argument.
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (computerDnsName == null) {
      throw new NullPointerException("Null computerDnsName");
    }
    this.computerDnsName = computerDnsName;
    if (firstSeen == null) {
      throw new NullPointerException("Null firstSeen");
    }
    this.firstSeen = firstSeen;
    if (lastSeen == null) {
      throw new NullPointerException("Null lastSeen");
    }
    this.lastSeen = lastSeen;
    if (osPlatform == null) {
      throw new NullPointerException("Null osPlatform");
    }
    this.osPlatform = osPlatform;
    // These three are @Nullable and go straight into their fields with no check, so null is a
    // legal stored value.
    this.osVersion = osVersion;
    this.version = version;
    this.agentVersion = agentVersion;
    if (osProcessor == null) {
      throw new NullPointerException("Null osProcessor");
    }
    this.osProcessor = osProcessor;
    // Also @Nullable and stored unchecked.
    this.lastIpAddress = lastIpAddress;
    this.lastExternalIpAddress = lastExternalIpAddress;
    this.osBuild = osBuild;
    if (healthStatus == null) {
      throw new NullPointerException("Null healthStatus");
    }
    this.healthStatus = healthStatus;
    // Primitive arguments cannot be null and need no check.
    this.rbacGroupId = rbacGroupId;
    if (rbacGroupName == null) {
      throw new NullPointerException("Null rbacGroupName");
    }
    this.rbacGroupName = rbacGroupName;
    if (riskScore == null) {
      throw new NullPointerException("Null riskScore");
    }
    this.riskScore = riskScore;
    if (exposureLevel == null) {
      throw new NullPointerException("Null exposureLevel");
    }
    this.exposureLevel = exposureLevel;
    this.isAadJoined = isAadJoined;
    this.aadDeviceId = aadDeviceId;
    if (machineTags == null) {
      throw new NullPointerException("Null machineTags");
    }
    this.machineTags = machineTags;
  }

  @Override
  @JsonProperty(value = "id")
  public String id() {
    return id;
  }

  @Override
  @JsonProperty(value = "computerDnsName")
  public String computerDnsName() {
    return computerDnsName;
  }

  @Override
  @JsonProperty(value = "firstSeen")
  public DateTime firstSeen() {
    return firstSeen;
  }

  @Override
  @JsonProperty(value = "lastSeen")
  public DateTime lastSeen() {
    return lastSeen;
  }

  @Override
  @JsonProperty(value = "osPlatform")
  public String osPlatform() {
    return osPlatform;
  }

  /**
   * May return null; callers must check before calling methods on the result.
   */
  @Nullable
  @Override
  @JsonProperty(value = "osVersion")
  public String osVersion() {
    return osVersion;
  }

  @Nullable
  @Override
  @JsonProperty(value = "version")
  public String version() {
    return version;
  }

  @Nullable
  @Override
  @JsonProperty(value = "agentVersion")
  public String agentVersion() {
    return agentVersion;
  }

  @Override
  @JsonProperty(value = "osProcessor")
  public String osProcessor() {
    return osProcessor;
  }

  @Nullable
  @Override
  @JsonProperty(value = "lastIpAddress")
  public String lastIpAddress() {
    return lastIpAddress;
  }

  @Nullable
  @Override
  @JsonProperty(value = "lastExternalIpAddress")
  public String lastExternalIpAddress() {
    return lastExternalIpAddress;
  }

  @Nullable
  @Override
  @JsonProperty(value = "osBuild")
  public String osBuild() {
    return osBuild;
  }

  @Override
  @JsonProperty(value = "healthStatus")
  public String healthStatus() {
    return healthStatus;
  }

  @Override
  @JsonProperty(value = "rbacGroupId")
  public int rbacGroupId() {
    return rbacGroupId;
  }

  @Override
  @JsonProperty(value = "rbacGroupName")
  public String rbacGroupName() {
    return rbacGroupName;
  }

  @Override
  @JsonProperty(value = "riskScore")
  public String riskScore() {
    return riskScore;
  }

  @Override
  @JsonProperty(value = "exposureLevel")
  public String exposureLevel() {
    return exposureLevel;
  }

  @Override
  @JsonProperty(value = "isAadJoined")
  public boolean isAadJoined() {
    return isAadJoined;
  }

  @Nullable
  @Override
  @JsonProperty(value = "aadDeviceId")
  public String aadDeviceId() {
    return aadDeviceId;
  }

  /**
   * Returns the stored list itself. If that list is modifiable, changes made through it alter this
   * instance's equality and hash code.
   */
  @Override
  @JsonProperty(value = "machineTags")
  public List<String> machineTags() {
    return machineTags;
  }

  /**
   * Prints every field in declaration order. Null optional fields appear as the text null, and the
   * tag list uses its own toString.
   */
  @Override
  public String toString() {
    return "Machine{"
        + "id=" + id + ", "
        + "computerDnsName=" + computerDnsName + ", "
        + "firstSeen=" + firstSeen + ", "
        + "lastSeen=" + lastSeen + ", "
        + "osPlatform=" + osPlatform + ", "
        + "osVersion=" + osVersion + ", "
        + "version=" + version + ", "
        + "agentVersion=" + agentVersion + ", "
        + "osProcessor=" + osProcessor + ", "
        + "lastIpAddress=" + lastIpAddress + ", "
        + "lastExternalIpAddress=" + lastExternalIpAddress + ", "
        + "osBuild=" + osBuild + ", "
        + "healthStatus=" + healthStatus + ", "
        + "rbacGroupId=" + rbacGroupId + ", "
        + "rbacGroupName=" + rbacGroupName + ", "
        + "riskScore=" + riskScore + ", "
        + "exposureLevel=" + exposureLevel + ", "
        + "isAadJoined=" + isAadJoined + ", "
        + "aadDeviceId=" + aadDeviceId + ", "
        + "machineTags=" + machineTags
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any Machine is a candidate, not only this class, since the other side is read through its
    // accessors.
    if (o instanceof Machine) {
      Machine that = (Machine) o;
      // For a nullable field, null equals only null; otherwise String.equals decides, so null and
      // any non-null string are unequal.
      return this.id.equals(that.id())
          && this.computerDnsName.equals(that.computerDnsName())
          && this.firstSeen.equals(that.firstSeen())
          && this.lastSeen.equals(that.lastSeen())
          && this.osPlatform.equals(that.osPlatform())
          && (this.osVersion == null ? that.osVersion() == null : this.osVersion.equals(that.osVersion()))
          && (this.version == null ? that.version() == null : this.version.equals(that.version()))
          && (this.agentVersion == null ? that.agentVersion() == null : this.agentVersion.equals(that.agentVersion()))
          && this.osProcessor.equals(that.osProcessor())
          && (this.lastIpAddress == null ? that.lastIpAddress() == null : this.lastIpAddress.equals(that.lastIpAddress()))
          && (this.lastExternalIpAddress == null ? that.lastExternalIpAddress() == null : this.lastExternalIpAddress.equals(that.lastExternalIpAddress()))
          && (this.osBuild == null ? that.osBuild() == null : this.osBuild.equals(that.osBuild()))
          && this.healthStatus.equals(that.healthStatus())
          && this.rbacGroupId == that.rbacGroupId()
          && this.rbacGroupName.equals(that.rbacGroupName())
          && this.riskScore.equals(that.riskScore())
          && this.exposureLevel.equals(that.exposureLevel())
          && this.isAadJoined == that.isAadJoined()
          && (this.aadDeviceId == null ? that.aadDeviceId() == null : this.aadDeviceId.equals(that.aadDeviceId()))
          && this.machineTags.equals(that.machineTags());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same multiply-by-1000003-then-XOR chain as the other value types, one step per field in
    // declaration order; starting from 1, the first step gives 1000003.
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= this.computerDnsName.hashCode();
    h *= 1000003;
    h ^= this.firstSeen.hashCode();
    h *= 1000003;
    h ^= this.lastSeen.hashCode();
    h *= 1000003;
    h ^= this.osPlatform.hashCode();
    h *= 1000003;
    // A null optional field contributes 0, which keeps hashCode consistent with equals, where two
    // nulls are equal.
    h ^= (osVersion == null) ? 0 : this.osVersion.hashCode();
    h *= 1000003;
    h ^= (version == null) ? 0 : this.version.hashCode();
    h *= 1000003;
    h ^= (agentVersion == null) ? 0 : this.agentVersion.hashCode();
    h *= 1000003;
    h ^= this.osProcessor.hashCode();
    h *= 1000003;
    h ^= (lastIpAddress == null) ? 0 : this.lastIpAddress.hashCode();
    h *= 1000003;
    h ^= (lastExternalIpAddress == null) ? 0 : this.lastExternalIpAddress.hashCode();
    h *= 1000003;
    h ^= (osBuild == null) ? 0 : this.osBuild.hashCode();
    h *= 1000003;
    h ^= this.healthStatus.hashCode();
    h *= 1000003;
    h ^= this.rbacGroupId;
    h *= 1000003;
    h ^= this.rbacGroupName.hashCode();
    h *= 1000003;
    h ^= this.riskScore.hashCode();
    h *= 1000003;
    h ^= this.exposureLevel.hashCode();
    h *= 1000003;
    // Booleans contribute 1231 for true and 1237 for false, the same values Boolean.hashCode uses.
    h ^= isAadJoined ? 1231 : 1237;
    h *= 1000003;
    h ^= (aadDeviceId == null) ? 0 : this.aadDeviceId.hashCode();
    h *= 1000003;
    // The list's hash depends on element order, in step with equals.
    h ^= this.machineTags.hashCode();
    return h;
  }

}
