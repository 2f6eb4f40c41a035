/*
 * Models one email message attached to an alert as an immutable value with nine nullable fields.
 * Jackson reads it by calling create, whose @JsonProperty parameters match the accessor keys one
 * to one, and create passes them on in the same order. A record that lacks any key still
 * deserializes, with that field left null.
 */
package org.zennoren.cybanetix.cloud.input.msgraphs.json.alerts;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

/** Email message in an alert (Graph messageSecurityState). */
@JsonAutoDetect
@AutoValue
public abstract class MessageSecurityState {
    @JsonProperty("connectingIP") @Nullable public abstract String connectingIP();
    @JsonProperty("deliveryAction") @Nullable public abstract String deliveryAction();
    @JsonProperty("deliveryLocation") @Nullable public abstract String deliveryLocation();
    @JsonProperty("directionality") @Nullable public abstract String directionality();
    @JsonProperty("internetMessageId") @Nullable public abstract String internetMessageId();
    @JsonProperty("messageFingerprint") @Nullable public abstract String messageFingerprint();
    /**
     * This is the only field that is not a String; the receive time is held as a Joda DateTime,
     * not as text.
     */
    @JsonProperty("messageReceivedDateTime") @Nullable public abstract DateTime messageReceivedDateTime();
    @JsonProperty("messageSubject") @Nullable public abstract String messageSubject();
    @JsonProperty("networkMessageId") @Nullable public abstract String networkMessageId();

    @JsonCreator
    public static MessageSecurityState create(
            @JsonProperty("connectingIP") @Nullable String connectingIP,
            @JsonProperty("deliveryAction") @Nullable String deliveryAction,
            @JsonProperty("deliveryLocation") @Nullable String deliveryLocation,
            @JsonProperty("directionality") @Nullable String directionality,
            @JsonProperty("internetMessageId") @Nullable String internetMessageId,
            @JsonProperty("messageFingerprint") @Nullable String messageFingerprint,
            @JsonProperty("messageReceivedDateTime") @Nullable DateTime messageReceivedDateTime,
            @JsonProperty("messageSubject") @Nullable String messageSubject,
            @JsonProperty("networkMessageId") @Nullable String networkMessageId) {
        // Eight of the nine arguments are Strings, so a reordering here would still compile but
        // put values in the wrong fields. Keep the order aligned with the parameter list above.
        return new AutoValue_MessageSecurityState(connectingIP, deliveryAction, deliveryLocation,
                directionality, internetMessageId, messageFingerprint, messageReceivedDateTime,
                messageSubject, networkMessageId);
    }
}
