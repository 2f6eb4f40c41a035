/*
 * Declares the JSON shape of a process log record: abstract accessors name each JSON property, and
 * a static creator builds the concrete immutable record from parsed values. Jackson calls create
 * during deserialization, matching each JSON property to a parameter by name. The accessor
 * annotations give the names used when serializing. The concrete class supplies storage, null
 * checks, equality and hashing.
 */
package org.zennoren.cybanetix.cloud.input.mimecast.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

@JsonAutoDetect
@AutoValue
public abstract class MimecastProcessLog {

    @Nullable
    @JsonProperty("acc")
    public abstract String acc();

    @JsonProperty("aCode")
    public abstract String aCode();

    @JsonProperty("Act")
    public abstract String Act();

    /**
     * The accessor name attCnt maps to the JSON property AttCnt. The creator parameter is named
     * AttCnt too, and the two annotations must keep the same string.
     */
    @JsonProperty("AttCnt")
    public abstract Integer attCnt();

    @Nullable
    @JsonProperty("AttSize")
    public abstract Integer AttSize();

    @Nullable
    @JsonProperty("AttNames")
    public abstract List<String> AttNames();

    @JsonProperty("datetime")
    public abstract String datetime();

    @Nullable
    @JsonProperty("Hld")
    public abstract String Hld();

    @Nullable
    @JsonProperty("IPInternalName")
    public abstract Boolean IPInternalName();

    @Nullable
    @JsonProperty("IPNewDomain")
    public abstract Boolean IPNewDomain();

    @Nullable
    @JsonProperty("IPReplyMismatch")
    public abstract Boolean IPReplyMismatch();

    @Nullable
    @JsonProperty("IPSimilarDomain")
    public abstract Boolean IPSimilarDomain();

    @Nullable
    @JsonProperty("IPThreadDict")
    public abstract Boolean IPThreadDict();

    @Nullable
    @JsonProperty("MsgId")
    public abstract String MsgId();

    @JsonProperty("MsgSize")
    public abstract Integer MsgSize();

    @JsonCreator
    public static MimecastProcessLog create(@JsonProperty("acc") @Nullable String acc,
                                            @JsonProperty("aCode") String aCode,
                                            @JsonProperty("Act") String Act,
                                            @JsonProperty("AttCnt") Integer AttCnt,
                                            @JsonProperty("AttSize") @Nullable Integer AttSize,
                                            @JsonProperty("AttNames") @Nullable List<String> AttNames,
                                            @JsonProperty("datetime") String datetime,
                                            @JsonProperty("Hld") @Nullable String Hld,
                                            @JsonProperty("IPInternalName") @Nullable Boolean IPInternalName,
                                            @JsonProperty("IPNewDomain") @Nullable Boolean IPNewDomain,
                                            @JsonProperty("IPReplyMismatch") @Nullable Boolean IPReplyMismatch,
                                            @JsonProperty("IPSimilarDomain") @Nullable Boolean IPSimilarDomain,
                                            @JsonProperty("IPThreadDict") @Nullable Boolean IPThreadDict,
                                            @JsonProperty("MsgId") @Nullable String MsgId,
                                            @JsonProperty("MsgSize") Integer MsgSize) {

        // Arguments are positional, so they must stay in the constructor's order. Swapping two of
        // the same type, such as two of the Boolean IP flags, would still compile but store values
        // in the wrong fields.
        return new AutoValue_MimecastProcessLog(acc, aCode, Act, AttCnt, AttSize, AttNames, datetime, Hld, IPInternalName, IPNewDomain, IPReplyMismatch, IPSimilarDomain, IPThreadDict, MsgId, MsgSize);
    }
}
