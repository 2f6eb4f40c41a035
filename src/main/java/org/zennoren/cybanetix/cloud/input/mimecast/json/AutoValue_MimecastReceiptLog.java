/*
 * Holds one receipt log entry in immutable fields and rejects null for the six required ones at
 * construction. MimecastReceiptLog.create passes its arguments straight into the constructor. The
 * accessors return the stored values under the same JSON names as the abstract methods they
 * override. equals, hashCode and toString each walk all 22 fields in declaration order, so a field
 * added to the constructor must also be added to all three.
 */
package org.zennoren.cybanetix.cloud.input.mimecast.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

/**
 * Immutable value for one receipt log entry. Once built, acc, aCode, Act, datetime, Rcpt and
 * Sender are never null. Every other field may be null.
 */
final class AutoValue_MimecastReceiptLog extends MimecastReceiptLog {

  /**
   * Required fields like this one are final and checked once in the constructor, so every later
   * method can dereference them directly without a null test.
   */
  private final String acc;

  private final String aCode;

  private final String Act;

  private final @Nullable String Cphr;

  private final String datetime;

  private final @Nullable String Dir;

  private final @Nullable String Error;

  private final @Nullable String IP;

  private final @Nullable String MsgId;

  private final String Rcpt;

  private final @Nullable String headerFrom;

  /**
   * Boxed so a missing number stays null; equals compares it with Integer.equals rather than ==,
   * so two equal values outside the small Integer cache still match.
   */
  private final @Nullable Integer RejCode;

  private final @Nullable String RejInfo;

  private final @Nullable String RejType;

  private final String Sender;

  private final @Nullable String SpamInfo;

  private final @Nullable Integer SpamLimit;

  private final @Nullable Integer SpamScore;

  private final @Nullable String Subject;

  private final @Nullable String TlsVer;

  private final @Nullable String UseTls;

  private final @Nullable String Virus;

  /**
   * Parameters must stay in the order MimecastReceiptLog.create passes them. Most neighbours share
   * the type String, so a swap would still compile and would silently mix up fields.
   */
  AutoValue_MimecastReceiptLog(
      String acc,
      String aCode,
      String Act,
      @Nullable String Cphr,
      String datetime,
      @Nullable String Dir,
      @Nullable String Error,
      @Nullable String IP,
      @Nullable String MsgId,
      String Rcpt,
      @Nullable String headerFrom,
      @Nullable Integer RejCode,
      @Nullable String RejInfo,
      @Nullable String RejType,
      String Sender,
      @Nullable String SpamInfo,
      @Nullable Integer SpamLimit,
      @Nullable Integer SpamScore,
      @Nullable String Subject,
      @Nullable String TlsVer,
      @Nullable String UseTls,
      @Nullable String Virus) {
    // Required fields are checked in parameter order. When several are null, the message names
    // only the first one, e.g. "Null acc" even if Sender is also null.
    if (acc == null) {
      // A JSON entry without this key reaches here as null through create, and the thrown
      // exception makes Jackson fail reading that entry, so no half-filled object is built.
      throw new NullPointerException("Null acc");
    }
    this.acc = acc;
    if (aCode == null) {
      throw new NullPointerException("Null aCode");
    }
    this.aCode = aCode;
    if (Act == null) {
      throw new NullPointerException("Null Act");
    }
    this.Act = Act;
    // Optional fields are stored unchecked; null here means the key was absent or held JSON null,
    // since Jackson passes null in both cases.
    this.Cphr = Cphr;
    if (datetime == null) {
      throw new NullPointerException("Null datetime");
    }
    this.datetime = datetime;
    this.Dir = Dir;
    this.Error = Error;
    this.IP = IP;
    this.MsgId = MsgId;
    if (Rcpt == null) {
      throw new NullPointerException("Null Rcpt");
    }
    this.Rcpt = Rcpt;
    this.headerFrom = headerFrom;
    this.RejCode = RejCode;
    this.RejInfo = RejInfo;
    this.RejType = RejType;
    if (Sender == null) {
      throw new NullPointerException("Null Sender");
    }
    this.Sender = Sender;
    this.SpamInfo = SpamInfo;
    this.SpamLimit = SpamLimit;
    this.SpamScore = SpamScore;
    this.Subject = Subject;
    this.TlsVer = TlsVer;
    this.UseTls = UseTls;
    this.Virus = Virus;
  }

  /**
   * Jackson uses these annotations when it writes the object, and they keep the exact mixed-case
   * keys such as "Act" and "aCode". Without them, methods lacking a get prefix would not be picked
   * up as properties under default auto-detection.
   */
  @JsonProperty("acc")
  @Override
  public String acc() {
    return acc;
  }

