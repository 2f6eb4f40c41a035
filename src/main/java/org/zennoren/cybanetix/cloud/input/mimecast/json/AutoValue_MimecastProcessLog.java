/*
 * Holds one immutable process log record read from JSON, with fifteen final fields set once in the
 * constructor. The constructor rejects null for the five required values and accepts null for the
 * rest. Each accessor returns its field and carries the JSON name used when the record is written
 * back out. The string form, equality and hashing all cover the same fifteen fields in declaration
 * order, so a change to the field list has to be mirrored in the constructor, all three of those
 * methods and the abstract accessors.
 */
package org.zennoren.cybanetix.cloud.input.mimecast.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

final class AutoValue_MimecastProcessLog extends MimecastProcessLog {

  /**
   * The nullable fields are acc, AttSize, AttNames, Hld, the five IP flags and MsgId. The other
   * five are never null once the constructor returns, which is what lets equals and hashCode call
   * methods on them without a null check.
   */
  private final String acc;
  private final String aCode;
  private final String Act;
  private final Integer attCnt;
  private final Integer AttSize;
  private final List<String> AttNames;
  private final String datetime;
  private final String Hld;
  private final Boolean IPInternalName;
  private final Boolean IPNewDomain;
  private final Boolean IPReplyMismatch;
  private final Boolean IPSimilarDomain;
  private final Boolean IPThreadDict;
  private final String MsgId;
  private final Integer MsgSize;

  /**
   * Parameters arrive in the same order as create passes them. A null in any required value throws
   * NullPointerException with a message such as "Null aCode", so JSON input missing one of those
   * properties fails to deserialize instead of yielding a partial record.
   */
  AutoValue_MimecastProcessLog(
      @Nullable String acc,
      String aCode,
      String Act,
      Integer attCnt,
      @Nullable Integer AttSize,
      @Nullable List<String> AttNames,
      String datetime,
      @Nullable String Hld,
      @Nullable Boolean IPInternalName,
      @Nullable Boolean IPNewDomain,
      @Nullable Boolean IPReplyMismatch,
      @Nullable Boolean IPSimilarDomain,
      @Nullable Boolean IPThreadDict,
      @Nullable String MsgId,
      Integer MsgSize) {
    this.acc = acc;
    if (aCode == null) {
      throw new NullPointerException("Null aCode");
    }
    this.aCode = aCode;
    if (Act == null) {
      throw new NullPointerException("Null Act");
    }
    this.Act = Act;
    if (attCnt == null) {
      throw new NullPointerException("Null attCnt");
    }
    this.attCnt = attCnt;
    this.AttSize = AttSize;
    // The list reference is stored as passed, so a later change to that list shows up in AttNames,
    // equals and hashCode.
    this.AttNames = AttNames;
    if (datetime == null) {
      throw new NullPointerException("Null datetime");
    }
    this.datetime = datetime;
    this.Hld = Hld;
    this.IPInternalName = IPInternalName;
    this.IPNewDomain = IPNewDomain;
    this.IPReplyMismatch = IPReplyMismatch;
    this.IPSimilarDomain = IPSimilarDomain;
    this.IPThreadDict = IPThreadDict;
    this.MsgId = MsgId;
    if (MsgSize == null) {
      throw new NullPointerException("Null MsgSize");
    }
    this.MsgSize = MsgSize;
  }

  @JsonProperty(value = "acc")
  @Nullable
  @Override
  public String acc() {
    return acc;
  }

  @JsonProperty(value = "aCode")
  @Override
  public String aCode() {
    return aCode;
  }

  @JsonProperty(value = "Act")
  @Override
  public String Act() {
    return Act;
  }

  /**
   * The JSON name is AttCnt with a capital A, while the accessor and field are attCnt; this
   * annotation and the one on the abstract accessor both use AttCnt.
   */
  @JsonProperty(value = "AttCnt")
  @Override
  public Integer attCnt() {
    return attCnt;
  }

  @JsonProperty(value = "AttSize")
  @Nullable
  @Override
  public Integer AttSize() {
    return AttSize;
  }

  @JsonProperty(value = "AttNames")
  @Nullable
  @Override
  public List<String> AttNames() {
    return AttNames;
  }

  @JsonProperty(value = "datetime")
  @Override
  public String datetime() {
    return datetime;
  }

  @JsonProperty(value = "Hld")
  @Nullable
  @Override
  public String Hld() {
    return Hld;
  }

  @JsonProperty(value = "IPInternalName")
  @Nullable
  @Override
  public Boolean IPInternalName() {
    return IPInternalName;
  }

  @JsonProperty(value = "IPNewDomain")
  @Nullable
  @Override
  public Boolean IPNewDomain() {
    return IPNewDomain;
  }

  @JsonProperty(value = "IPReplyMismatch")
  @Nullable
  @Override
  public Boolean IPReplyMismatch() {
    return IPReplyMismatch;
  }

  @JsonProperty(value = "IPSimilarDomain")
  @Nullable
  @Override
  public Boolean IPSimilarDomain() {
    return IPSimilarDomain;
  }

