/*
 * Decodes one Google Workspace reports activity record into a Graylog message. decode parses the
 * payload with Jackson, takes id.time as the timestamp and converts the tree into a map. It then
 * flattens that map: the first "events" entry goes through processEvent into name, type and param_
 * fields, and every other key goes through processValue. processValue joins nested map keys and
 * list indexes with underscores. The message text is built from kind, actor_email and name, and
 * invalid JSON is logged and raised as IllegalStateException.
 */
package org.zennoren.cybanetix.cloud.input.google;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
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

public class GSuiteCodec extends AbstractCodec {
    private static final Logger LOG = LoggerFactory.getLogger(GSuiteCodec.class);

    public static final String NAME = "GSuite Reports";

    private final Configuration configuration;
    private final ObjectMapper objectMapper;

    @AssistedInject
    public GSuiteCodec(@Assisted Configuration configuration) {
        super(configuration);
        this.configuration = configuration;

        // ALLOW_UNQUOTED_CONTROL_CHARS lets raw control characters inside JSON strings parse
        // instead of failing.
        objectMapper = new ObjectMapper()
                .enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS)
                .enable(JsonParser.Feature.IGNORE_UNDEFINED);
        // The Joda module lets Jackson handle Joda date and time types during conversion.
        objectMapper.registerModule(new JodaModule());
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public Message decode(@Nonnull RawMessage rawMessage) {
        /*
         * {
         *   "kind": "admin#reports#activity",
         *   "id": {
         *     "time": "2012-02-26T16:18:22.000Z",
         *     "uniqueQualifier": "3926207247040714007",
         *     "applicationName": "login",
         *     "customerId": "C1234abcd",
         *   },
         *   "etag": "\"abcdEXAMPLEabcdEXAMPLEabcdEXAMPLE/1-a2wk51EXAMPLETG910XKX4ag\"",
         *   "actor": {
         *     "email": "example.user@example.com",
         *     "profileId": "000020660113799001220"
         *   },
         *   "events": [
         *     {
         *       "type": "login",
         *       "name": "login_failure",
         *       "parameters": [
         *         {
         *           "name": "login_type",
         *           "value": "regular_password"
         *         },
         *         {
         *           "name": "login_failure_type",
         *           "value": "login_failure_invalid_password"
         *         }
         *       ]
         *     }
         *   ]
         * }
         */

        DateTime timestamp = DateTime.now();
        // Stays null only if the UTF-8 conversion below fails.
        String message = null;
        Map<String, Object> payload = null;

        try {
            final byte[] raw = rawMessage.getPayload();
            message = new String(raw, "UTF-8");
            try {
                // Any failure in this block propagates out of decode as an IllegalStateException
                // rather than falling back to decode time. This covers unparsable JSON, and an id
                // object whose time is missing: asText gives "" and parseDateTime rejects it. If
                // id is not an object, the decode-time timestamp is kept.
                final JsonNode node = objectMapper.readTree(message);
                final JsonNode id = node.path("id");
                if (id.isObject()) {
                    final JsonNode value = id.path("time");
                    timestamp = ISODateTimeFormat.dateTime().withZone(DateTimeZone.UTC).parseDateTime(value.asText());
                }
                payload = objectMapper.convertValue(node, new TypeReference<Map<String, Object>>(){});
            } catch (Exception e) {
                // abbreviate with a width of 403 keeps at most 400 characters plus "...", matching
                // the log text.
                LOG.error("Could not parse JSON, first 400 characters: " + StringUtils.abbreviate(message, 403), e);
                throw new IllegalStateException("JSON is null/could not be parsed (invalid JSON)", e);
            }
        } catch (UnsupportedEncodingException e) {
            LOG.error(e.getMessage());
        }

        // no decoded data? ignore the message
        if (message == null) {
            return null;
        }

        final Map<String, Object> fields = new HashMap<>();

        // parse - let's explicitly retrieve fields - someone may need to update this later....
        if (payload != null) {
            for (final String key : payload.keySet()) {
                // Only the first entry of "events" is read. An empty list makes get(0) throw
                // IndexOutOfBoundsException.
                if (key.equals("events")) {
                    processEvent(fields, ((List<Map<String, Object>>)payload.get("events")).get(0));
                } else {
                    // Nested values are flattened under the key. For example, actor {email,
                    // profileId} gives actor_email and actor_profileId, and id.time gives id_time.
                    processValue(fields, key, payload.get(key));
                }
            }
        }

        // basic reports information
        final Message result = new Message(fields.get("kind") + " " + fields.get("actor_email") + " " + fields.get("name"), "gsuite-reports", timestamp);
        result.addFields(fields);
        return result;
    }

    private void processEvent(Map<String, Object> m, Map<String, Object> event) {
        m.put("name", event.get("name"));
        m.put("type", event.get("type"));
        // An event without parameters adds only its name and type.
        for (final Map<String, Object> param : (List<Map<String, Object>>)event.getOrDefault("parameters", Collections.emptyList())) {
            // A parameter with boolValue stores that value, otherwise value. For example, {name:
            // login_type, value: regular_password} becomes param_login_type=regular_password. A
            // parameter with neither key stores null.
            if (param.containsKey("boolValue")) {
                m.put("param_" + param.get("name"), param.get("boolValue"));
            } else {
                m.put("param_" + param.get("name"), param.get("value"));
            }
        }
    }

    /**
     * Recurses into maps and lists, building underscore-joined keys. A map key is used alone when
     * the prefix is null or empty, while list elements always get prefix_index. For example,
     * {"a":[{"b":1}]} gives a_0_b=1, and an empty map or list adds nothing.
     */
    private void processValue(Map<String, Object> m, String prefix, Object value) {
        if (value instanceof Map) {
            final Map<Object, Object> map = (Map<Object, Object>)value;
            for (final Object key : map.keySet()) {
                final String keyStr = key.toString();
                final String full_key = prefix != null && prefix.length() > 0 ? prefix + "_" + keyStr : keyStr;
                processValue(m, full_key, map.get(key));
            }
        } else if (value instanceof List) {
            int i = 0;
            final List<Object> values = (List<Object>)value;
            for (final Object element : values) {
                final String full_key = prefix + "_" + i;
                processValue(m, full_key, element);
                i++;
            }
        } else {
            // Leaf values are stored under the built key; a later value with the same key
            // overwrites an earlier one.
            m.put(prefix, value);
        }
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
    public interface Factory extends Codec.Factory<GSuiteCodec> {
        @Override
        GSuiteCodec create(Configuration configuration);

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
