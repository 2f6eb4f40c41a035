/*
 * Turns a Pub/Sub payload into a Graylog message and flattens its JSON into fields through
 * JsonExtractor. The decode-time timestamp is replaced with the record's own "timestamp" field
 * when that field is a parseable ISO string ending in Z. Records whose resource_type is
 * gce_subnetwork also get ph- prefixed copies of their connection fields, marked as a connection
 * start or end. The codec has no configuration options and no aggregator.
 */
package org.zennoren.cybanetix.cloud.input.google;

import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.graylog2.plugin.inputs.codecs.CodecAggregator;
import org.graylog2.plugin.journal.RawMessage;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GCloudPubSubCodec extends AbstractCodec {
    private static final Logger LOG = LoggerFactory.getLogger(GCloudPubSubCodec.class);

    public static final String NAME = "GCP PubSub";

    private final Configuration configuration;
    /**
     * Static, so a single extractor is shared by every instance of the codec.
     */
    private static JsonExtractor jsonExtractor = new JsonExtractor();

    /**
     * Matches second precision with a Z suffix, e.g. 2020-01-02T03:04:05Z, which is rewritten
     * below to 2020-01-02T03:04:05.000Z.
     */
    private static final Pattern shortISO = Pattern.compile("(\\d\\d\\d\\d-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d)Z");
    /**
     * Matches three or more fractional digits and keeps only the first three. For example,
     * 2020-01-02T03:04:05.123456Z becomes 2020-01-02T03:04:05.123Z.
     */
    private static final Pattern millisISO = Pattern.compile("(\\d\\d\\d\\d-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d)\\d*Z");

    @AssistedInject
    public GCloudPubSubCodec(@Assisted Configuration configuration) {
        super(configuration);
        this.configuration = configuration;
    }

    @Nullable
    @Override
    public Message decode(@Nonnull RawMessage rawMessage) {
        // Fallback timestamp at decode time, kept whenever the payload gives no usable timestamp
        // string.
        DateTime timestamp = DateTime.now();
        String message = null;

        // search for embedded data - this is not perfect, but should work
        // this almost works by itself, except for the timestamp (event timestamp is actually buried in the payload)

        final byte[] raw = rawMessage.getPayload();
        try {
            // UTF-8 is a standard Java charset, so the catch is not expected to run. If it did,
            // message would stay null.
            message = new String(raw, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            LOG.error("Could not convert raw message to UTF-8 String", e1);
        }

        // The full payload text becomes the message body; extracted fields are added on top of it.
        final Message result = new Message(message, "gcloud-pubsub", timestamp);
        jsonExtractor.run(result, message);

        // A record without a timestamp of its own leaves the message's DateTime here, not text, and
        // keeps the time of decoding.
        String timestampStr = result.getField("timestamp") instanceof String ? (String) result.getField("timestamp") : null;
        Matcher m = null;
        if (timestampStr != null) {
            // shortISO is tried first. A string matching neither pattern, such as one with a
            // numeric offset instead of Z, goes to the parser unchanged.
            if ((m = shortISO.matcher(timestampStr)) != null && m.matches()) {
                timestampStr = m.group(1) + ".000Z";
            } else if ((m = millisISO.matcher(timestampStr)) != null && m.matches()) {
                timestampStr = m.group(1) + "Z";
            }

            // overwrite date
            try {
                // Parsed as UTC. The Message was already built with the decode-time timestamp, so
                // the parsed value must be written into the field explicitly. On a parse failure
                // the earlier timestamp stays and the message is still returned.
                timestamp = ISODateTimeFormat.dateTime().withZone(DateTimeZone.UTC).parseDateTime(timestampStr);
                result.addField(Message.FIELD_TIMESTAMP, timestamp);
            } catch (IllegalArgumentException e) {
                LOG.error("Could not parse ISO Date/Time: " + timestampStr, e);
            }
        }

        // now see if we have any pre-processing work to do...
        final String resource_type = result.getFieldAs(String.class, "resource_type");
        // Only gce_subnetwork records are mapped to ph- fields; all others are returned with just
        // the extracted fields.
        if (resource_type != null && resource_type.equals("gce_subnetwork")) {
            // see if it's actually a termination messge...
            if (result.getFieldAs(String.class, "jsonPayload_end_time") != null) {
                result.addField("ph-type", "network-connection-end");
                result.addField("ph-bytes-tx", result.getField("jsonPayload_bytes_sent"));
                result.addField("ph-packets-tx", result.getField("jsonPayload_packets_sent"));
            } else {
                result.addField("ph-type", "network-connection-start");
            }
            // Source, destination, protocol, action and rule are copied for both start and end
            // records.
            result.addField("ph-src-ip", result.getField("jsonPayload_connection_src_ip"));
            result.addField("ph-src-port", result.getField("jsonPayload_connection_src_port"));
            result.addField("ph-dst-ip", result.getField("jsonPayload_connection_dest_ip"));
            result.addField("ph-dst-port", result.getField("jsonPayload_connection_dest_port"));
            result.addField("ph-protocol", result.getField("jsonPayload_connection_protocol"));
            result.addField("ph-action", result.getField("jsonPayload_disposition"));
            result.addField("ph-rule", result.getField("jsonPayload_rule_details_reference"));            
        }

        return result;
    }

    @Nonnull
    @Override
    public Configuration getConfiguration() {
        return this.configuration;
    }

    @Nullable
    @Override
    public CodecAggregator getAggregator() {
        // No aggregator, so each raw message is decoded on its own.
        return null;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @FactoryClass
    public interface Factory extends Codec.Factory<GCloudPubSubCodec> {
        @Override
        GCloudPubSubCodec create(Configuration configuration);

        @Override
        Config getConfig();
    }

    @ConfigClass
    public static class Config implements Codec.Config {

        @Override
        public ConfigurationRequest getRequestedConfiguration() {
            // An empty request means the codec offers no options.
            return new ConfigurationRequest();
        }

        @Override
        public void overrideDefaultValues(@Nonnull ConfigurationRequest cr) {
        }
    }
}
