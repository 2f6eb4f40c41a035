/*
 * Defines a Graylog message input that pairs an ExchangeTransport with an ExchangeCodec. Both are
 * built from the Configuration that Graylog hands to Factory.create through assisted injection.
 * Graylog finds the factory through @FactoryClass and the configuration form through @ConfigClass.
 * Config merges the settings that the transport and the codec request into that one form, and
 * Descriptor supplies the display name.
 */
package org.zennoren.cybanetix.cloud.input.o365exch;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.assistedinject.Assisted;

import javax.inject.Inject;

import org.graylog2.plugin.LocalMetricRegistry;
import org.graylog2.plugin.ServerStatus;
import org.graylog2.plugin.configuration.Configuration;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.plugin.inputs.annotations.ConfigClass;
import org.graylog2.plugin.inputs.annotations.FactoryClass;

/**
 * Collects Office 365 message trace records.
 */
public class ExchangeInput extends MessageInput {
    public static final String NAME = "Office 365 Message Trace";

    @Inject
    public ExchangeInput(@Assisted Configuration configuration,
            MetricRegistry metricRegistry,
            ExchangeTransport.Factory transportFactory,
            ExchangeCodec.Factory codecFactory,
            LocalMetricRegistry localRegistry,
            Config config,
            Descriptor descriptor,
            ServerStatus serverStatus) {
        // Both factories receive the same configuration object, so the transport and the codec see
        // the same settings the user entered.
        super(metricRegistry, configuration, transportFactory.create(configuration), localRegistry,
                codecFactory.create(configuration), config, descriptor, serverStatus);
    }

    @FactoryClass
    public interface Factory extends MessageInput.Factory<ExchangeInput> {
        @Override
        ExchangeInput create(Configuration configuration);

        @Override
        Config getConfig();

        @Override
        Descriptor getDescriptor();
    }

    public static class Descriptor extends MessageInput.Descriptor {
        @Inject
        public Descriptor() {
            // The input is not exclusive and has no documentation link.
            super(NAME, false, "");
        }
    }

    @ConfigClass
    public static class Config extends MessageInput.Config {
        @Inject
        public Config(ExchangeTransport.Factory transport, ExchangeCodec.Factory codec) {
            super(transport.getConfig(), codec.getConfig());
        }
    }
}
