/*
 * Carries one URL click from an alert as six final fields, set once by
 * UriClickSecurityState.create. Each accessor returns its field as is and names the JSON key
 * Jackson writes it under. Every field, the click time included, may be null when the source
 * record leaves it out.
 */
package org.zennoren.cybanetix.cloud.input.msgraphs.json.alerts;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

/** Immutable value behind UriClickSecurityState. */
final class AutoValue_UriClickSecurityState extends UriClickSecurityState {
  private final String clickAction;
  private final DateTime clickDateTime;
  private final String id;
  private final String sourceId;
  private final String uriDomain;
  private final String verdict;

  /**
   * Five of the six parameters are Strings, so only their position ties each one to its field;
   * keep the order matched to UriClickSecurityState.create.
   */
  AutoValue_UriClickSecurityState(
      @Nullable String clickAction,
      @Nullable DateTime clickDateTime,
      @Nullable String id,
      @Nullable String sourceId,
      @Nullable String uriDomain,
      @Nullable String verdict) {
    this.clickAction = clickAction;
    this.clickDateTime = clickDateTime;
    this.id = id;
    this.sourceId = sourceId;
    this.uriDomain = uriDomain;
    this.verdict = verdict;
  }

  @JsonProperty("clickAction")
  @Nullable
  @Override
  public String clickAction() {
    return clickAction;
  }

  @JsonProperty("clickDateTime")
  @Nullable
  @Override
  public DateTime clickDateTime() {
    return clickDateTime;
  }

  @JsonProperty("id")
  @Nullable
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("sourceId")
  @Nullable
  @Override
  public String sourceId() {
    return sourceId;
  }

  @JsonProperty("uriDomain")
  @Nullable
  @Override
  public String uriDomain() {
    return uriDomain;
  }

  @JsonProperty("verdict")
  @Nullable
  @Override
  public String verdict() {
    return verdict;
  }
}
