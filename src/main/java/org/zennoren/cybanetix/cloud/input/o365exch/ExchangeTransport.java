/*
 * Throttleable Graylog transport that feeds an input from an ExchangeSubscriber built with the
 * username and password stored in the input's configuration. doLaunch creates and starts the
 * subscriber, doStop terminates it, and lifecycle events from the server event bus pause or resume
 * it. All three work on the same subscriber field, which stays null until launch. Config declares
 * the two credential fields, and Factory lets injection build an instance from a per-input
 * Configuration.
 */
package org.zennoren.cybanetix.cloud.input.o365exch;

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

public class ExchangeTransport extends ThrottleableTransport {
    private static final Logger LOG = LoggerFactory.getLogger(ExchangeTransport.class);

    public static final String NAME = "Office 365 Message Trace";

    private final ServerStatus serverStatus;
    private final URI httpProxyUri;
    private final LocalMetricRegistry localRegistry;

    private final ClusterConfigService clusterConfigService;
    /**
     * Assigned only in doLaunch and null before that, which is why the lifecycle handler and
     * doStop both test it.
     */
    private ExchangeSubscriber subscriber;
    private Configuration inputConfig;

    /**
     * Assisted injection: the Configuration comes from Factory.create and the rest from the
     * injector, where httpProxyUri may be null.
     */
    @AssistedInject
    public ExchangeTransport(@Assisted Configuration configuration,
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

    // The interface requires this function be implemented, but this transport neither sets nor
    // gets an aggregator
    @Override
    public void setMessageAggregator(CodecAggregator aggregator) {
        // Do nothing
    }

    /**
     * Called for lifecycle events posted on the event bus and also from doLaunch's awaitRunning
     * callback. PAUSED, FAILED and HALTING pause the subscriber, and every other state, RUNNING
     * included, unpauses it.
     */
    @Subscribe
    public void lifecycleStateChange(Lifecycle lifecycle) {
        LOG.info("Lifecycle changed to {}", lifecycle);
        switch (lifecycle) {
            case PAUSED:
            case FAILED:
            case HALTING:
                if (subscriber != null) {
                    subscriber.pause();
                }
                break;
            default:
                if (subscriber != null) {
                    subscriber.unpause();
                }
        }
    }

    @Override
    public void doLaunch(MessageInput input) throws MisfireException {
        // Registers a callback that unpauses once the server is running; if it runs before the
        // subscriber below is assigned, the null check in lifecycleStateChange makes it do
        // nothing.
        serverStatus.awaitRunning(() -> lifecycleStateChange(Lifecycle.RUNNING));

        final CloudPluginConfiguration config = clusterConfigService.get(CloudPluginConfiguration.class);

        LOG.info("Starting O365 MessageTrace Input");

        // A proxy is passed only when the cluster-wide plugin config exists, has the proxy
        // enabled, and a proxy URI was injected; in every other case the subscriber gets null.
        final HttpUrl proxyUrl = config != null && config.proxyEnabled() && httpProxyUri != null ?
                HttpUrl.get(this.httpProxyUri) : null;

        LOG.info("O365 MessageTrace Subscriber Created - about to create subscriber instance");
        // Credentials are read with the same keys that Config declares as required fields.
        subscriber = new ExchangeSubscriber(
            inputConfig.getString(MS_USERNAME),
            inputConfig.getString(MS_PASSWORD),
            input,
            proxyUrl
        );

        LOG.info("Subscriber Created - about to start thead");
        subscriber.start();
        LOG.info("Thread Started");
    }

    @Override
    public void doStop() {
        LOG.info("Stopping O365 MessageTrace Subscriber");
        // A stop before any launch leaves subscriber null, so there is nothing to terminate.
        if (subscriber != null) {
            subscriber.terminate();
        }
    }

    @Override
    public MetricSet getMetricSet() {
        return localRegistry;
    }

    /**
     * Injection supplies the implementation; create fills the assisted Configuration argument of
     * the constructor.
     */
    @FactoryClass
    public interface Factory extends Transport.Factory<ExchangeTransport> {
        @Override
        ExchangeTransport create(Configuration configuration);

        @Override
        Config getConfig();
    }

    @ConfigClass
    public static class Config extends ThrottleableTransport.Config {
        @Override
        public ConfigurationRequest getRequestedConfiguration() {
            // Keeps the throttling fields from the superclass and adds both credentials as
            // required; the password field carries IS_PASSWORD.
            final ConfigurationRequest r = super.getRequestedConfiguration();

            r.addField(new TextField(MS_USERNAME,
                "Username",
                "",
                "The username (email address) of a user that can view MessageTrace reports",
                ConfigurationField.Optional.NOT_OPTIONAL));

            r.addField(new TextField(MS_PASSWORD,
                "Password",
                "",
                "The password of a user that can view MessageTrace reports",
                ConfigurationField.Optional.NOT_OPTIONAL,
                TextField.Attribute.IS_PASSWORD)
            );

            return r;
        }
    }

    /**
     * Keys shared by Config, which declares the fields, and doLaunch, which reads them.
     */
    public static final String MS_USERNAME = "message-trace-username";
    public static final String MS_PASSWORD = "message-trace-password";
}
