/*
 * Holds one immutable file security state with a file hash, name, path and risk score, all
 * required; FileSecurityState.create returns it. The constructor rejects any null, so the
 * accessors, toString, equals and hashCode use the fields without null checks. Equality and
 * hashing both cover all four fields in the same order.
 */
package org.zennoren.cybanetix.cloud.input.msgraphs.json.alerts;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_FileSecurityState extends FileSecurityState {
  private final FileHash fileHash;
  private final String name;
  private final String path;
  private final String riskScore;

  AutoValue_FileSecurityState(
      FileHash fileHash,
      String name,
      String path,
      String riskScore) {
    // Checks run in parameter order, so if both name and path are null the exception names only
    // name.
    if (fileHash == null) {
      throw new NullPointerException("Null fileHash");
    }
    this.fileHash = fileHash;
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    if (path == null) {
      throw new NullPointerException("Null path");
    }
    this.path = path;
    if (riskScore == null) {
      throw new NullPointerException("Null riskScore");
    }
    this.riskScore = riskScore;
  }

  @JsonProperty("fileHash")
  @Override
  public FileHash fileHash() {
    return fileHash;
  }

  @JsonProperty("name")
  @Override
  public String name() {
    return name;
  }

  @JsonProperty("path")
  @Override
  public String path() {
    return path;
  }

  @JsonProperty("riskScore")
  @Override
  public String riskScore() {
    return riskScore;
  }

  @Override
  public String toString() {
    return "FileSecurityState{"
         + "fileHash=" + fileHash + ", "
         + "name=" + name + ", "
         + "path=" + path + ", "
         + "riskScore=" + riskScore
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the other object's accessors, so any FileSecurityState can match, and a
    // null argument fails instanceof and returns false.
    if (o instanceof FileSecurityState) {
      FileSecurityState that = (FileSecurityState) o;
      return this.fileHash.equals(that.fileHash())
          && this.name.equals(that.name())
          && this.path.equals(that.path())
          && this.riskScore.equals(that.riskScore());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field multiplies by 1000003 and XORs in the field's hash, so
    // after the first step h is 1000003 ^ fileHash.hashCode().
    int h = 1;
    h *= 1000003;
    h ^= fileHash.hashCode();
    h *= 1000003;
    h ^= name.hashCode();
    h *= 1000003;
    h ^= path.hashCode();
    h *= 1000003;
    h ^= riskScore.hashCode();
    return h;
  }

}
