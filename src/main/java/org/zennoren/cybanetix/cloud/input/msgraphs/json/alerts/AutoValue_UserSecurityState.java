/*
 * Holds an immutable record of one user's security state with fourteen fields. Only accountName,
 * domainName, emailRole and userPrincipalName are required; the other ten are marked @Nullable and
 * may be absent. The constructor throws for a null required field and stores the optional fields
 * as given. toString, equals and hashCode treat a null optional field as a value of its own, so
 * two records match only when the same optional fields are missing and the rest are equal.
 */
package org.zennoren.cybanetix.cloud.input.msgraphs.json.alerts;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

final class AutoValue_UserSecurityState extends UserSecurityState {
  private final String aadUserId;
  private final String accountName;
  private final String domainName;
  private final UserSecurityState.EmailRole emailRole;
  private final Boolean isVpn;
  private final DateTime logonDateTime;
  private final String logonId;
  private final String logonIp;
  private final String logonLocation;
  private final UserSecurityState.LogonType logonType;
  private final String onPremisesSecurityIdentifier;
  private final String riskScore;
  private final UserSecurityState.UserAccountSecurityType userAccountType;
  private final String userPrincipalName;

  /**
   * Required and optional parameters are interleaved in field order, so callers must pass them
   * positionally in exactly this order; swapping two Strings such as logonId and logonIp would
   * compile but store the wrong values.
   */
  AutoValue_UserSecurityState(
      @Nullable String aadUserId,
      String accountName,
      String domainName,
      UserSecurityState.EmailRole emailRole,
      @Nullable Boolean isVpn,
      @Nullable DateTime logonDateTime,
      @Nullable String logonId,
      @Nullable String logonIp,
      @Nullable String logonLocation,
      @Nullable UserSecurityState.LogonType logonType,
      @Nullable String onPremisesSecurityIdentifier,
      @Nullable String riskScore,
      @Nullable UserSecurityState.UserAccountSecurityType userAccountType,
      String userPrincipalName) {
    // aadUserId is optional and is stored without a check, even when null.
    this.aadUserId = aadUserId;
    if (accountName == null) {
      throw new NullPointerException("Null accountName");
    }
    this.accountName = accountName;
    if (domainName == null) {
      throw new NullPointerException("Null domainName");
    }
    this.domainName = domainName;
    // emailRole is a required enum, unlike the later logonType and userAccountType enums, which
    // may be null.
    if (emailRole == null) {
      throw new NullPointerException("Null emailRole");
    }
    this.emailRole = emailRole;
    // The nine optional fields from isVpn through userAccountType keep null as given; nothing
    // substitutes a default.
    this.isVpn = isVpn;
    this.logonDateTime = logonDateTime;
    this.logonId = logonId;
    this.logonIp = logonIp;
    this.logonLocation = logonLocation;
    this.logonType = logonType;
    this.onPremisesSecurityIdentifier = onPremisesSecurityIdentifier;
    this.riskScore = riskScore;
    this.userAccountType = userAccountType;
    // userPrincipalName is checked last, so a null here is reported only if all earlier required
    // fields were present.
    if (userPrincipalName == null) {
      throw new NullPointerException("Null userPrincipalName");
    }
    this.userPrincipalName = userPrincipalName;
  }

  @JsonProperty("aadUserId")
  @Override
  @Nullable
  public String aadUserId() {
    return aadUserId;
  }

  @JsonProperty("accountName")
  @Override
  public String accountName() {
    return accountName;
  }

  @JsonProperty("domainName")
  @Override
  public String domainName() {
    return domainName;
  }

  @JsonProperty("emailRole")
  @Override
  public UserSecurityState.EmailRole emailRole() {
    return emailRole;
  }

  @JsonProperty("isVpn")
  @Override
  @Nullable
  public Boolean isVpn() {
    return isVpn;
  }

  @JsonProperty("logonDateTime")
  @Override
  @Nullable
  public DateTime logonDateTime() {
    return logonDateTime;
  }

  @JsonProperty("logonId")
  @Override
  @Nullable
  public String logonId() {
    return logonId;
  }

  @JsonProperty("logonIp")
  @Override
  @Nullable
  public String logonIp() {
    return logonIp;
  }

  @JsonProperty("logonLocation")
  @Override
  @Nullable
  public String logonLocation() {
    return logonLocation;
  }

  @JsonProperty("logonType")
  @Override
  @Nullable
  public UserSecurityState.LogonType logonType() {
    return logonType;
  }

  @JsonProperty("onPremisesSecurityIdentifier")
  @Override
  @Nullable
  public String onPremisesSecurityIdentifier() {
    return onPremisesSecurityIdentifier;
  }

  @JsonProperty("riskScore")
  @Override
  @Nullable
  public String riskScore() {
    return riskScore;
  }

