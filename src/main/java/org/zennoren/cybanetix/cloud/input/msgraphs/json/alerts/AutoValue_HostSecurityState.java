/*
 * Holds an immutable record of one host's security state: fqdn, netBiosName, three Boolean join
 * and registration flags, os, private and public addresses and a risk score. The constructor
 * rejects a null in any of the nine fields, which lets equals and hashCode call each field's own
 * methods directly. equals compares all nine fields in declaration order through the other
 * object's accessors. hashCode mixes the same nine fields in the same order, so the two methods
 * agree.
 */
package org.zennoren.cybanetix.cloud.input.msgraphs.json.alerts;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_HostSecurityState extends HostSecurityState {
  private final String fqdn;
  /**
   * Boxed Boolean, so a null can reach the constructor, where it is rejected rather than turned
   * into false; equals then compares with Boolean.equals rather than ==.
   */
  private final Boolean isAzureAadJoined;
  private final Boolean isAzureAadRegistered;
  private final Boolean isHybridAzureDomainJoined;
  private final String netBiosName;
  private final String os;
  private final String privateIpAddress;
  private final String publicIpAddress;
  private final String riskScore;

  AutoValue_HostSecurityState(
      String fqdn,
      Boolean isAzureAadJoined,
      Boolean isAzureAadRegistered,
      Boolean isHybridAzureDomainJoined,
      String netBiosName,
      String os,
      String privateIpAddress,
      String publicIpAddress,
      String riskScore) {
    // Each check comes before its assignment and the checks run in parameter order, so the first
    // null argument decides the message, for example "Null fqdn" even if os is null too.
    if (fqdn == null) {
      throw new NullPointerException("Null fqdn");
    }
    this.fqdn = fqdn;
    if (isAzureAadJoined == null) {
      throw new NullPointerException("Null isAzureAadJoined");
    }
    this.isAzureAadJoined = isAzureAadJoined;
    if (isAzureAadRegistered == null) {
      throw new NullPointerException("Null isAzureAadRegistered");
    }
    this.isAzureAadRegistered = isAzureAadRegistered;
    if (isHybridAzureDomainJoined == null) {
      throw new NullPointerException("Null isHybridAzureDomainJoined");
    }
    this.isHybridAzureDomainJoined = isHybridAzureDomainJoined;
    if (netBiosName == null) {
      throw new NullPointerException("Null netBiosName");
    }
    this.netBiosName = netBiosName;
    if (os == null) {
      throw new NullPointerException("Null os");
    }
    this.os = os;
    if (privateIpAddress == null) {
      throw new NullPointerException("Null privateIpAddress");
    }
    this.privateIpAddress = privateIpAddress;
    if (publicIpAddress == null) {
      throw new NullPointerException("Null publicIpAddress");
    }
    this.publicIpAddress = publicIpAddress;
    if (riskScore == null) {
      throw new NullPointerException("Null riskScore");
    }
    this.riskScore = riskScore;
  }

  @JsonProperty("fqdn")
  @Override
  public String fqdn() {
    return fqdn;
  }

  @JsonProperty("isAzureAadJoined")
  @Override
  public Boolean isAzureAadJoined() {
    return isAzureAadJoined;
  }

  @JsonProperty("isAzureAadRegistered")
  @Override
  public Boolean isAzureAadRegistered() {
    return isAzureAadRegistered;
  }

  @JsonProperty("isHybridAzureDomainJoined")
  @Override
  public Boolean isHybridAzureDomainJoined() {
    return isHybridAzureDomainJoined;
  }

  @JsonProperty("netBiosName")
  @Override
  public String netBiosName() {
    return netBiosName;
  }

  @JsonProperty("os")
  @Override
  public String os() {
    return os;
  }

  @JsonProperty("privateIpAddress")
  @Override
  public String privateIpAddress() {
    return privateIpAddress;
  }

  @JsonProperty("publicIpAddress")
  @Override
  public String publicIpAddress() {
    return publicIpAddress;
  }

  @JsonProperty("riskScore")
  @Override
  public String riskScore() {
    return riskScore;
  }

  @Override
  public String toString() {
    // Concatenation calls each field's toString, so the flags print as true or false; no field can
    // print as null because the constructor forbids it.
    return "HostSecurityState{"
         + "fqdn=" + fqdn + ", "
         + "isAzureAadJoined=" + isAzureAadJoined + ", "
         + "isAzureAadRegistered=" + isAzureAadRegistered + ", "
         + "isHybridAzureDomainJoined=" + isHybridAzureDomainJoined + ", "
         + "netBiosName=" + netBiosName + ", "
         + "os=" + os + ", "
         + "privateIpAddress=" + privateIpAddress + ", "
         + "publicIpAddress=" + publicIpAddress + ", "
         + "riskScore=" + riskScore
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof HostSecurityState) {
      HostSecurityState that = (HostSecurityState) o;
      // The && chain stops at the first field that differs, and all nine must match for true; a
      // null or non-HostSecurityState argument falls through to false below.
      return this.fqdn.equals(that.fqdn())
          && this.isAzureAadJoined.equals(that.isAzureAadJoined())
          && this.isAzureAadRegistered.equals(that.isAzureAadRegistered())
          && this.isHybridAzureDomainJoined.equals(that.isHybridAzureDomainJoined())
          && this.netBiosName.equals(that.netBiosName())
          && this.os.equals(that.os())
          && this.privateIpAddress.equals(that.privateIpAddress())
          && this.publicIpAddress.equals(that.publicIpAddress())
          && this.riskScore.equals(that.riskScore());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Worked step: Boolean.TRUE hashes to 1231 and Boolean.FALSE to 1237, so flipping
    // isAzureAadJoined changes the value XORed in at that step and, through the later
    // multiplications, the final hash.
    int h = 1;
    h *= 1000003;
    h ^= fqdn.hashCode();
    h *= 1000003;
    h ^= isAzureAadJoined.hashCode();
    h *= 1000003;
    h ^= isAzureAadRegistered.hashCode();
    h *= 1000003;
    h ^= isHybridAzureDomainJoined.hashCode();
    h *= 1000003;
    h ^= netBiosName.hashCode();
    h *= 1000003;
    h ^= os.hashCode();
    h *= 1000003;
    h ^= privateIpAddress.hashCode();
    h *= 1000003;
    h ^= publicIpAddress.hashCode();
    h *= 1000003;
    h ^= riskScore.hashCode();
    return h;
  }

}
