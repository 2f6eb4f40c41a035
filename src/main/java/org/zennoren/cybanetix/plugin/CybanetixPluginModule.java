/*
 * Registers everything the plugin adds to Graylog when the module is configured. Codecs and
 * transports come first, under their NAME constants. Then come the inputs that combine them, and
 * last one message processor, one retention strategy and one pipeline function. ExchangeInput
 * takes ExchangeTransport.Factory and ExchangeCodec.Factory by injection, so the matching
 * registrations here are what make those factories available to it.
 */
package org.zennoren.cybanetix.plugin;

import org.graylog.plugins.pipelineprocessor.functions.ProcessorFunctionsModule;
import org.zennoren.azure.input.AzureEventHubCodec;
import org.zennoren.azure.input.AzureEventHubInput;
import org.zennoren.cybanetix.cloud.input.forcepoint.ForcepointCodec;
import org.zennoren.cybanetix.cloud.input.forcepoint.ForcepointInput;
import org.zennoren.cybanetix.cloud.input.forcepoint.ForcepointTransport;
import org.zennoren.cybanetix.cloud.input.google.GCloudPubSubCodec;
import org.zennoren.cybanetix.cloud.input.google.GCloudPubSubInput;
import org.zennoren.cybanetix.cloud.input.google.GSuiteCodec;
import org.zennoren.cybanetix.cloud.input.google.GSuiteInput;
import org.zennoren.cybanetix.cloud.input.google.GSuiteTransport;
import org.zennoren.cybanetix.cloud.input.mimecast.MimecastCodec;
import org.zennoren.cybanetix.cloud.input.mimecast.MimecastInput;
import org.zennoren.cybanetix.cloud.input.mimecast.MimecastTransport;
import org.zennoren.cybanetix.cloud.input.msdatp.ATPInput;
import org.zennoren.cybanetix.cloud.input.msdatp.ATPTransport;
import org.zennoren.cybanetix.cloud.input.msgraphs.GraphsADAuditInput;
import org.zennoren.cybanetix.cloud.input.msgraphs.GraphsADAuditTransport;
import org.zennoren.cybanetix.cloud.input.msgraphs.GraphsADProvisioningInput;
import org.zennoren.cybanetix.cloud.input.msgraphs.GraphsADProvisioningTransport;
import org.zennoren.cybanetix.cloud.input.msgraphs.GraphsADSigninInput;
import org.zennoren.cybanetix.cloud.input.msgraphs.GraphsADSigninTransport;
import org.zennoren.cybanetix.cloud.input.msgraphs.GraphsAlertsInput;
import org.zennoren.cybanetix.cloud.input.msgraphs.GraphsAlertsTransport;
import org.zennoren.cybanetix.cloud.input.msgraphs.GraphsTransport;
import org.zennoren.cybanetix.cloud.input.o365exch.ExchangeCodec;
import org.zennoren.cybanetix.cloud.input.o365exch.ExchangeInput;
import org.zennoren.cybanetix.cloud.input.o365exch.ExchangeTransport;
import org.zennoren.cybanetix.plugin.decoders.JsonCodec;
import org.zennoren.cybanetix.processors.EnrichmentProcessor;
import org.zennoren.cybanetix.retention.CloseThenDeleteAgeIndexRetentionStrategy;
import org.zennoren.plugins.ctc.functions.CTCLookupFunction;
import org.graylog2.plugin.PluginModule;

/**
 * Registers the plugin's inputs with their transports and codecs, the enrichment processor, the
 * retention strategy and the ctc_lookup pipeline function.
 */
public class CybanetixPluginModule extends PluginModule {
    @Override
    protected void configure() {
        // Each codec is keyed by its NAME constant, so every NAME must be distinct from the
        // others.
        addCodec(JsonCodec.NAME, JsonCodec.class);
        addCodec(ExchangeCodec.NAME, ExchangeCodec.class);
        addCodec(MimecastCodec.NAME, MimecastCodec.class);
        addCodec(ForcepointCodec.NAME, ForcepointCodec.class);
        addCodec(GSuiteCodec.NAME, GSuiteCodec.class);
        addCodec(GCloudPubSubCodec.NAME, GCloudPubSubCodec.class);
        addCodec(AzureEventHubCodec.NAME, AzureEventHubCodec.class);

        // No ATP or Graph codec is in the list above; those transports are registered without a
        // matching codec of their own.
        addTransport(ATPTransport.NAME, ATPTransport.class);
        addTransport(ExchangeTransport.NAME, ExchangeTransport.class);
        addTransport(MimecastTransport.NAME, MimecastTransport.class);
        addTransport(ForcepointTransport.NAME, ForcepointTransport.class);
        addTransport(GSuiteTransport.NAME, GSuiteTransport.class);
        // The four Graph transports use the four-argument form, which names the config and factory
        // classes explicitly. All four share GraphsTransport.Config, so a setting added there
        // appears for every Graph input.
        addTransport(GraphsADAuditTransport.NAME, GraphsADAuditTransport.class, GraphsTransport.Config.class, GraphsADAuditTransport.Factory.class);
        addTransport(GraphsADSigninTransport.NAME, GraphsADSigninTransport.class, GraphsTransport.Config.class, GraphsADSigninTransport.Factory.class);
        addTransport(GraphsADProvisioningTransport.NAME, GraphsADProvisioningTransport.class, GraphsTransport.Config.class, GraphsADProvisioningTransport.Factory.class);
        addTransport(GraphsAlertsTransport.NAME, GraphsAlertsTransport.class, GraphsTransport.Config.class, GraphsAlertsTransport.Factory.class);

        // Each input is added by its class alone. ExchangeInput, for example, builds its transport
        // and codec from the injected factories that the registrations above provide.
        addMessageInput(ATPInput.class);
        addMessageInput(ExchangeInput.class);
        addMessageInput(MimecastInput.class);
        addMessageInput(GraphsADAuditInput.class);
        addMessageInput(GraphsADSigninInput.class);
        addMessageInput(GraphsADProvisioningInput.class);
        addMessageInput(GraphsAlertsInput.class);
        addMessageInput(ForcepointInput.class);
        addMessageInput(GSuiteInput.class);
        addMessageInput(GCloudPubSubInput.class);
        addMessageInput(AzureEventHubInput.class);

        // The processor is registered together with its Descriptor, which Graylog uses to list it
        // among the message processors.
        addMessageProcessor(EnrichmentProcessor.class, EnrichmentProcessor.Descriptor.class);
        // Adds close-then-delete to the retention strategies that an index set can choose.
        addRetentionStrategy(CloseThenDeleteAgeIndexRetentionStrategy.class);
        // The lookup function is bound on this module's binder through ProcessorFunctionsModule,
        // under CTCLookupFunction.NAME, which is the name pipeline rules use to call it.
        ProcessorFunctionsModule.addMessageProcessorFunction(binder(), CTCLookupFunction.NAME, CTCLookupFunction.class);
    }
}
