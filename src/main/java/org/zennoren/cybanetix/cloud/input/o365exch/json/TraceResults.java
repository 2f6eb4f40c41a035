/*
 * Jackson builds a page by calling create with the results array and the __next property, and
 * create returns an AutoValue_TraceResults.
 */
package org.zennoren.cybanetix.cloud.input.o365exch.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

/**
 * One page of message trace results, with the link to the next page.
 */
@JsonAutoDetect
@AutoValue
public abstract class TraceResults {

    @JsonProperty("results")
    public abstract List<Message> results();

    /**
     * This is null when the input has no __next key. The results list, by contrast, must be
     * present, or create throws a NullPointerException.
     */
    @Nullable
    @JsonProperty("__next")
    public abstract String next();

    @JsonCreator
    public static TraceResults create(@JsonProperty("results") List<Message> results,
                                      @JsonProperty("__next") @Nullable String next) {
        return new AutoValue_TraceResults(results, next);
    }
}