  @JsonProperty("aCode")
  @Override
  public String aCode() {
    return aCode;
  }

  @JsonProperty("Act")
  @Override
  public String Act() {
    return Act;
  }

  @JsonProperty("Cphr")
  @Nullable
  @Override
  public String Cphr() {
    return Cphr;
  }

  @JsonProperty("datetime")
  @Override
  public String datetime() {
    return datetime;
  }

  @JsonProperty("Dir")
  @Nullable
  @Override
  public String Dir() {
    return Dir;
  }

  @JsonProperty("Error")
  @Nullable
  @Override
  public String Error() {
    return Error;
  }

  @JsonProperty("IP")
  @Nullable
  @Override
  public String IP() {
    return IP;
  }

  @JsonProperty("MsgId")
  @Nullable
  @Override
  public String MsgId() {
    return MsgId;
  }

  @JsonProperty("Rcpt")
  @Override
  public String Rcpt() {
    return Rcpt;
  }

  @JsonProperty("headerFrom")
  @Nullable
  @Override
  public String headerFrom() {
    return headerFrom;
  }

  @JsonProperty("RejCode")
  @Nullable
  @Override
  public Integer RejCode() {
    return RejCode;
  }

  @JsonProperty("RejInfo")
  @Nullable
  @Override
  public String RejInfo() {
    return RejInfo;
  }

  @JsonProperty("RejType")
  @Nullable
  @Override
  public String RejType() {
    return RejType;
  }

  @JsonProperty("Sender")
  @Override
  public String Sender() {
    return Sender;
  }

  @JsonProperty("SpamInfo")
  @Nullable
  @Override
  public String SpamInfo() {
    return SpamInfo;
  }

  @JsonProperty("SpamLimit")
  @Nullable
  @Override
  public Integer SpamLimit() {
    return SpamLimit;
  }

  @JsonProperty("SpamScore")
  @Nullable
  @Override
  public Integer SpamScore() {
    return SpamScore;
  }

  @JsonProperty("Subject")
  @Nullable
  @Override
  public String Subject() {
    return Subject;
  }

  @JsonProperty("TlsVer")
  @Nullable
  @Override
  public String TlsVer() {
    return TlsVer;
  }

  @JsonProperty("UseTls")
  @Nullable
  @Override
  public String UseTls() {
    return UseTls;
  }

  @JsonProperty("Virus")
  @Nullable
  @Override
  public String Virus() {
    return Virus;
  }

  /**
   * Prints every field, showing absent ones as "null". The printed name is the abstract type, not
   * this class.
   */
  @Override
  public String toString() {
    // Values are neither quoted nor escaped, so a comma or brace inside Subject or Error makes the
    // printed text ambiguous to parse back.
    return "MimecastReceiptLog{"
        + "acc=" + acc
        + ", aCode=" + aCode
        + ", Act=" + Act
        + ", Cphr=" + Cphr
        + ", datetime=" + datetime
        + ", Dir=" + Dir
        + ", Error=" + Error
        + ", IP=" + IP
        + ", MsgId=" + MsgId
        + ", Rcpt=" + Rcpt
        + ", headerFrom=" + headerFrom
        + ", RejCode=" + RejCode
        + ", RejInfo=" + RejInfo
        + ", RejType=" + RejType
        + ", Sender=" + Sender
        + ", SpamInfo=" + SpamInfo
        + ", SpamLimit=" + SpamLimit
        + ", SpamScore=" + SpamScore
        + ", Subject=" + Subject
        + ", TlsVer=" + TlsVer
        + ", UseTls=" + UseTls
        + ", Virus=" + Virus
        + "}";
  }

