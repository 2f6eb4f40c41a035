/*
 * Declares the receipt log entry as abstract accessors plus a factory. Jackson builds instances by
 * calling create, which hands every argument, in the same order, to the
 * AutoValue_MimecastReceiptLog constructor. That constructor throws when acc, aCode, Act,
 * datetime, Rcpt or Sender is null. JSON missing any of these keys therefore cannot be read into
 * this type.
 */
package org.zennoren.cybanetix.cloud.input.mimecast.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

/**
 * Jackson builds instances only through create. The accessor annotations drive serialisation.
 */
@JsonAutoDetect
@AutoValue
public abstract class MimecastReceiptLog {

  /**
   * The key here must match the one on the matching create parameter; otherwise the key written
   * out differs from the key read back, and a round trip loses the value.
   */
  @JsonProperty("acc")
  public abstract String acc();

  @JsonProperty("aCode")
  public abstract String aCode();

  @JsonProperty("Act")
  public abstract String Act();

  @JsonProperty("Cphr")
  @Nullable
  public abstract String Cphr();

  @JsonProperty("datetime")
  public abstract String datetime();

  @JsonProperty("Dir")
  @Nullable
  public abstract String Dir();

  @JsonProperty("Error")
  @Nullable
  public abstract String Error();

  @JsonProperty("IP")
  @Nullable
  public abstract String IP();

  @JsonProperty("MsgId")
  @Nullable
  public abstract String MsgId();

  @JsonProperty("Rcpt")
  public abstract String Rcpt();

  @JsonProperty("headerFrom")
  @Nullable
  public abstract String headerFrom();

  /**
   * Integer rather than int, so an absent value stays null instead of becoming 0. SpamLimit and
   * SpamScore follow the same rule.
   */
  @JsonProperty("RejCode")
  @Nullable
  public abstract Integer RejCode();

  @JsonProperty("RejInfo")
  @Nullable
  public abstract String RejInfo();

  @JsonProperty("RejType")
  @Nullable
  public abstract String RejType();

  @JsonProperty("Sender")
  public abstract String Sender();

  @JsonProperty("SpamInfo")
  @Nullable
  public abstract String SpamInfo();

  @JsonProperty("SpamLimit")
  @Nullable
  public abstract Integer SpamLimit();

  @JsonProperty("SpamScore")
  @Nullable
  public abstract Integer SpamScore();

  @JsonProperty("Subject")
  @Nullable
  public abstract String Subject();

  @JsonProperty("TlsVer")
  @Nullable
  public abstract String TlsVer();

  @JsonProperty("UseTls")
  @Nullable
  public abstract String UseTls();

  @JsonProperty("Virus")
  @Nullable
  public abstract String Virus();

  @JsonCreator
  public static MimecastReceiptLog create(
      @JsonProperty("acc") String acc,
      @JsonProperty("aCode") String aCode,
      @JsonProperty("Act") String Act,
      @JsonProperty("Cphr") String Cphr,
      @JsonProperty("datetime") String datetime,
      @Nullable @JsonProperty("Dir") String Dir,
      @Nullable @JsonProperty("Error") String Error,
      @Nullable @JsonProperty("IP") String IP,
      @Nullable @JsonProperty("MsgId") String MsgId,
      @JsonProperty("Rcpt") String Rcpt,
      @Nullable @JsonProperty("headerFrom") String headerFrom,
      @Nullable @JsonProperty("RejCode") Integer RejCode,
      @Nullable @JsonProperty("RejInfo") String RejInfo,
      @Nullable @JsonProperty("RejType") String RejType,
      @JsonProperty("Sender") String Sender,
      @Nullable @JsonProperty("SpamInfo") String SpamInfo,
      @Nullable @JsonProperty("SpamLimit") Integer SpamLimit,
      @Nullable @JsonProperty("SpamScore") Integer SpamScore,
      @Nullable @JsonProperty("Subject") String Subject,
      @JsonProperty("TlsVer") String TlsVer,
      @JsonProperty("UseTls") String UseTls,
      @Nullable @JsonProperty("Virus") String Virus) {
    // No checks are done here; the constructor does the required-field checks, so code calling
    // create directly gets the same NullPointerException as Jackson does.
    return new AutoValue_MimecastReceiptLog(
        acc,
        aCode,
        Act,
        Cphr,
        datetime,
        Dir,
        Error,
        IP,
        MsgId,
        Rcpt,
        headerFrom,
        RejCode,
        RejInfo,
        RejType,
        Sender,
        SpamInfo,
        SpamLimit,
        SpamScore,
        Subject,
        TlsVer,
        UseTls,
        Virus
    );
  }
}
