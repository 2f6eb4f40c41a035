/*
 * Holds an immutable record of one process: account, command line, creation time, file hash,
 * integrity level, elevation flag, name, parent details, path and two numeric ids. Ten of the
 * twelve fields are objects, and the constructor checks each of them for null. The two ids are
 * primitive longs and need no check. equals and hashCode cover all twelve fields in declaration
 * order: objects are compared with equals and the longs with ==.
 */
package org.zennoren.cybanetix.cloud.input.msgraphs.json.alerts;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTime;

final class AutoValue_Process extends Process {
  private final String accountName;
  private final String commandLine;
  private final DateTime createdDateTime;
  private final FileHash fileHash;
  private final Process.ProcessIntegrityLevel integrityLevel;
  private final Boolean isElevated;
  private final String name;
  private final DateTime parentProcessCreatedDateTime;
  /**
   * Primitive long, so it is never null; equals compares it with ==, and hashCode folds its two
   * 32-bit halves.
   */
  private final long parentProcessId;
  private final String parentProcessName;
  private final String path;
  private final long processId;

  AutoValue_Process(
      String accountName,
      String commandLine,
      DateTime createdDateTime,
      FileHash fileHash,
      Process.ProcessIntegrityLevel integrityLevel,
      Boolean isElevated,
      String name,
      DateTime parentProcessCreatedDateTime,
      long parentProcessId,
      String parentProcessName,
      String path,
      long processId) {
    // Checks run in parameter order, so the exception names the first null argument, e.g. "Null
    // accountName" before any later one.
    if (accountName == null) {
      throw new NullPointerException("Null accountName");
    }
    this.accountName = accountName;
    if (commandLine == null) {
      throw new NullPointerException("Null commandLine");
    }
    this.commandLine = commandLine;
    if (createdDateTime == null) {
      throw new NullPointerException("Null createdDateTime");
    }
    this.createdDateTime = createdDateTime;
    if (fileHash == null) {
      throw new NullPointerException("Null fileHash");
    }
    this.fileHash = fileHash;
    if (integrityLevel == null) {
      throw new NullPointerException("Null integrityLevel");
    }
    this.integrityLevel = integrityLevel;
    if (isElevated == null) {
      throw new NullPointerException("Null isElevated");
    }
    this.isElevated = isElevated;
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    if (parentProcessCreatedDateTime == null) {
      throw new NullPointerException("Null parentProcessCreatedDateTime");
    }
    this.parentProcessCreatedDateTime = parentProcessCreatedDateTime;
    // No null check here because parentProcessId is a primitive; the same holds for processId at
    // the end.
    this.parentProcessId = parentProcessId;
    if (parentProcessName == null) {
      throw new NullPointerException("Null parentProcessName");
    }
    this.parentProcessName = parentProcessName;
    if (path == null) {
      throw new NullPointerException("Null path");
    }
    this.path = path;
    this.processId = processId;
  }

  @JsonProperty("accountName")
  @Override
  public String accountName() {
    return accountName;
  }

  @JsonProperty("commandLine")
  @Override
  public String commandLine() {
    return commandLine;
  }

  @JsonProperty("createdDateTime")
  @Override
  public DateTime createdDateTime() {
    return createdDateTime;
  }

  @JsonProperty("fileHash")
  @Override
  public FileHash fileHash() {
    return fileHash;
  }

  @JsonProperty("integrityLevel")
  @Override
  public Process.ProcessIntegrityLevel integrityLevel() {
    return integrityLevel;
  }

  @JsonProperty("isElevated")
  @Override
  public Boolean isElevated() {
    return isElevated;
  }

  @JsonProperty("name")
  @Override
  public String name() {
    return name;
  }

  @JsonProperty("parentProcessCreatedDateTime")
  @Override
  public DateTime parentProcessCreatedDateTime() {
    return parentProcessCreatedDateTime;
  }

  @JsonProperty("parentProcessId")
  @Override
  public long parentProcessId() {
    return parentProcessId;
  }

  @JsonProperty("parentProcessName")
  @Override
  public String parentProcessName() {
    return parentProcessName;
  }

  @JsonProperty("path")
  @Override
  public String path() {
    return path;
  }

  @JsonProperty("processId")
  @Override
  public long processId() {
    return processId;
  }

  @Override
  public String toString() {
    return "Process{"
         + "accountName=" + accountName + ", "
         + "commandLine=" + commandLine + ", "
         + "createdDateTime=" + createdDateTime + ", "
         + "fileHash=" + fileHash + ", "
         + "integrityLevel=" + integrityLevel + ", "
         + "isElevated=" + isElevated + ", "
         + "name=" + name + ", "
         + "parentProcessCreatedDateTime=" + parentProcessCreatedDateTime + ", "
         + "parentProcessId=" + parentProcessId + ", "
         + "parentProcessName=" + parentProcessName + ", "
         + "path=" + path + ", "
         + "processId=" + processId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Process) {
      Process that = (Process) o;
      // The DateTime fields use Joda's equals, which compares both the instant and the chronology,
      // so the same moment in two time zones counts as different.
      return this.accountName.equals(that.accountName())
          && this.commandLine.equals(that.commandLine())
          && this.createdDateTime.equals(that.createdDateTime())
          && this.fileHash.equals(that.fileHash())
          && this.integrityLevel.equals(that.integrityLevel())
          && this.isElevated.equals(that.isElevated())
          && this.name.equals(that.name())
          && this.parentProcessCreatedDateTime.equals(that.parentProcessCreatedDateTime())
          && this.parentProcessId == that.parentProcessId()
          && this.parentProcessName.equals(that.parentProcessName())
          && this.path.equals(that.path())
          && this.processId == that.processId();
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= accountName.hashCode();
    h *= 1000003;
    h ^= commandLine.hashCode();
    h *= 1000003;
    // Joda's DateTime hash also mixes in the chronology as well as the instant, which matches its
    // equals.
    h ^= createdDateTime.hashCode();
    h *= 1000003;
    h ^= fileHash.hashCode();
    h *= 1000003;
    // An enum's hashCode is identity-based, so the result of this hashCode is not stable across
    // JVM runs and only fits in-memory use.
    h ^= integrityLevel.hashCode();
    h *= 1000003;
    h ^= isElevated.hashCode();
    h *= 1000003;
    h ^= name.hashCode();
    h *= 1000003;
    h ^= parentProcessCreatedDateTime.hashCode();
    h *= 1000003;
    // Folds the 64-bit id into 32 bits by XORing its high half into its low half. For example,
    // 4660 has a zero high half and stays 4660, while -1 has all 64 bits set, so the halves cancel
    // and it hashes to 0.
    h ^= (int) ((parentProcessId >>> 32) ^ parentProcessId);
    h *= 1000003;
    h ^= parentProcessName.hashCode();
    h *= 1000003;
    h ^= path.hashCode();
    h *= 1000003;
    h ^= (int) ((processId >>> 32) ^ processId);
    return h;
  }

}
