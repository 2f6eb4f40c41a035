/*
 * Implements Message.Metadata with three required strings. Building one with a null id, uri or
 * type fails at once with a NullPointerException that names the field.
 */
package org.zennoren.cybanetix.cloud.input.o365exch.json;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_Message_Metadata extends Message.Metadata {

  private final String id;
  private final String uri;
  private final String type;

  AutoValue_Message_Metadata(
      String id,
      String uri,
      String type) {
    // Each check runs before its field is set, and id is tested first, so an object with all three
    // null reports only "Null id".
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (uri == null) {
      throw new NullPointerException("Null uri");
    }
    this.uri = uri;
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
  }

  @JsonProperty("id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("uri")
  @Override
  public String uri() {
    return uri;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }
}
