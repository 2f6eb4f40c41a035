/*
 * Declares the abstract file security state read from and written to JSON, with a file hash, name,
 * path and risk score. The static create factory is the Jackson entry point and builds the
 * immutable AutoValue_FileSecurityState.
 */
package org.zennoren.cybanetix.cloud.input.msgraphs.json.alerts;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

@JsonAutoDetect
@AutoValue
public abstract class FileSecurityState {
    @JsonProperty("fileHash")
    public abstract FileHash fileHash();

    @JsonProperty("name")
    public abstract String name();

    /**
     * security State path in local computer
     */
    @JsonProperty("path")
    public abstract String path();

    /**
     * security State risk score
     */
    @JsonProperty("riskScore")
    public abstract String riskScore();

    @JsonCreator
    public static FileSecurityState create(
            @JsonProperty("fileHash") FileHash fileHash,
            @JsonProperty("name") String name,
            @JsonProperty("path") String path,
            @JsonProperty("riskScore") String riskScore) {
        // A null for any of the four arguments makes construction throw NullPointerException.
        return new AutoValue_FileSecurityState(fileHash, name, path, riskScore);
    }
}
