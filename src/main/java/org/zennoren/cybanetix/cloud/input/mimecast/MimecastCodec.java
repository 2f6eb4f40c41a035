/*
 * Turns raw input payloads of the form "header:json" into Graylog messages. decode reads the
 * payload as UTF-8 and splits it at the first colon. It pulls the JSON body's fields out with a
 * JsonExtractor and replaces the message timestamp with the body's ISO "datetime" converted to
 * UTC. For "receipt" and "delivery" headers it then adds normalized "ph-" fields for type, status,
 * addresses, reason and maliciousness. Other listed headers pass through unchanged, and unknown
 * ones are logged. The Factory and an empty Config let Graylog build the codec through assisted
 * injection.
 */
package org.zennoren.cybanetix.cloud.input.mimecast;

import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;

import java.io.UnsupportedEncodingException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.zennoren.cybanetix.plugin.decoders.JsonExtractor;
import org.graylog2.plugin.Message;
import org.graylog2.plugin.configuration.Configuration;
import org.graylog2.plugin.configuration.ConfigurationRequest;
import org.graylog2.plugin.inputs.annotations.ConfigClass;
import org.graylog2.plugin.inputs.annotations.FactoryClass;
import org.graylog2.plugin.inputs.codecs.AbstractCodec;
import org.graylog2.plugin.inputs.codecs.Codec;
import org.graylog2.plugin.journal.RawMessage;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MimecastCodec extends AbstractCodec {
    private static final Logger LOG = LoggerFactory.getLogger(MimecastCodec.class);
    public static final String NAME = "Mimecast Codec";
    /**
     * Built once in the constructor and reused for every decoded message; stays null if
     * construction throws.
     */
    private JsonExtractor jsonExtractor;

    /**
     * Graylog's assisted injection supplies the input's configuration through the Factory below.
     * An extractor failure is only logged, so the codec is still created.
     */
    @AssistedInject
    public MimecastCodec(@Assisted Configuration configuration) {
        super(configuration);
        try {
            jsonExtractor = new JsonExtractor();
        } catch(Exception e) {
            LOG.error("Could not create built-in extractor", e);
        }
    }

    @Nullable
    @Override
    public Message decode(@Nonnull RawMessage rawMessage) {
        final String message;
        byte[] raw = rawMessage.getPayload();
        String fullMessage = null;
        try {
            fullMessage = new String(raw, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOG.error("Unable to decode raw message", e);
        }
        // Only the first colon splits, so colons inside the JSON stay in the body; for example
        // "receipt:{\"a\":1}" gives header "receipt" and body {"a":1}.
        int headerOffset = fullMessage.indexOf(':');
        String headerStr = fullMessage.substring(0, headerOffset);
        message = fullMessage.substring(headerOffset + 1);
        // Starts with the current time as the timestamp; it is overwritten below from the body's
        // datetime field.
        Message result = new Message(message, "mimecast", new DateTime());
        // Each extracted JSON key becomes a message field, and the photon methods read those
        // fields by name (Dir, Delivered, Act, Sender and so on).
        jsonExtractor.run(result, message);

        //JSON body timestamp is ISO format, so we need to parse it and replace the Graylog2 timestamp
        String timestamp = result.getFieldAs(String.class, "datetime");
        DateTimeFormatter dtf = ISODateTimeFormat.dateTimeParser();
        // withZone keeps the parsed instant and only changes how it is shown, so a value at
        // 10:00+02:00 is stored as 08:00 UTC.
        result.addField("timestamp", dtf.parseDateTime(timestamp).withZone(DateTimeZone.UTC));

        result.addField("mimecast_type", headerStr);
        // Only receipt and delivery get ph- fields; the three other known types fall through with
        // no extra work.
        switch (headerStr) {
            case "receipt":
                addReceiptPhotons(result);
                break;
            case "delivery":
                addDeliveryPhotons(result);
                break;
            case "process":
            case "spameventthread":
            case "impersonation":
                break;
            default:
                LOG.error("Unknown mimecast message type: " + headerStr);
        }
        return result;
    }

    /**
     * Sets ph-type from Dir and Delivered. Internal gives email-received or
     * email-received-rejected, and a delivered inbound message gives email-received. Outbound
     * gives email-sent or email-sent-rejected. An undelivered inbound message gets no ph-type.
     */
    private void addDeliveryPhotons(Message message){
        String direction = message.getFieldAs(String.class, "Dir");
        if (direction.equalsIgnoreCase("internal") ||
                (direction.equalsIgnoreCase("inbound") && message.getFieldAs(Boolean.class, "Delivered"))) {
            if (message.getFieldAs(Boolean.class, "Delivered")) {
                message.addField("ph-type", "email-received");
            } else {
                message.addField("ph-type", "email-received-rejected");
            }
        } else if (direction.equalsIgnoreCase("outbound")) {
            if (message.getFieldAs(Boolean.class, "Delivered")) {
                message.addField("ph-type", "email-sent");
            } else {
                message.addField("ph-type", "email-sent-rejected");
            }
        }
        // Status is decided apart from type, so an undelivered inbound message with no ph-type
        // still gets "rejected" and a reason.
        if (!message.getFieldAs(Boolean.class, "Delivered")) {
            message.addField("ph-status", "rejected");
            // Builds "RejType: Err: RejInfo", leaving out absent parts. For example, only
            // RejType "X" and RejInfo "Y" give "X: Y".
            StringBuilder reason = new StringBuilder();
            if (message.hasField("RejType")) {
                reason.append(message.getField("RejType")).append(": ");
            }
            if (message.hasField("Err")) {
                reason.append(message.getField("Err")).append(": ");
            }
            if (message.hasField("RejInfo")) {
                reason.append(message.getField("RejInfo"));
            }
            message.addField("ph-misc", reason.toString());
        } else {
            message.addField("ph-status", "accepted");
        }

        // These copies run for every delivery, accepted or rejected; Snt becomes ph-size.
        message.addField("ph-from", message.getField("Sender"));
        message.addField("ph-to", message.getField("Rcpt"));
        message.addField("ph-subject", message.getField("Subject"));
        message.addField("ph-message-id", message.getField("MsgId"));
        message.addField("ph-correlation-id", message.getField("aCode"));
        message.addField("ph-num-attachments", message.getField("AttCnt"));
        message.addField("ph-attachment-size", message.getField("AttSize"));
        message.addField("ph-size", message.getField("Snt"));
    }

    /**
     * An Act of "rej" (any case) marks the receipt rejected for both type and status. An accepted
     * outbound receipt returns before any other ph- field is written. An accepted inbound receipt
     * gets the shared fields but no ph-type.
     */
    private void addReceiptPhotons(Message message) {
        // Dir may be absent; such a receipt gets no ph-type.
        String direction = message.getFieldAs(String.class, "Dir");
        if ("internal".equalsIgnoreCase(direction) || "outbound".equalsIgnoreCase(direction)) {
            if (message.getFieldAs(String.class, "Act").equalsIgnoreCase("rej")) {
                message.addField("ph-type", "email-sent-rejected");
            } else if ("internal".equalsIgnoreCase(direction)) {
                message.addField("ph-type", "email-sent");
            } else {
                //outbound email sent, we just drop it
                return;
            }
        } else if ("inbound".equalsIgnoreCase(direction)) {
            if (message.getFieldAs(String.class, "Act").equalsIgnoreCase("rej")) {
                message.addField("ph-type", "email-received-rejected");
            }
        }

        message.addField("ph-from", message.getField("Sender"));
        message.addField("ph-to", message.getField("Rcpt"));
        message.addField("ph-subject", message.getField("Subject"));
        message.addField("ph-message-id", message.getField("MsgId"));
        message.addField("ph-correlation-id", message.getField("aCode"));
        // Unlike the delivery path, the rejection reason here reads the Error key, not Err.
        if (message.getFieldAs(String.class, "Act").equalsIgnoreCase("rej")) {
            message.addField("ph-status", "rejected");
            StringBuilder reason = new StringBuilder();
            if (message.hasField("RejType")) {
                reason.append(message.getField("RejType")).append(": ");
            }
            if (message.hasField("Error")) {
                reason.append(message.getField("Error")).append(": ");
            }
            if (message.hasField("RejInfo")) {
                reason.append(message.getField("RejInfo"));
            }
            message.addField("ph-misc", reason.toString());
        } else {
            message.addField("ph-status", "accepted");
        }
        message.addField("ph-src-ip", message.getField("IP"));

        // Marks the receipt malicious if Virus exists, or if SpamInfo exists and is not the
        // literal "[]"; for example SpamInfo "[]" with no Virus gives false. A virus note takes
        // precedence over spam, and either note overwrites any rejection reason already in
        // ph-misc.
        if (message.hasField("Virus") || (message.hasField("SpamInfo") && !message.getFieldAs(String.class, "SpamInfo").equals("[]"))) {
            message.addField("ph-malicious", true);
            if (message.hasField("Virus")) {
                message.addField("ph-misc", "Virus: " + message.getField("Virus"));
            } else {
                message.addField("ph-misc", "Spam: " + message.getField("SpamInfo"));
            }
        } else {
            message.addField("ph-malicious", false);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Graylog calls create with each input's configuration and getConfig to learn its settings.
     */
    @FactoryClass
    public interface Factory extends Codec.Factory<MimecastCodec> {
        @Override
        MimecastCodec create(Configuration configuration);

        @Override
        Config getConfig();
    }

    @ConfigClass
    public static class Config implements Codec.Config {
        @Override
        public ConfigurationRequest getRequestedConfiguration() {
            final ConfigurationRequest r = new ConfigurationRequest();
            return r;
        }

        @Override
        public void overrideDefaultValues(@Nonnull ConfigurationRequest cr) {
        }
    }
}
