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

/**
 * The MimecastCodec is responsible for decoding Mimecast logs and extracting relevant metadata
 */
public class MimecastCodec extends AbstractCodec {
    // Initialize the logger
    private static final Logger LOG = LoggerFactory.getLogger(MimecastCodec.class);

    /**
     * Name of this codec.
     */
    public static final String NAME = "Mimecast Codec";

    private JsonExtractor jsonExtractor;

    @AssistedInject
    public MimecastCodec(@Assisted Configuration configuration) {
        super(configuration);
        try {
            this.jsonExtractor = new JsonExtractor();
        } catch (Exception e) {
            LOG.error("Could not create built-in extractor", e);
        }
    }

    // Message to decode will be raw Mimecast log
    @Nullable
    @Override
    public Message decode(@Nonnull RawMessage rawMessage) {
        // Initialize the message
        String message = null;

        // Retrieve the raw payload
        final byte[] raw = rawMessage.getPayload();

        // Retrieve full message
        String fullMessage = null;
        try {
            fullMessage = new String (raw, "UTF-8");
        } catch(UnsupportedEncodingException e) {
            LOG.error("Unable to decode raw message", e);
        }
        // Locate colon in full message after header
        int headerOffset = fullMessage.indexOf(':');

        // The payload format is "<type>:<json>", split at the first colon. The type part becomes
        // mimecast_type.
        String headerStr = fullMessage.substring(0, headerOffset);
        message = fullMessage.substring(headerOffset + 1);

        Message result = new Message(message, "mimecast", new DateTime());
        // Retrieve fields from the message using the JsonExtractor
        jsonExtractor.run(result, message);

        String timestamp = result.getFieldAs(String.class , "datetime");

        // Parse the timestamp, convert it to UTC, and update Timestamp field
        DateTimeFormatter dtf = ISODateTimeFormat.dateTimeParser();
        // Replaces the arrival time set above with the record's own "datetime", parsed as ISO and
        // converted to UTC.
        result.addField("timestamp", dtf.parseDateTime(timestamp).withZone(DateTimeZone.UTC));

        // Save the type of the mimecast log
        result.addField("mimecast_type", headerStr);

        // "process" records get only the common fields. Unknown types are logged but still
        // returned.
        switch (headerStr) {
            case "receipt":
                addReceiptPhotons(result);
                break;
            case "process":
                break;
            case "delivery":
                addDeliveryPhotons(result);
                break;
            default:
                LOG.error("Unknown mimecast message type: "+headerStr);
        }

        return result;
    }

    private void addDeliveryPhotons(Message message) {
        String direction = message.getFieldAs(String.class, "Dir");

        // Internal mail counts as received. Inbound counts only when delivered. Inbound and
        // undelivered matches neither branch and gets no ph-type.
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

        if (!message.getFieldAs(Boolean.class, "Delivered")) {
            message.addField("ph-status", "rejected");

            // Joins the parts present with ": ", for example "A: B: C". If RejInfo is missing the
            // text ends in ": ", for example "A: ".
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

        message.addField("ph-from", message.getField("Sender"));
        message.addField("ph-to", message.getField("Rcpt"));
        message.addField("ph-subject", message.getField("Subject"));
        message.addField("ph-message-id", message.getField("MsgId"));
        message.addField("ph-correlation-id", message.getField("aCode"));
        message.addField("ph-num-attachments", message.getField("AttCnt"));
        message.addField("ph-attachment-size", message.getField("AttSize"));
        message.addField("ph-size", message.getField("Snt"));
    }

    private void addReceiptPhotons(Message message) {
        String direction = message.getFieldAs(String.class, "Dir");

        // Outbound receipts that are not rejected return here with no ph fields added.
        if (direction.equalsIgnoreCase("internal") || direction.equalsIgnoreCase("outbound")) {
            if (message.getFieldAs(String.class, "Act").equalsIgnoreCase("rej")) {
                message.addField("ph-type", "email-sent-rejected");
            } else if(direction.equalsIgnoreCase("internal")) {
                message.addField("ph-type", "email-sent");
            } else {
                return;
            }
        } else if (direction.equalsIgnoreCase("inbound")) {
            // Accepted inbound receipts get no ph-type but still receive the fields below.
            if (message.getFieldAs(String.class, "Act").equalsIgnoreCase("rej")) {
                message.addField("ph-type", "email-received-rejected");
            }
        }

        message.addField("ph-from", message.getField("Sender"));
        message.addField("ph-to", message.getField("Rcpt"));
        message.addField("ph-subject", message.getField("Subject"));
        message.addField("ph-message-id", message.getField("MsgId"));
        message.addField("ph-correlation-id", message.getField("aCode"));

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

        // SpamInfo of "[]" counts as no spam. A Virus field takes precedence for ph-misc and
        // replaces any rejection reason set above.
        if (message.hasField("Virus") || (message.hasField("SpamInfo") && !message.getFieldAs(String.class, "SpamInfo").equals("[]"))) {
            message.addField("ph-malicious", true);
            if (message.hasField("Virus")) {
                message.addField("ph-misc", "Virus: "+message.getField("Virus"));
            } else {
                message.addField("ph-misc", "Spam: "+message.getField("SpamInfo"));
            }
        } else {
            message.addField("ph-malicious", false);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @FactoryClass
    public interface Factory extends Codec.Factory<MimecastCodec> {
        @Override
        MimecastCodec create(Configuration configuration);

        @Override
        MimecastCodec.Config getConfig();
    }

    @ConfigClass
    public static class Config implements Codec.Config {

        /**
         * This codec takes no settings.
         */
        @Override
        public ConfigurationRequest getRequestedConfiguration() {
            // Return an empty config
            ConfigurationRequest r = new ConfigurationRequest();
            return r;
        }

        @Override
        public void overrideDefaultValues(@Nonnull ConfigurationRequest cr) {
        }
    }
}