  @JsonProperty(value = "IPThreadDict")
  @Nullable
  @Override
  public Boolean IPThreadDict() {
    return IPThreadDict;
  }

  @JsonProperty(value = "MsgId")
  @Nullable
  @Override
  public String MsgId() {
    return MsgId;
  }

  @JsonProperty(value = "MsgSize")
  @Override
  public Integer MsgSize() {
    return MsgSize;
  }

  /**
   * Uses the Java field names, so attCnt appears here rather than the JSON name AttCnt, and null
   * values print as null.
   */
  @Override
  public String toString() {
    return "MimecastProcessLog{"
        + "acc=" + acc + ", "
        + "aCode=" + aCode + ", "
        + "Act=" + Act + ", "
        + "attCnt=" + attCnt + ", "
        + "AttSize=" + AttSize + ", "
        + "AttNames=" + AttNames + ", "
        + "datetime=" + datetime + ", "
        + "Hld=" + Hld + ", "
        + "IPInternalName=" + IPInternalName + ", "
        + "IPNewDomain=" + IPNewDomain + ", "
        + "IPReplyMismatch=" + IPReplyMismatch + ", "
        + "IPSimilarDomain=" + IPSimilarDomain + ", "
        + "IPThreadDict=" + IPThreadDict + ", "
        + "MsgId=" + MsgId + ", "
        + "MsgSize=" + MsgSize
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any MimecastProcessLog, not just this class, and reads the other side through its
    // accessors.
    if (o instanceof MimecastProcessLog) {
      MimecastProcessLog that = (MimecastProcessLog) o;
      // Nullable fields are compared null-safely, with two nulls counting as equal. Required
      // fields call equals directly because the constructor keeps them non-null on this side.
      return ((this.acc == null) ? (that.acc() == null) : this.acc.equals(that.acc()))
          && (this.aCode.equals(that.aCode()))
          && (this.Act.equals(that.Act()))
          && (this.attCnt.equals(that.attCnt()))
          && ((this.AttSize == null) ? (that.AttSize() == null) : this.AttSize.equals(that.AttSize()))
          && ((this.AttNames == null) ? (that.AttNames() == null) : this.AttNames.equals(that.AttNames()))
          && (this.datetime.equals(that.datetime()))
          && ((this.Hld == null) ? (that.Hld() == null) : this.Hld.equals(that.Hld()))
          && ((this.IPInternalName == null) ? (that.IPInternalName() == null) : this.IPInternalName.equals(that.IPInternalName()))
          && ((this.IPNewDomain == null) ? (that.IPNewDomain() == null) : this.IPNewDomain.equals(that.IPNewDomain()))
          && ((this.IPReplyMismatch == null) ? (that.IPReplyMismatch() == null) : this.IPReplyMismatch.equals(that.IPReplyMismatch()))
          && ((this.IPSimilarDomain == null) ? (that.IPSimilarDomain() == null) : this.IPSimilarDomain.equals(that.IPSimilarDomain()))
          && ((this.IPThreadDict == null) ? (that.IPThreadDict() == null) : this.IPThreadDict.equals(that.IPThreadDict()))
          && ((this.MsgId == null) ? (that.MsgId() == null) : this.MsgId.equals(that.MsgId()))
          && (this.MsgSize.equals(that.MsgSize()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the fields in declaration order: multiply by 1000003, then XOR in the field's hash,
    // using 0 for a null field. For example, with acc null the first two steps give 1 * 1000003 =
    // 1000003 and 1000003 ^ 0 = 1000003 before aCode's hash is mixed in. Int overflow just wraps
    // around. Using the same fields as equals keeps equal records hashing alike.
    int h = 1;
    h *= 1000003;
    h ^= (acc == null) ? 0 : acc.hashCode();
    h *= 1000003;
    h ^= aCode.hashCode();
    h *= 1000003;
    h ^= Act.hashCode();
    h *= 1000003;
    h ^= attCnt.hashCode();
    h *= 1000003;
    h ^= (AttSize == null) ? 0 : AttSize.hashCode();
    h *= 1000003;
    h ^= (AttNames == null) ? 0 : AttNames.hashCode();
    h *= 1000003;
    h ^= datetime.hashCode();
    h *= 1000003;
    h ^= (Hld == null) ? 0 : Hld.hashCode();
    h *= 1000003;
    h ^= (IPInternalName == null) ? 0 : IPInternalName.hashCode();
    h *= 1000003;
    h ^= (IPNewDomain == null) ? 0 : IPNewDomain.hashCode();
    h *= 1000003;
    h ^= (IPReplyMismatch == null) ? 0 : IPReplyMismatch.hashCode();
    h *= 1000003;
    h ^= (IPSimilarDomain == null) ? 0 : IPSimilarDomain.hashCode();
    h *= 1000003;
    h ^= (IPThreadDict == null) ? 0 : IPThreadDict.hashCode();
    h *= 1000003;
    h ^= (MsgId == null) ? 0 : MsgId.hashCode();
    h *= 1000003;
    h ^= MsgSize.hashCode();
    return h;
  }

}
