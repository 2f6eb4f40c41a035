/*
 * Turns one raw Event Hub payload into at most one Message by trying three parses in order: a
 * wrapper object holding a records list, then a single record, then plain text with JSON fields
 * pulled out by JsonExtractor. Both structured paths copy known record fields through
 * setMessageFields, which hands the nested properties value to processValue for flattening into
 * underscore-joined field names. The structured paths take their timestamp from the record, while
 * the text fallback uses the time of decoding.
 */
package org.zennoren.azure.input;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.zennoren.cybanetix.cloud.input.azure.json.EventHubPojo;
import org.zennoren.cybanetix.cloud.input.azure.json.EventHubRecord;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AzureEventHubCodec extends AbstractCodec {

    private static final Logger LOG = LoggerFactory.getLogger(AzureEventHubCodec.class);
    public static final String NAME = "AzureEventHub";

    private final ObjectMapper objectMapper;

    private JsonExtractor jsonExtractor;

    @AssistedInject
    public AzureEventHubCodec(@Assisted Configuration configuration, ObjectMapper objectMapper) {
        super(configuration);
        this.objectMapper = objectMapper;
        // Registering Joda support lets record time values deserialize as DateTime; the module is
        // added to the injected mapper instance itself, not to a copy.
        this.objectMapper.registerModule(new JodaModule());
        this.jsonExtractor = new JsonExtractor();
    }

    @Nullable
    @Override
    public Message decode(@Nonnull RawMessage rawMessage) {

        byte[] msgPayload = rawMessage.getPayload();
        try {
            // First attempt reads the payload as a wrapper object with a records collection; any
            // exception here, including a null records list, drops into the single-record attempt
            // below.
            EventHubPojo r = objectMapper.readValue(msgPayload, EventHubPojo.class);
            LOG.debug("Decoding Azure EventHub Log Record");
            Iterator<EventHubRecord> iterator = r.records().iterator();
            // An empty records list yields null (no message) and does not fall through to the
            // other parses.
            if (!iterator.hasNext()) {
                return null;
            }
            // Only the first record becomes a message; later records in the same payload produce
            // nothing, and the message text is the whole payload rather than that record.
            EventHubRecord record = iterator.next();
            Message m = new Message(new String(msgPayload, StandardCharsets.UTF_8), "azure-eventhub", record.time());
            setMessageFields(m, record);
            return m;
        } catch  (Throwable e) {
            // attempt to decode the message as a single record
            try {
                // Second attempt treats the entire payload as one record.
                EventHubRecord record = objectMapper.readValue(msgPayload, EventHubRecord.class);
                Message m = new Message(new String(msgPayload, StandardCharsets.UTF_8), "azure-eventhub", record.time());
                setMessageFields(m, record);
                return m;
            } catch (Throwable e2) {
                LOG.error("Could not process Azure EventHub Record", e2);
                String fullMessage = null;
                try {
                    fullMessage = new String(msgPayload, "UTF-8");
                    // No record time is available here, so the message is stamped with the current
                    // time.
                    Message m = new Message(fullMessage, "azure-eventhub", DateTime.now());
                    try {
                        // Try to decode the JSON document into fields
                        jsonExtractor.run(m, fullMessage);
                    } catch (Throwable e4) {
                        LOG.error("Unable to decode raw JSON", e4);
                    }
                    return m;
                } catch (Throwable e3) {
                    LOG.error("Unable to decode raw message", e3);
                }
                // Reached only when building the string or the message itself throws, for example
                // the checked exception a named charset lookup can raise.
                throw new RuntimeException("Could not deserialize Azure EventHub Log Record.", e2);
            }
        }
    }

    private void setMessageFields(Message m, EventHubRecord record) {
        m.addField("resourceId", record.resourceId());
        m.addField("operationName", record.operationName());
        m.addField("operationVersion", record.operationVersion());
        m.addField("category", record.category());
        m.addField("tenantId", record.tenantId());
        m.addField("durationMs", record.durationMs());
        m.addField("callerIpAddress", record.callerIpAddress());
        m.addField("correlationId", record.correlationId());
        m.addField("identity", record.identity());
        m.addField("az-level", record.level());
        m.addField("Level", record.Level());
        m.addField("resultType", record.resultType());
        m.addField("resultDescription", record.resultDescription());
        m.addField("resultSignature", record.resultSignature());
        m.addField("location", record.location());
        Map<Object, Object> properties = record.properties();
        // Nested properties are flattened with "properties" as the root prefix.
        processValue(m, "properties", properties);
    }

    @SuppressWarnings("unchecked")
    private void processValue(Message m, String prefix, Object value) {
        if (value instanceof Map) {
            Map<Object, Object> map = (Map<Object, Object>) value;
            for (Object mapKey : map.keySet()) {
                String keyStr = mapKey.toString();
                // An empty or null prefix leaves the key bare, so top-level map keys are not given
                // a leading underscore.
                String full_key = prefix != null && prefix.length() > 0 ? prefix + "_" + keyStr : keyStr;
                Object mapValue = map.get(mapKey);
                processValue(m, full_key, mapValue);
            }
        } else if (value instanceof List) {
            int i = 0;
            List<Object> values = (List<Object>) value;
            for (Object v : values) {
                // List elements are named by their zero-based position.
                String full_key = prefix + "_" + i;
                processValue(m, full_key, v);
                i++;
            }
        } else {
            // Leaves, including null values, are added under the accumulated prefix.
            m.addField(prefix, value);
        }
    }

    @Nullable
    @Override
    public CodecAggregator getAggregator() {
        // No aggregator, so each raw message is decoded on its own without framing.
        return null;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @FactoryClass
    public interface Factory extends Codec.Factory<AzureEventHubCodec> {
        @Override
        AzureEventHubCodec create(Configuration configuration);

        @Override
        Config getConfig();
    }

    @ConfigClass
    public static class Config implements Codec.Config {
        @Override
        public ConfigurationRequest getRequestedConfiguration() {
            // The codec asks for no settings, so the returned request is empty.
            return new ConfigurationRequest();
        }

        @Override
        public void overrideDefaultValues(@Nonnull ConfigurationRequest cr) {
        }
    }
}
