package org.zennoren.cybanetix.cloud.input.msdatp;

import com.codahale.metrics.MetricSet;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;

import java.net.URI;

import javax.annotation.Nullable;
import javax.inject.Named;

import okhttp3.HttpUrl;

import org.zennoren.cybanetix.cloud.config.CloudPluginConfiguration;
import org.graylog2.plugin.LocalMetricRegistry;
import org.graylog2.plugin.ServerStatus;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.graylog2.plugin.configuration.Configuration;
import org.graylog2.plugin.configuration.ConfigurationRequest;
import org.graylog2.plugin.configuration.fields.ConfigurationField;
import org.graylog2.plugin.configuration.fields.TextField;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.plugin.inputs.MisfireException;
import org.graylog2.plugin.inputs.annotations.ConfigClass;
import org.graylog2.plugin.inputs.annotations.FactoryClass;
import org.graylog2.plugin.inputs.codecs.CodecAggregator;
import org.graylog2.plugin.inputs.transports.ThrottleableTransport;
import org.graylog2.plugin.inputs.transports.Transport;
import org.graylog2.plugin.lifecycles.Lifecycle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transport for one Graylog input that runs an ATPSubscriber. The subscriber exists only between
 * doLaunch and doStop, and lifecycle events pause or resume it.
 */
public class ATPTransport extends ThrottleableTransport {
    private static final Logger LOG = LoggerFactory.getLogger(ATPTransport.class);

    public static final String NAME = "MS ATP";

    private final ServerStatus serverStatus;
    private final URI httpProxyUri;
    private final LocalMetricRegistry localRegistry;
    private final ClusterConfigService clusterConfigService;
    /**
     * Stays null until doLaunch assigns it, so every use checks for null. Lifecycle events and
     * doStop can arrive before any launch.
     */
    private ATPSubscriber subscriber;
    private Configuration inputConfig;

    /**
     * Configuration keys. They must match the field names declared in Config, because doLaunch
     * reads the credentials back by these keys.
     */
    public static final String MS_APP_ID = "atp-app-id";
    public static final String MS_APP_KEY = "atp-app-key";
    public static final String MS_TENANT_ID = "atp-tenant-id";

    @AssistedInject
    public ATPTransport(@Assisted Configuration configuration,
                        ClusterConfigService clusterConfigService,
                        EventBus serverEventBus,
                        ServerStatus serverStatus,
                        @Named("http_proxy_uri") @Nullable URI httpProxyUri,
                        LocalMetricRegistry localRegistry) {

        super(serverEventBus, configuration);
        this.inputConfig = configuration;
        this.clusterConfigService = clusterConfigService;
        this.serverStatus = serverStatus;
        this.httpProxyUri = httpProxyUri;
        this.localRegistry = localRegistry;
    }

    /**
     * The body is empty, so any aggregator handed in is ignored and messages are not aggregated
     * here.
     */
    @Override
    public void setMessageAggregator(CodecAggregator aggregator) {

    }

    @Subscribe
    public void lifecycleStateChange(Lifecycle lifecycle) {
        LOG.info("Lifecycle changed to {}", lifecycle);
        // PAUSED, FAILED and HALTING pause the subscriber. Every other state, including RUNNING,
        // unpauses it. Before launch there is no subscriber, and the event is only logged.
        switch (lifecycle) {
            case PAUSED:
            case FAILED:
            case HALTING:
                if (subscriber != null) {
                    this.subscriber.pause();
                }
                break;
            default:
                if (subscriber != null) {
                    this.subscriber.unpause();
                }
                break;
        }
    }

    @Override
    public void doLaunch(MessageInput input) throws MisfireException {

        // This callback is registered before the subscriber below is assigned. If it fires first,
        // the null check in lifecycleStateChange skips the unpause.
        serverStatus.awaitRunning(() -> lifecycleStateChange(Lifecycle.RUNNING));

        final CloudPluginConfiguration config = clusterConfigService.get(CloudPluginConfiguration.class);
        LOG.info("Starting Mimecast Input");

        // A proxy URL is passed only when the cluster config exists, proxying is enabled there,
        // and a proxy URI was injected. In every other case the subscriber gets null.
        final HttpUrl proxyUrl = (config == null) ? null :
                ((config.proxyEnabled() && httpProxyUri != null) ? HttpUrl.get(httpProxyUri) : null);

        LOG.info("Mimecast Subscriber Created - about to create subscriber instance");
        // All three credential fields are NOT_OPTIONAL in Config. They are read from the input
        // configuration on each launch.
        this.subscriber = new ATPSubscriber(inputConfig.getString(MS_APP_ID),
                                           inputConfig.getString(MS_APP_KEY),
                                           inputConfig.getString(MS_TENANT_ID),
                                           input,
                                           proxyUrl);

        LOG.info("Subscriber Created - about to start thead");
        this.subscriber.start();
        LOG.info("Thread Started");
    }

    @Override
    public void doStop() {
        // Before any launch this only logs. The field is not cleared, so later lifecycle events
        // still call pause or unpause on the terminated instance.
        LOG.info("Stopping MS ATP Subscriber");
        if (this.subscriber != null) {
            this.subscriber.terminate();
        }
    }

    @Override
    public MetricSet getMetricSet() {
        return localRegistry;
    }



    @FactoryClass
    public interface Factory extends Transport.Factory<ATPTransport> {
        @Override
        ATPTransport create(Configuration configuration);

        @Override
        Config getConfig();
    }

    @ConfigClass
    public static class Config extends ThrottleableTransport.Config {
        @Override
        public ConfigurationRequest getRequestedConfiguration() {
            // Starts from the parent's throttling fields and adds the three Azure AD credentials.
            final ConfigurationRequest r = super.getRequestedConfiguration();


            r.addField(new TextField(MS_TENANT_ID,
                    "Direcotry (Tentant) ID",
                    "",
                    "The GUID of the Azure Active Directory Tenant",
                    ConfigurationField.Optional.NOT_OPTIONAL));

            // The client ID and the secret are both flagged IS_PASSWORD, while the tenant ID is a
            // plain text field.
            r.addField(new TextField(MS_APP_ID,
                    "Application (Client) ID",
                    "",
                    "The ID of the application within Azure AD",
                    ConfigurationField.Optional.NOT_OPTIONAL, TextField.Attribute.IS_PASSWORD));

            r.addField(new TextField(MS_APP_KEY,
                    "Application (Client) Secret",
                    "",
                    "The secret key of the application within Azure AD",
                    ConfigurationField.Optional.NOT_OPTIONAL, TextField.Attribute.IS_PASSWORD));

            return r;
        }
    }

}