  /**
   * Any MimecastReceiptLog qualifies, not only this class, and the other side is read through its
   * accessors. Nullable fields match when both are null.
   */
  @Override
  public boolean equals(Object o) {
    // The identity shortcut skips all 22 comparisons when an object is compared with itself.
    if (o == this) {
      return true;
    }
    if (o instanceof MimecastReceiptLog) {
      // The && chain stops at the first differing field, so a mismatch in an early required field
      // ends the comparison quickly.
      MimecastReceiptLog that = (MimecastReceiptLog) o;
      // Required fields are dereferenced without a null check because the constructor guarantees
      // they are non-null.
      return this.acc.equals(that.acc())
          && this.aCode.equals(that.aCode())
          && this.Act.equals(that.Act())
          && (this.Cphr == null ? that.Cphr() == null : this.Cphr.equals(that.Cphr()))
          && this.datetime.equals(that.datetime())
          && (this.Dir == null ? that.Dir() == null : this.Dir.equals(that.Dir()))
          && (this.Error == null ? that.Error() == null : this.Error.equals(that.Error()))
          && (this.IP == null ? that.IP() == null : this.IP.equals(that.IP()))
          && (this.MsgId == null ? that.MsgId() == null : this.MsgId.equals(that.MsgId()))
          && this.Rcpt.equals(that.Rcpt())
          && (this.headerFrom == null ? that.headerFrom() == null : this.headerFrom.equals(that.headerFrom()))
          && (this.RejCode == null ? that.RejCode() == null : this.RejCode.equals(that.RejCode()))
          && (this.RejInfo == null ? that.RejInfo() == null : this.RejInfo.equals(that.RejInfo()))
          && (this.RejType == null ? that.RejType() == null : this.RejType.equals(that.RejType()))
          && this.Sender.equals(that.Sender())
          && (this.SpamInfo == null ? that.SpamInfo() == null : this.SpamInfo.equals(that.SpamInfo()))
          && (this.SpamLimit == null ? that.SpamLimit() == null : this.SpamLimit.equals(that.SpamLimit()))
          && (this.SpamScore == null ? that.SpamScore() == null : this.SpamScore.equals(that.SpamScore()))
          && (this.Subject == null ? that.Subject() == null : this.Subject.equals(that.Subject()))
          && (this.TlsVer == null ? that.TlsVer() == null : this.TlsVer.equals(that.TlsVer()))
          && (this.UseTls == null ? that.UseTls() == null : this.UseTls.equals(that.UseTls()))
          && (this.Virus == null ? that.Virus() == null : this.Virus.equals(that.Virus()));
    }
    // Reached for null as well, because instanceof is false for null, so equals(null) returns
    // false instead of throwing.
    return false;
  }

  /**
   * Must stay consistent with equals: every field compared there is folded in here, and a null
   * field adds 0.
   */
  @Override
  public int hashCode() {
    // Multiplies then xors once per field, in declaration order, and int overflow wraps silently.
    // It starts as 1 * 1000003 = 1000003, then xors acc's hash, then multiplies again. Reordering
    // fields changes the resulting values but keeps equal objects hashing equal.
    int h$ = 1;
    // Worked step: after this multiplication h$ is 1000003, and if acc.hashCode() were 5, the next
    // xor would give 1000003 ^ 5 = 1000006, which the following line multiplies again.
    h$ *= 1000003;
    // Position matters because each earlier result is multiplied again before the next xor, so
    // swapping values between acc and aCode generally changes the hash.
    h$ ^= acc.hashCode();
    h$ *= 1000003;
    h$ ^= aCode.hashCode();
    h$ *= 1000003;
    h$ ^= Act.hashCode();
    h$ *= 1000003;
    // For a null Cphr, xor with 0 leaves h$ unchanged, so only the next multiplication records
    // that this position was passed.
    h$ ^= (Cphr == null) ? 0 : Cphr.hashCode();
    h$ *= 1000003;
    h$ ^= datetime.hashCode();
    h$ *= 1000003;
    h$ ^= (Dir == null) ? 0 : Dir.hashCode();
    h$ *= 1000003;
    h$ ^= (Error == null) ? 0 : Error.hashCode();
    h$ *= 1000003;
    h$ ^= (IP == null) ? 0 : IP.hashCode();
    h$ *= 1000003;
    h$ ^= (MsgId == null) ? 0 : MsgId.hashCode();
    h$ *= 1000003;
    h$ ^= Rcpt.hashCode();
    h$ *= 1000003;
    h$ ^= (headerFrom == null) ? 0 : headerFrom.hashCode();
    h$ *= 1000003;
    h$ ^= (RejCode == null) ? 0 : RejCode.hashCode();
    h$ *= 1000003;
    h$ ^= (RejInfo == null) ? 0 : RejInfo.hashCode();
    h$ *= 1000003;
    h$ ^= (RejType == null) ? 0 : RejType.hashCode();
    h$ *= 1000003;
    h$ ^= Sender.hashCode();
    h$ *= 1000003;
    h$ ^= (SpamInfo == null) ? 0 : SpamInfo.hashCode();
    h$ *= 1000003;
    h$ ^= (SpamLimit == null) ? 0 : SpamLimit.hashCode();
    h$ *= 1000003;
    h$ ^= (SpamScore == null) ? 0 : SpamScore.hashCode();
    h$ *= 1000003;
    h$ ^= (Subject == null) ? 0 : Subject.hashCode();
    h$ *= 1000003;
    h$ ^= (TlsVer == null) ? 0 : TlsVer.hashCode();
    h$ *= 1000003;
    h$ ^= (UseTls == null) ? 0 : UseTls.hashCode();
    h$ *= 1000003;
    h$ ^= (Virus == null) ? 0 : Virus.hashCode();
    // The result may be negative after wrapping, which hash-based collections accept like any
    // other int.
    return h$;
  }

}
