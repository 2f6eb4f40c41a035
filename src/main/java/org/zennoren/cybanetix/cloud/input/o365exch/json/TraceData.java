/*
 * Wraps the top-level JSON object whose single key "d" holds the trace results, read through
 * create and exposed as data().
 */
package org.zennoren.cybanetix.cloud.input.o365exch.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

@JsonAutoDetect
@AutoValue
public abstract class TraceData {
    @JsonProperty("d")
    public abstract TraceResults data();

    @JsonCreator
    public static TraceData create(@JsonProperty("d") final TraceResults data) {
        return new AutoValue_TraceData(data);
    }
}