  @JsonProperty("userAccountType")
  @Override
  @Nullable
  public UserSecurityState.UserAccountSecurityType userAccountType() {
    return userAccountType;
  }

  @JsonProperty("userPrincipalName")
  @Override
  public String userPrincipalName() {
    return userPrincipalName;
  }

  @Override
  public String toString() {
    // Optional fields that are null print as the text null, so the output always lists all
    // fourteen names.
    return "UserSecurityState{"
         + "aadUserId=" + aadUserId + ", "
         + "accountName=" + accountName + ", "
         + "domainName=" + domainName + ", "
         + "emailRole=" + emailRole + ", "
         + "isVpn=" + isVpn + ", "
         + "logonDateTime=" + logonDateTime + ", "
         + "logonId=" + logonId + ", "
         + "logonIp=" + logonIp + ", "
         + "logonLocation=" + logonLocation + ", "
         + "logonType=" + logonType + ", "
         + "onPremisesSecurityIdentifier=" + onPremisesSecurityIdentifier + ", "
         + "riskScore=" + riskScore + ", "
         + "userAccountType=" + userAccountType + ", "
         + "userPrincipalName=" + userPrincipalName
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof UserSecurityState) {
      UserSecurityState that = (UserSecurityState) o;
      // Each optional field uses (a == null) ? (b == null) : a.equals(b), so null matches only
      // null and equals is never called on a null receiver. Required fields skip this because the
      // constructor forbids null. Joda's DateTime equality also compares the chronology, so the
      // same logon instant in two zones does not match.
      return ((this.aadUserId == null) ? (that.aadUserId() == null) : this.aadUserId.equals(that.aadUserId()))
          && this.accountName.equals(that.accountName())
          && this.domainName.equals(that.domainName())
          && this.emailRole.equals(that.emailRole())
          && ((this.isVpn == null) ? (that.isVpn() == null) : this.isVpn.equals(that.isVpn()))
          && ((this.logonDateTime == null) ? (that.logonDateTime() == null) : this.logonDateTime.equals(that.logonDateTime()))
          && ((this.logonId == null) ? (that.logonId() == null) : this.logonId.equals(that.logonId()))
          && ((this.logonIp == null) ? (that.logonIp() == null) : this.logonIp.equals(that.logonIp()))
          && ((this.logonLocation == null) ? (that.logonLocation() == null) : this.logonLocation.equals(that.logonLocation()))
          && ((this.logonType == null) ? (that.logonType() == null) : this.logonType.equals(that.logonType()))
          && ((this.onPremisesSecurityIdentifier == null) ? (that.onPremisesSecurityIdentifier() == null) : this.onPremisesSecurityIdentifier.equals(that.onPremisesSecurityIdentifier()))
          && ((this.riskScore == null) ? (that.riskScore() == null) : this.riskScore.equals(that.riskScore()))
          && ((this.userAccountType == null) ? (that.userAccountType() == null) : this.userAccountType.equals(that.userAccountType()))
          && this.userPrincipalName.equals(that.userPrincipalName());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // A null optional field contributes 0 to the XOR, which keeps hashCode consistent with equals.
    // For example, with aadUserId null the first step gives h = 1 * 1000003 ^ 0 = 1000003.
    int h = 1;
    h *= 1000003;
    h ^= (aadUserId == null) ? 0 : this.aadUserId.hashCode();
    h *= 1000003;
    h ^= accountName.hashCode();
    h *= 1000003;
    h ^= domainName.hashCode();
    h *= 1000003;
    // emailRole, logonType and userAccountType are enums with identity-based hashes, so hashCode
    // values differ between JVM runs.
    h ^= emailRole.hashCode();
    h *= 1000003;
    h ^= (isVpn == null) ? 0 : this.isVpn.hashCode();
    h *= 1000003;
    h ^= (logonDateTime == null) ? 0 : this.logonDateTime.hashCode();
    h *= 1000003;
    h ^= (logonId == null) ? 0 : this.logonId.hashCode();
    h *= 1000003;
    h ^= (logonIp == null) ? 0 : this.logonIp.hashCode();
    h *= 1000003;
    h ^= (logonLocation == null) ? 0 : this.logonLocation.hashCode();
    h *= 1000003;
    h ^= (logonType == null) ? 0 : this.logonType.hashCode();
    h *= 1000003;
    h ^= (onPremisesSecurityIdentifier == null) ? 0 : this.onPremisesSecurityIdentifier.hashCode();
    h *= 1000003;
    h ^= (riskScore == null) ? 0 : this.riskScore.hashCode();
    h *= 1000003;
    h ^= (userAccountType == null) ? 0 : this.userAccountType.hashCode();
    h *= 1000003;
    h ^= userPrincipalName.hashCode();
    return h;
  }

}
