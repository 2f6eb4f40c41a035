/*
 * Graylog message processor that stamps each message with its timestamp drift in whole seconds
 * against the node clock. It replaces timestamps lying beyond a configured window in the future
 * with the current time, and publishes a throttled generic notification for messages outside the
 * window on either side. The window comes from EnrichmentConfiguration, read from cluster config
 * at construction and re-read when the event bus reports a change to that class. Each batch uses
 * one shared "now", and the notification throttle is a static timestamp shared across instances.
 */
package org.zennoren.cybanetix.processors;

import com.codahale.metrics.MetricRegistry;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.net.URI;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;

import org.graylog2.cluster.ClusterConfigChangedEvent;
import org.graylog2.notifications.Notification;
import org.graylog2.notifications.NotificationService;
import org.graylog2.plugin.Message;
import org.graylog2.plugin.Messages;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.graylog2.plugin.messageprocessors.MessageProcessor;
import org.graylog2.plugin.system.NodeId;
import org.joda.time.DateTime;
import org.joda.time.Period;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Message processor that records the timestamp drift of each message, resets timestamps
 * that lie too far in the future and notifies about messages that arrive out of time.
 */
public class EnrichmentProcessor implements MessageProcessor {
    private static final Logger LOG = LoggerFactory.getLogger(EnrichmentProcessor.class);
    private final ClusterConfigService clusterConfigService;
    private final ScheduledExecutorService scheduler;
    private final MetricRegistry metricRegistry;

    /**
     * Holds the whole configuration, but process reads only the cached maxDelta, which reload
     * reassigns alongside this reference.
     */
    private final AtomicReference<EnrichmentConfiguration> config;

    /**
     * Supplies Graylog with the display name and implementation class name under which this
     * processor is registered.
     */
    public static class Descriptor implements MessageProcessor.Descriptor {
        @Override
        public String name() {
            return "Cybanetix Enrichment Processor";
        }

        @Override
        public String className() {
            return EnrichmentProcessor.class.getCanonicalName();
        }
    }

    private boolean enabled = true;
    private NotificationService notificationService;
    private NodeId nodeId;
    private Period maxDelta;

    @Inject
    public EnrichmentProcessor(ClusterConfigService clusterConfigService,
                               @Named("daemonScheduler") ScheduledExecutorService scheduler,
                               EventBus eventBus,
                               MetricRegistry metricRegistry,
                               @Named("http_proxy_uri") @Nullable URI httpProxyUri,
                               NotificationService notificationService,
                               NodeId nodeId) {

        this.clusterConfigService = clusterConfigService;
        this.scheduler = scheduler;
        this.metricRegistry = metricRegistry;
        this.notificationService = notificationService;
        this.nodeId = nodeId;
        // Falls back to defaultConfig when no EnrichmentConfiguration is stored in the cluster.
        EnrichmentConfiguration config = clusterConfigService.getOrDefault(EnrichmentConfiguration.class, EnrichmentConfiguration.defaultConfig());
        this.config = new AtomicReference<>(config);
        this.maxDelta = config.maxTimeDelta();
        // Subscribes updateConfig to event-bus events, after every field above has been assigned.
        eventBus.register(this);
    }

    // Time of the last out-of-time notification; notifications are sent at most every 5 minutes.
    private static volatile long lastNotifyTime = 0;

    @Override
    public Messages process(Messages messages) {

        if (!enabled) {
            return messages;
        }

        DateTime now = DateTime.now();
        // Joda's toStandardDuration throws for a Period containing months or years; this happens
        // outside the per-message try, so the whole batch call would fail.
        long maxTimeDelta = maxDelta.toStandardDuration().getMillis();
        long nowTime = now.getMillis();
        for (Message message : messages) {

            try {
                DateTime messageTimestamp = message.getTimestamp();
                // Each side is truncated to seconds before subtracting, e.g. message at
                // 12:00:10.900 and now at 12:00:05.100 give 10 - 5 = 5; positive means future,
                // negative means past.
                long timedrift = messageTimestamp.getMillis() / 1000 - nowTime / 1000;
                message.addField("ph-timestamp-delay", timedrift);

                // The window is inclusive, so a timestamp exactly maxTimeDelta away from now stays
                // untouched.
                if (messageTimestamp.getMillis() < (nowTime - maxTimeDelta) || messageTimestamp.getMillis() > (nowTime + maxTimeDelta)) {

                    if (messageTimestamp.getMillis() > (nowTime + maxTimeDelta)) {
                        // The old value is preserved first, then the timestamp is set to the
                        // batch's shared now.
                        message.addField("ph-original-timestamp", message.getField("timestamp"));
                        message.addField("timestamp", now);


                        // 300000 ms is five minutes; because lastNotifyTime starts at 0, the first
                        // out-of-window message always notifies.
                        if (lastNotifyTime + 300000 < nowTime) {
                            Notification n = notificationService.buildNow()
                                            .addNode(nodeId.toString())
                                            .addType(Notification.Type.GENERIC)
                                            .addSeverity(Notification.Severity.NORMAL)
                                            .addDetail("title", "CALM is recieving messages out of time")
                                            .addDetail("description", "Recieved a message from " + message.getSource() + " that was " + timedrift + " seconds in the future. The time has been adjusted");


                            // Locking the shared service serializes publishing across processor
                            // threads.
                            synchronized (notificationService) {
                                notificationService.publishIfFirst(n);
                            }
                            lastNotifyTime = nowTime;
                        }
                    } else {

                        // Past messages keep their timestamp; only the notification is raised,
                        // with the drift negated to a positive second count.
                        if (lastNotifyTime + 300000 < nowTime) {
                            Notification n = notificationService.buildNow()
                                    .addNode(nodeId.toString())
                                    .addType(Notification.Type.GENERIC)
                                    .addSeverity(Notification.Severity.NORMAL)
                                    .addDetail("title", "CALM is recieving messages out of time")
                                    .addDetail("description", "Recieved a message from " + message.getSource() + " that was " + (timedrift * -1) + " seconds in the past");


                            synchronized (notificationService) {
                                notificationService.publishIfFirst(n);
                            }
                            lastNotifyTime = nowTime;
                        }
                    }
                }

            } catch (Exception e) {
                // A failure on one message is logged and the loop continues; the message stays in
                // the returned batch.
                LOG.error("Could not enrich log message: {}", message.toString(), e);
            }
        }

        return messages;
    }

    @Subscribe
    public void updateConfig(ClusterConfigChangedEvent event) {
        // The event names the changed config class by canonical name; changes to other config
        // types are ignored.
        if (EnrichmentConfiguration.class.getCanonicalName().equals(event.type())) {
            reload();
        }
    }

    private void reload() {
        EnrichmentConfiguration newConfig = clusterConfigService.getOrDefault(EnrichmentConfiguration.class, EnrichmentConfiguration.defaultConfig());
        config.set(newConfig);
        // A batch already running keeps the window it computed at its start.
        maxDelta = newConfig.maxTimeDelta();
    }
}
