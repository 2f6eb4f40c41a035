/*
 * Graylog transport that, on launch, builds an ATPSubscriber from the input's tenant id, app id
 * and secret plus an optional proxy, and starts its thread. Server lifecycle events, received
 * through the event bus, pause or resume that thread, and doStop terminates it. Config declares
 * the three required credential fields on top of the throttling fields, and Factory lets the
 * plugin framework build the transport.
 */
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

public class ATPTransport extends ThrottleableTransport
{

    private static final Logger LOG = LoggerFactory.getLogger( ATPTransport.class );
    public static final String NAME = "MS ATP";

    private final ServerStatus serverStatus;
    private final URI httpProxyUri;
    private final LocalMetricRegistry localRegistry;
    private final ClusterConfigService clusterConfigService;


    /**
     * Null until doLaunch, which is why each use of it checks for null first.
     */
    private ATPSubscriber subscriber;
    private Configuration inputConfig;

    public static final String MS_APP_ID = "atp-app-id";
    public static final String MS_APP_KEY = "atp-app-key";
    public static final String MS_TENANT_ID = "atp-tenant-id";



    @AssistedInject
    public ATPTransport( @Assisted Configuration configuration,
                         ClusterConfigService clusterConfigService,
                         EventBus serverEventBus,
                         ServerStatus serverStatus,
                         @Named( "http_proxy_uri" ) @Nullable URI httpProxyUri,
                         LocalMetricRegistry localRegistry )
    {
        super( serverEventBus, configuration );
        this.inputConfig = configuration;
        this.clusterConfigService = clusterConfigService;
        this.serverStatus = serverStatus;
        this.httpProxyUri = httpProxyUri;
        this.localRegistry = localRegistry;
    }

    /**
     * No aggregator is kept because the subscriber passes each raw message straight to the input.
     */
    @Override
    public void setMessageAggregator( CodecAggregator aggregator )
    {
    }

    /**
     * PAUSED, FAILED and HALTING pause the subscriber; every other state, RUNNING included,
     * unpauses it.
     */
    @Subscribe
    public void lifecycleStateChange( Lifecycle lifecycle )
    {
        LOG.info( "Lifecycle changed to {}", lifecycle );
        switch ( lifecycle )
        {
            case PAUSED:
            case FAILED:
            case HALTING:
                if (subscriber != null)
                {
                    subscriber.pause();
                }
                break;
            default:
                if (subscriber != null)
                {
                    subscriber.unpause();
                }
        }
    }

    @Override
    public void doLaunch( final MessageInput input ) throws MisfireException

    {
        // Registers an unpause for when the server is running; if the callback fires before the
        // subscriber exists, the null check makes it a no-op.
        serverStatus.awaitRunning( () -> lifecycleStateChange( Lifecycle.RUNNING ) );

		// The HTTP proxy is only used when it is enabled in the cluster plugin config
		CloudPluginConfiguration config = clusterConfigService.get(CloudPluginConfiguration.class);
		LOG.info("Starting ATP Input");
		// A proxy is used only when the cluster config exists, has the proxy enabled and a proxy
		// URI was injected; for example, with the proxy enabled but no injected URI, proxyUrl is
		// null.
		HttpUrl proxyUrl = (config == null ? null : (config.proxyEnabled() && httpProxyUri != null ? HttpUrl.get(httpProxyUri) : null));

        LOG.info("ATP Subscriber Created - about to create subscriber instance");
        // Credentials come from the three config keys declared in Config below.
        subscriber = new ATPSubscriber(
                inputConfig.getString(MS_APP_ID),
                inputConfig.getString(MS_APP_KEY),
                inputConfig.getString(MS_TENANT_ID),
                input,
		        proxyUrl);
        LOG.info("Subscriber Created - about to start thead");
        subscriber.start();
        LOG.info("Thread Started");
    }

    @Override
    public void doStop()
    {
        LOG.info("Stopping MS ATP Subscriber");
        if ( subscriber != null){
            // Returns only after the subscriber thread has signalled cleanup.
            subscriber.terminate();
        }
    }

    @Override
    public MetricSet getMetricSet()
    {
        return localRegistry;
    }

    /**
     * Assisted-inject factory the plugin uses to create the transport from an input's
     * Configuration.
     */
    @FactoryClass
    public interface Factory extends Transport.Factory<ATPTransport>
    {
        @Override
        ATPTransport create( Configuration configuration );

        @Override
        Config getConfig();

    }

    /**
     * All three fields are required; the app id and the secret are masked as password fields.
     */
    @ConfigClass
    public static class Config extends ThrottleableTransport.Config
    {

        @Override
        public ConfigurationRequest getRequestedConfiguration()
        {
            final ConfigurationRequest configRequest = super.getRequestedConfiguration();

            configRequest.addField( new TextField(
                    MS_TENANT_ID,
                    "Direcotry (Tentant) ID",
                    "",
                    "The GUID of the Azure Active Directory Tenant",
                    ConfigurationField.Optional.NOT_OPTIONAL ) );

            configRequest.addField( new TextField(
                    MS_APP_ID,
                    "Application (Client) ID",
                    "",
                    "The ID of the application within Azure AD",
                    ConfigurationField.Optional.NOT_OPTIONAL, TextField.Attribute.IS_PASSWORD) );

            configRequest.addField( new TextField(
                    MS_APP_KEY,
                    "Application (Client) Secret",
                    "",
                    "The secret key of the application within Azure AD",
                    ConfigurationField.Optional.NOT_OPTIONAL, TextField.Attribute.IS_PASSWORD) );

            return configRequest;
        }

    }

}
