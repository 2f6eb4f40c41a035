/*
 * Decodes each payload as UTF-8 text into a message whose source is cloud-json and whose timestamp
 * is the current time, then lets JsonExtractor add fields. The codec requests no configuration and
 * returns no aggregator, so each raw payload is decoded on its own into exactly one message.
 */
package org.zennoren.cybanetix.plugin.decoders;

import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;

import java.nio.charset.StandardCharsets;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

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

/**
 * Makes a message of one JSON record, as the ATP and Graph subscribers hand them on: the record's
 * text is the message and its flattened fields are added by JsonExtractor.
 */
public class JsonCodec extends AbstractCodec {
    public static final String NAME = "Cloud JSON";

    /**
     * One extractor instance serves every decode call on this codec.
     */
    private final JsonExtractor jsonExtractor = new JsonExtractor();

    @AssistedInject
    public JsonCodec(@Assisted Configuration configuration) {
        super(configuration);
    }

    @Nullable
    @Override
    public Message decode(@Nonnull RawMessage rawMessage) {
        final String json = new String(rawMessage.getPayload(), StandardCharsets.UTF_8);
        // The timestamp starts as the time of decoding, not as any time field inside the record.
        final Message message = new Message(json, "cloud-json", DateTime.now());
        jsonExtractor.run(message, json);
        return message;
    }

    @Nullable
    @Override
    public CodecAggregator getAggregator() {
        // Null means Graylog passes each payload to decode on its own, with nothing split or
        // joined.
        return null;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @FactoryClass
    public interface Factory extends Codec.Factory<JsonCodec> {
        @Override
        JsonCodec create(Configuration configuration);

        @Override
        Config getConfig();
    }

    @ConfigClass
    public static class Config implements Codec.Config {
        @Override
        public ConfigurationRequest getRequestedConfiguration() {
            // The request is empty, so the codec adds no fields to the input's configuration form.
            return new ConfigurationRequest();
        }

        @Override
        public void overrideDefaultValues(@Nonnull ConfigurationRequest cr) {
        }
    }
}
