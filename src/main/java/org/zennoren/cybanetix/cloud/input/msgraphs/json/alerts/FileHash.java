/*
 * Maps a JSON object with hashType and hashValue to an immutable value. Jackson calls create with
 * the two properties, and create builds the AutoValue_FileHash instance.
 */
package org.zennoren.cybanetix.cloud.input.msgraphs.json.alerts;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

/** Hash of a file in an alert (Graph fileHash). */
@JsonAutoDetect
@AutoValue
public abstract class FileHash {
    @JsonProperty("hashType") @Nullable public abstract String hashType();
    @JsonProperty("hashValue") @Nullable public abstract String hashValue();

    /**
     * A property missing from the input arrives here as null, and nothing rejects it.
     */
    @JsonCreator
    public static FileHash create(
            @JsonProperty("hashType") @Nullable String hashType,
            @JsonProperty("hashValue") @Nullable String hashValue) {
        return new AutoValue_FileHash(hashType, hashValue);
    }
}
