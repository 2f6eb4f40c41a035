/*
 * Holds the two strings of a SecurityResource unchanged; the accessors carry the JSON names so
 * Jackson writes an instance under the keys it was read from.
 */
package org.zennoren.cybanetix.cloud.input.msgraphs.json.alerts;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

/** Immutable value behind SecurityResource. */
final class AutoValue_SecurityResource extends SecurityResource {
  private final String resource;
  private final String resourceType;

  /**
   * Either argument may be null; nothing checks it.
   */
  AutoValue_SecurityResource(
      @Nullable String resource,
      @Nullable String resourceType) {
    this.resource = resource;
    this.resourceType = resourceType;
  }

  @JsonProperty("resource")
  @Nullable
  @Override
  public String resource() {
    return resource;
  }

  @JsonProperty("resourceType")
  @Nullable
  @Override
  public String resourceType() {
    return resourceType;
  }
}
