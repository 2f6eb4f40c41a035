/*
 * Holds an immutable triple of strings for a cloud app security state (destination service IP,
 * service name and risk score), rejects nulls when it is built, and exposes each value through a
 * getter that Jackson writes under the same JSON property name.
 */
package org.zennoren.cybanetix.cloud.input.msgraphs.json.alerts;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_CloudAppSecurityState extends CloudAppSecurityState {

  private final String destinationServiceIp;
  private final String destinationServiceName;
  private final String riskScore;

  AutoValue_CloudAppSecurityState(
      String destinationServiceIp,
      String destinationServiceName,
      String riskScore) {
    // Each argument is null-checked before it is stored, so equals and hashCode below can
    // dereference the fields without guarding.
    if (destinationServiceIp == null)
      throw new NullPointerException("Null destinationServiceIp");
    this.destinationServiceIp = destinationServiceIp;
    if (destinationServiceName == null)
      throw new NullPointerException("Null destinationServiceName");
    this.destinationServiceName = destinationServiceName;
    if (riskScore == null)
      throw new NullPointerException("Null riskScore");
    this.riskScore = riskScore;
  }

  @Override
  @JsonProperty("destinationServiceIp")
  public String destinationServiceIp() {
    return destinationServiceIp;
  }

  @Override
  @JsonProperty("destinationServiceName")
  public String destinationServiceName() {
    return destinationServiceName;
  }

  @Override
  @JsonProperty("riskScore")
  public String riskScore() {
    return riskScore;
  }

  @Override
  public String toString() {
    return "CloudAppSecurityState{"
        + "destinationServiceIp=" + destinationServiceIp + ", "
        + "destinationServiceName=" + destinationServiceName + ", "
        + "riskScore=" + riskScore
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any CloudAppSecurityState through its getters, not only this class, so
    // another subclass holding the same three values counts as equal.
    if (o instanceof CloudAppSecurityState) {
      CloudAppSecurityState that = (CloudAppSecurityState) o;
      return this.destinationServiceIp.equals(that.destinationServiceIp())
          && this.destinationServiceName.equals(that.destinationServiceName())
          && this.riskScore.equals(that.riskScore());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field in order multiplies by 1000003 and XORs in that field's
    // hash; int overflow simply wraps, and reordering the steps changes the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.destinationServiceIp.hashCode();
    h$ *= 1000003;
    h$ ^= this.destinationServiceName.hashCode();
    h$ *= 1000003;
    h$ ^= this.riskScore.hashCode();
    return h$;
  }

}
