/*
 * Stores a page of Message results and the optional __next link. A null results list throws, but
 * next may be null.
 */
package org.zennoren.cybanetix.cloud.input.o365exch.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

final class AutoValue_TraceResults extends TraceResults {

  private final List<Message> results;
  private final String next;

  AutoValue_TraceResults(
      List<Message> results,
      @Nullable String next) {
    if (results == null) {
      throw new NullPointerException("Null results");
    }
    this.results = results;
    // next is stored without any check, so null passes through.
    this.next = next;
  }

  @JsonProperty("results")
  @Override
  public List<Message> results() {
    return results;
  }

  @JsonProperty("__next")
  @Nullable
  @Override
  public String next() {
    return next;
  }
}
