/*
 * Connects a Graylog input to a ForcepointSubscriber that fetches logs from the configured service
 * host. doLaunch waits for the server to be running and reads the cluster proxy setting. It then
 * builds the subscriber from the input's host, username, password and delete flag, and starts it.
 * Lifecycle changes reaching the @Subscribe handler pause or unpause that subscriber, and doStop
 * terminates it. Config declares the fields that doLaunch reads back through the key constants at
 * the end of the class.
 */
package org.zennoren.cybanetix.cloud.input.forcepoint;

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
import org.graylog2.plugin.configuration.fields.BooleanField;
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

public class ForcepointTransport extends ThrottleableTransport {
    private static final Logger LOG = LoggerFactory.getLogger(ForcepointTransport.class);
    public static final String NAME = "Forcepoint";

    private final ServerStatus serverStatus;
    private final URI httpProxyUri;
    private final LocalMetricRegistry localRegistry;
    private final ClusterConfigService clusterConfigService;

    /**
     * Null until doLaunch assigns it, which is why the lifecycle handler and doStop both check it
     * before use.
     */
    private ForcepointSubscriber subscriber;
    private Configuration inputConfig;

    @AssistedInject
    public ForcepointTransport(@Assisted Configuration configuration,
            ClusterConfigService clusterConfigService,
            EventBus serverEventBus,
            ServerStatus serverStatus,
            @Named("http_proxy_uri") @Nullable URI httpProxyUri,
            LocalMetricRegistry localRegistry) {
        // The base throttling transport receives the event bus and configuration. The
        // configuration is also kept locally because doLaunch reads the Forcepoint fields from it.
        super(serverEventBus, configuration);

        this.inputConfig = configuration;
        this.clusterConfigService = clusterConfigService;
        this.serverStatus = serverStatus;
        this.httpProxyUri = httpProxyUri;
        this.localRegistry = localRegistry;
    }

    /**
     * The aggregator is ignored; the subscriber is handed the MessageInput itself in doLaunch
     * instead.
     */
    @Override
    public void setMessageAggregator(CodecAggregator aggregator) {}

    @Subscribe
    public void lifecycleStateChange(Lifecycle lifecycle) {
        LOG.info("Lifecycle changed to {}", lifecycle);
        // PAUSED, FAILED and HALTING pause the subscriber. Every other state, including any not
        // listed here through the default branch, unpauses it.
        switch (lifecycle) {
            case PAUSED:
            case FAILED:
            case HALTING:
                if (subscriber != null) {
                    subscriber.pause();
                }
                break;
            case UNINITIALIZED:
            case STARTING:
            case RUNNING:
            case THROTTLED:
            default:
                if (subscriber != null) {
                    subscriber.unpause();
                }
                break;
        }
    }

    @Override
    public void doLaunch(MessageInput input) throws MisfireException {
        // this job should only run if the server is running!
        serverStatus.awaitRunning(() -> lifecycleStateChange(Lifecycle.RUNNING));
        // The cluster configuration may be absent, in which case the expression below yields no
        // proxy.
        final CloudPluginConfiguration config = clusterConfigService.get(CloudPluginConfiguration.class);

        LOG.info("Starting Forcepoint Input");
        // A proxy is used only when the cluster config exists, proxyEnabled is true and an
        // http_proxy_uri was injected. For example, config present and proxy enabled but a null
        // URI still gives a null proxyUrl.
        final HttpUrl proxyUrl = config == null ? null : (config.proxyEnabled() && httpProxyUri != null ? HttpUrl.get(httpProxyUri) : null);

        LOG.info("Forcepoint Subscriber Created - about to create subscriber instance");
        // The delete flag falls back to true when unset, the same as the BooleanField default. The
        // subscriber is given the input it delivers messages for, plus the proxy chosen above.
        this.subscriber = new ForcepointSubscriber(
               inputConfig.getString(FP_AUTH_HOST),
               inputConfig.getString(FP_AUTH_USERNAME),
               inputConfig.getString(FP_AUTH_PASSWORD),
               inputConfig.getBoolean(FP_DELETE, true),
               input,
               proxyUrl
        );
        LOG.info("Subscriber Created - about to start thead");
        // The subscriber does no work until started; doStop's terminate is the matching shutdown
        // call.
        this.subscriber.start();
        LOG.info("Thread Started");
    }

    @Override
    public void doStop() {
        LOG.info("Stopping Forcepoint Subscriber");
        // A stop before any launch finds no subscriber and does nothing.
        if (subscriber != null) {
            subscriber.terminate();
        }
    }

    @Override
    public MetricSet getMetricSet() {
        // Returns the injected per-input registry; nothing in this class adds metrics to it.
        return localRegistry;
    }

    /**
     * Assisted injection supplies the Configuration per input, while the other constructor
     * arguments come from the injector.
     */
    @FactoryClass
    public interface Factory extends Transport.Factory<ForcepointTransport> {
        @Override
        ForcepointTransport create(Configuration configuration);

        @Override
        Config getConfig();
    }

    @ConfigClass
    public static class Config extends ThrottleableTransport.Config {
        public Config() {
            super();
        }

        @Override
        public ConfigurationRequest getRequestedConfiguration() {
            // Starts from the base class's throttling fields and appends the Forcepoint ones, so
            // both appear in the input form.
            final ConfigurationRequest r = super.getRequestedConfiguration();
            r.addField(new TextField(
                    FP_AUTH_HOST,
                    "Service Host",
                    "sync-web.mailcontrol.com",
                    "The service host to fetch the forcepoint logs from",
                    ConfigurationField.Optional.NOT_OPTIONAL)
            );

            r.addField(new TextField(
                    FP_AUTH_USERNAME,
                    "Service User",
                    "",
                    "The service username",
                    ConfigurationField.Optional.NOT_OPTIONAL)
            );

            // IS_PASSWORD marks the field as a password so the value is treated as secret in the
            // form.
            r.addField(new TextField(
                    FP_AUTH_PASSWORD,
                    "Service Password",
                    "",
                    "The service password",
                    ConfigurationField.Optional.NOT_OPTIONAL,
                    TextField.Attribute.IS_PASSWORD)
            );

            r.addField(new BooleanField(
                    FP_DELETE,
                    "Delete from cloud",
                    true,
                    "Delete the logs from the cloud after retrieving them"
            ));

            return r;
        }
    }

    /**
     * These keys are shared by Config, which declares the fields, and doLaunch, which reads them.
     * Renaming one changes the key under which stored values are looked up.
     */
    public static final String FP_AUTH_HOST = "forcepoint-auth-host";
    public static final String FP_AUTH_USERNAME = "forcepoint-auth-username";
    public static final String FP_AUTH_PASSWORD = "forcepoint-auth-password";
    public static final String FP_DELETE = "forcepoint-delete";
}
