/*
 * Wraps one TraceResults read from the JSON key d. A null value fails construction with a
 * NullPointerException, so an instance always holds data.
 */
package org.zennoren.cybanetix.cloud.input.o365exch.json;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_TraceData extends TraceData {

  private final TraceResults data;

  AutoValue_TraceData(
      TraceResults data) {
    if (data == null) {
      throw new NullPointerException("Null data");
    }
    this.data = data;
  }

  @JsonProperty("d")
  @Override
  public TraceResults data() {
    return data;
  }
}
