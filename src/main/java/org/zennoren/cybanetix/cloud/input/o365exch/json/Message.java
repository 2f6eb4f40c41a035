package org.zennoren.cybanetix.cloud.input.o365exch.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

/**
 * JSON shape of one message trace entry. Unknown properties are ignored, so extra keys in an entry
 * do not stop it from parsing.
 */
@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
@AutoValue
public abstract class Message {
    /**
     * The "__metadata" object that accompanies each entry.
     */
    @AutoValue
    public static abstract class Metadata {
        /**
         * The MessageTraceId of this entry.
         */
        @JsonProperty("id")
        public abstract String id();

        /**
         * The request uri to retrieve this entry.
         */
        @JsonProperty("uri")
        public abstract String uri();

        /**
         * The type of result data.
         */
        @JsonProperty("type")
        public abstract String type();

        /**
         * Jackson builds Metadata through this creator from the "id", "uri" and "type" keys.
         */
        @JsonCreator
        public static Metadata create(@JsonProperty("id") final String id,
                                      @JsonProperty("uri") final String uri,
                                      @JsonProperty("type") final String type) {
            return new AutoValue_Message_Metadata(id, uri, type);
        }
    }

    /**
     * Metadata for reference by this entry.
     */
    @JsonProperty("__metadata")
    public abstract Metadata metadata();

    /**
     * Organization from which the message was sent.
     */
    @JsonProperty("Organization")
    public abstract String Organization();

    /**
     * Unique id for this message.
     */
    @JsonProperty("MessageId")
    public abstract String MessageId();

    /**
     * Time this message was received.
     */
    @JsonProperty("Received")
    public abstract String Received();

    /**
     * The sender's email address.
     */
    @JsonProperty("SenderAddress")
    public abstract String SenderAddress();

    /**
     * The recipient's email address.
     */
    @JsonProperty("RecipientAddress")
    public abstract String RecipientAddress();

    /**
     * The email subject.
     */
    @Nullable
    @JsonProperty("Subject")
    public abstract String Subject();

    /**
     * The status of the email.
     */
    @JsonProperty("Status")
    public abstract String Status();

    /**
     * The IP address the email was sent to.
     */
    @Nullable
    @JsonProperty("ToIP")
    public abstract String ToIP();

    /**
     * The IP address the email was from.
     */
    @Nullable
    @JsonProperty("FromIP")
    public abstract String FromIP();

    /**
     * The size of the email in bytes.
     */
    @JsonProperty("Size")
    public abstract int Size();

    /**
     * A unique id for this message trace with the deliver metadata.
     */
    @JsonProperty("MessageTraceId")
    public abstract String MessageTraceId();

    /**
     * The start date for the date range queried.
     */
    @JsonProperty("StartDate")
    public abstract String StartDate();

    /**
     * The end date for the date range queried.
     */
    @JsonProperty("EndDate")
    public abstract String EndDate();

    /**
     * The next index to use for paging.
     */
    @JsonProperty("Index")
    public abstract int Index();

    /**
     * Jackson builds each entry through this creator. The property names must match the JSON keys
     * exactly, case included. A missing required string causes the constructor to throw. A missing
     * Size or Index normally arrives as 0.
     */
    @JsonCreator
    public static Message create(@JsonProperty("__metadata") final Metadata metadata,
                                 @JsonProperty("Organization") final String Organization,
                                 @JsonProperty("MessageId") final String MessageId,
                                 @JsonProperty("Received") final String Received,
                                 @JsonProperty("SenderAddress") final String SenderAddress,
                                 @JsonProperty("RecipientAddress") final String RecipientAddress,
                                 @Nullable @JsonProperty("Subject") final String Subject,
                                 @JsonProperty("Status") final String Status,
                                 @Nullable @JsonProperty("ToIP") final String ToIP,
                                 @Nullable @JsonProperty("FromIP") final String FromIP,
                                 @JsonProperty("Size") final int Size,
                                 @JsonProperty("MessageTraceId") final String MessageTraceId,
                                 @JsonProperty("StartDate") final String StartDate,
                                 @JsonProperty("EndDate") final String EndDate,
                                 @JsonProperty("Index") final int Index) {
        return new AutoValue_Message(
            metadata,
            Organization,
            MessageId,
            Received,
            SenderAddress,
            RecipientAddress,
            Subject,
            Status,
            ToIP,
            FromIP,
            Size,
            MessageTraceId,
            StartDate,
            EndDate,
            Index
        );
    }
}
