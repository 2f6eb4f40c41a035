/*
 * Represents a process from a JSON alert as an immutable AutoValue type that Jackson reads through
 * the create factory and writes through the annotated accessors. It nests a FileHash value and an
 * integrity-level enum, and keeps the process and parent process IDs as primitive longs. The two
 * DateTime fields need a mapper with Joda time support before they can be read.
 */
package org.zennoren.cybanetix.cloud.input.msgraphs.json.alerts;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import org.joda.time.DateTime;

@JsonAutoDetect()
@AutoValue
public abstract class Process {

    @JsonProperty("accountName")
    public abstract String accountName();

    @JsonProperty("commandLine")
    public abstract String commandLine();

    @JsonProperty("createdDateTime")
    public abstract DateTime createdDateTime();

    @JsonProperty("fileHash")
    public abstract FileHash fileHash();

    @JsonProperty("integrityLevel")
    public abstract ProcessIntegrityLevel integrityLevel();

    @JsonProperty("isElevated")
    public abstract Boolean isElevated();

    @JsonProperty("name")
    public abstract String name();

    @JsonProperty("parentProcessCreatedDateTime")
    public abstract DateTime parentProcessCreatedDateTime();

    @JsonProperty("parentProcessId")
    public abstract long parentProcessId();

    @JsonProperty("parentProcessName")
    public abstract String parentProcessName();

    @JsonProperty("path")
    public abstract String path();

    @JsonProperty("processId")
    public abstract long processId();

    @JsonCreator
    public static Process create(
            @JsonProperty("accountName") String accountName,
            @JsonProperty("commandLine") String commandLine,
            @JsonProperty("createdDateTime") DateTime createdDateTime,
            @JsonProperty("fileHash") FileHash fileHash,
            @JsonProperty("integrityLevel") ProcessIntegrityLevel integrityLevel,
            @JsonProperty("isElevated") Boolean isElevated,
            @JsonProperty("name") String name,
            @JsonProperty("parentProcessCreatedDateTime") DateTime parentProcessCreatedDateTime,
            @JsonProperty("parentProcessId") long parentProcessId,
            @JsonProperty("parentProcessName") String parentProcessName,
            @JsonProperty("path") String path,
            @JsonProperty("processId") long processId
    ) {
        // The order matches the accessor declarations, which the generated constructor relies on;
        // several adjacent parameters share a type, so a swap would compile unnoticed.
        return new AutoValue_Process(
                accountName,
                commandLine,
                createdDateTime,
                fileHash,
                integrityLevel,
                isElevated,
                name,
                parentProcessCreatedDateTime,
                parentProcessId,
                parentProcessName,
                path,
                processId
        );
    }

    /**
     * Jackson matches enum constants by name, so JSON values must be these exact lowercase words,
     * for example "system"; any other string fails deserialization under default settings.
     */
    public enum ProcessIntegrityLevel {
        unknown,
        untrusted,
        low,
        medium,
        high,
        system
    }
}
