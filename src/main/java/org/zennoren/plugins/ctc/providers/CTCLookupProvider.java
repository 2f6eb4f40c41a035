/*
 * Keeps an in-memory table of threat indicators fetched from a CTC server, answers lookups against
 * it, and posts a sighting back to the server for each hit. A scheduled task refreshes the table
 * every minute. It does a full refresh on the first run and again after six hours, and otherwise
 * fetches only recent changes and drops attributes older than the configured age. Attributes are
 * linked into a list ordered by timestamp so expiry can stop at the first attribute that is still
 * young enough. The table, event and attribute maps are shared between the refresh threads and
 * lookups under the lock on the table, while lookups hand sightings to a separate sender thread
 * through a bounded queue.
 */
package org.zennoren.plugins.ctc.providers;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.ArrayUtils;
import org.glassfish.jersey.apache.connector.ApacheConnectorProvider;
import org.glassfish.jersey.client.ClientConfig;
import org.zennoren.plugins.ctc.providers.ctc.Attribute;
import org.zennoren.plugins.ctc.providers.ctc.CTCLookupResult;
import org.zennoren.plugins.ctc.providers.ctc.Event;
import org.zennoren.plugins.ctc.providers.ctc.EventArray;
import org.zennoren.plugins.ctc.providers.ctc.EventObject;
import org.zennoren.plugins.ctc.providers.ctc.EventResponse;
import org.zennoren.plugins.ctc.providers.ctc.Index;
import org.graylog.plugins.pipelineprocessor.EvaluationContext;
import org.graylog2.plugin.Message;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.joda.time.DateTime;
import org.joda.time.Period;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used as one shared instance; initialize must run before lookups, because it creates the metrics
 * that lookups use and starts the refresh task and the sighting sender.
 */
public class CTCLookupProvider extends ConfiguredProvider {
    private static final Logger LOG = LoggerFactory.getLogger(CTCLookupProvider.class);
    /**
     * The protected constructor plus this eager instance gives one shared provider per class
     * loader.
     */
    private static CTCLookupProvider INSTANCE = new CTCLookupProvider();

    public static CTCLookupProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Timestamp is in epoch seconds, set when the lookup matched.
     */
    private static class Sighting {
        public Index index;
        long timestamp;
    }

    public static final String IDENTIFIER = "CTC";
    protected boolean initialized = false;

    /**
     * Maps an indicator value to the Index of every live attribute carrying it; a combination
     * attribute may appear under two keys.
     */
    protected HashMap<String, Index> table = new HashMap<>();
    /**
     * Head is the newest attribute by timestamp and tail the oldest, linked through next_by_time
     * (towards head) and prev_by_time (towards tail).
     */
    protected Attribute expire_head = null;
    protected Attribute expire_tail = null;
    /**
     * Events and attributes keyed by their server IDs; the attribute map is what stops a
     * re-fetched attribute being indexed twice.
     */
    protected HashMap<Integer, Event> events = new HashMap<>();
    protected HashMap<Integer, Attribute> attributes = new HashMap<>();
    protected DateTime last_run_time = null;
    protected DateTime last_global_refresh_time = null;
    protected Period max_ioc_age;

    /**
     * Bounded to 100 entries by lookupThreatIndicator and drained in arrival order by
     * processSightingsQueue; also used as the monitor for wait and notify.
     */
    List<Sighting> sightingsQueue = new ArrayList<>();
    private URI httpProxy;
    ExecutorService executorService = null;
    /**
     * Attributes whose type is a key here are dropped in fetchIOC instead of being indexed.
     */
    HashMap<String, Boolean> ignoreTypesTable = new HashMap<>();

    protected Meter lookupCount;
    protected Timer refreshTiming, lookupTiming;
    protected Counter numAttributes;


    protected CTCLookupProvider() {
        //CTC types we may see, but don't yet know what to do with
        String[] ignoreTypes = new String[]{"AS", "attachment", "campaign-id", "campaign-name", "comment", "counter", "country-of-residence",
                "datetime",
                "email-attachment", "email-body", "email-dst-display-name",
                "email-header", "email-message-id", "email-mime-boundary", "email-src-display-name", "email-subject", "email-thread-index",
                "email-x-mailer",
                "first-name", "float", "filename", "github-repository", "github-username", "hex", "http-method", "last-name", "link",
                "malware-sample", "malware-type", "middle-name", "other", "pattern-in-file", "pattern-in-memory", "pattern-in-traffic", "phone-number", "port",
                "primary-residence", "prtn", "regkey", "regkey|value",
                "sigma", "size-in-bytes", "snort", "ssdeep", "target-external", "target-location", "target-machine", "target-org", "target-user",
                "text", "threat-actor", "user-agent", "vulnerability", "whois-creation-date", "whois-registrant-name",
                "whois-registrant-org", "whois-registrant-phone", "whois-registrar", "windows-scheduled-task", "windows-service-displayname", "windows-service-name", "yara"};
        for (String type : ignoreTypes) {
            ignoreTypesTable.put(type, true);
        }
        // Pool for the per-event fetches of a full refresh, e.g. 8 threads on a 4-core host,
        // capped at 20 from 10 cores up.
        executorService = Executors.newFixedThreadPool(Math.min(20, Runtime.getRuntime().availableProcessors() * 2));
    }

    private ClusterConfigService clusterConfigService;

    /**
     * Repeat calls return at once, so only the first set of metrics, proxy and configuration takes
     * effect.
     */
    public void initialize(ClusterConfigService clusterConfigService, MetricRegistry metrics, ObjectMapper objectMapper, URI httpProxyUri) {
        if (initialized) {
            return;
        }
        lookupCount = metrics.meter(MetricRegistry.name(getClass(), "lookupCount"));
        refreshTiming = metrics.timer(MetricRegistry.name(getClass(), "refreshTime"));
        lookupTiming = metrics.timer(MetricRegistry.name(getClass(), "lookupTime"));
        numAttributes = metrics.counter(MetricRegistry.name(getClass(), "numAttributes"));
        httpProxy = httpProxyUri;
        initializeConfigRefresh(clusterConfigService);
        ScheduledExecutorService sourceTableRefreshExecutor = Executors.newSingleThreadScheduledExecutor(
                new ThreadFactoryBuilder().setDaemon(true).setNameFormat("ctc-"+IDENTIFIER + "-refresher-%d").build());
        // Fixed delay means the next refresh starts one minute after the previous one ends, so two
        // refreshes never overlap; the first runs immediately.
        sourceTableRefreshExecutor.scheduleWithFixedDelay(() -> {
           try {
               refreshTable();
           } catch (Exception e) {
               LOG.error("Could not refresh [{}] table.", IDENTIFIER, e);
           }
        },0, 1, TimeUnit.MINUTES);
        Thread sightingsQueueProcessorThread = new Thread() {
            public void run() {
                processSightingsQueue();
            }
        };
        // Set before the thread starts, because the sender loop runs only while this flag is true.
        initialized = true;
        sightingsQueueProcessorThread.start();

    }

    /**
     * Runs on its own thread for the provider's life and sends each queued sighting to the server,
     * one request per attribute of the matched Index.
     */
    protected void processSightingsQueue() {
        synchronized (sightingsQueue) {
            try {
                // Blocks until the first lookup hit, so no client is built while nothing has
                // matched.
                sightingsQueue.wait();
            } catch (InterruptedException e) {
                LOG.info("Wait Interupted", e);
            }
        }
        // Same proxy handling as the refresh clients: with a proxy URI the Apache connector
        // carries it, otherwise the default connector is used.
        Client client;
        if (httpProxy != null) {
            ClientConfig config = new ClientConfig();
            config.property("jersey.config.client.proxy.uri", httpProxy.toString());
            config.connectorProvider(new ApacheConnectorProvider());
            client = ClientBuilder.newClient(config);
        } else client = ClientBuilder.newClient();
        WebTarget base = client
                .target(this.config.ctcServerUrl());
        while (initialized) {
            Sighting i = null;
            synchronized (sightingsQueue) {
                // On an empty queue it waits, then loops back to re-check, since a wakeup may find
                // the queue still empty.
                if (sightingsQueue.size() == 0) {
                    try {
                        sightingsQueue.wait();
                    } catch (InterruptedException e) {
                        LOG.info("Wait Interupted", e);
                    }
                    continue;
                }
                // Removing index 0 sends sightings in the order lookups queued them.
                i = sightingsQueue.remove(0);
            }
            if (i != null) {
                for (Attribute a : i.index.attributes) {
                    // Built by hand as JSON: the attribute ID plus the seconds timestamp from the
                    // lookup.
                    String sighting_data = "{\"request\": {\"id\": " + a.getId() + ", \"source\": \"CALM\", \"timestamp\": " + i.timestamp + " }}";
                    Response r = base.path("sightings/add").request()
                            .accept(MediaType.APPLICATION_JSON)
                            .header("Authorization", this.config.ctcKey())
                            .header("Content-Type", MediaType.APPLICATION_JSON)
                            .post(Entity.json(sighting_data));
                    // A non-200 reply stops sending the rest of this Index's attributes; the
                    // sighting is not queued again.
                    if (r.getStatus() != 200) {
                        r.close();
                        break;
                    }
                    r.close();
                }
            }
        }
    }

    public CTCLookupResult lookupThreatIndicator(EvaluationContext context, String field, String value) {
        return lookupThreatIndicator(context.currentMessage(), field, value);
    }

    /**
     * Matches the value exactly as a table key; field and message only go into the result, which
     * receives a null Index when nothing matched.
     */
    public CTCLookupResult lookupThreatIndicator(Message message, String field, String value) {
        Timer.Context c = lookupTiming.time();
        Index i = null;
        // The lock keeps the read from running while a refresh is changing the map.
        synchronized (table) {
            i = table.get(value);
        }
        CTCLookupResult r = CTCLookupResult.buildFromIntel(config.ctcServerUrl(), message, field, i);
        c.close();
        lookupCount.mark();
        if (i != null) {
            Sighting s = new Sighting();
            s.index = i;
            s.timestamp = new DateTime().getMillis() / 1000;
            synchronized (sightingsQueue) {
                // When 100 sightings are already waiting, this one is dropped so lookups never
                // block on the sender.
                if (sightingsQueue.size() < 100) {
                    sightingsQueue.add(s);
                    sightingsQueue.notify();
                }
            }
        }
        return r;
    }

    /**
     * Walks from the oldest attribute towards the newest and stops at the first one inside the age
     * limit; e.g. with a 30-day age, anything stamped over 30 days ago is removed. Called with the
     * table lock held.
     */
    private void removeOldEntries() {
        DateTime expireTime = new DateTime().minus(max_ioc_age);
        Attribute a = expire_tail;
        int num_expired = 0;
        while (a != null) {
            if (new DateTime(a.getTimestamp() * 1000).isBefore(expireTime)) {
                num_expired++;
                removeAttribute(a);
                // Still works after removal because removeAttribute changes only the neighbours'
                // links, not this attribute's next_by_time.
                a = a.next_by_time;
            } else
                break;
        }
        LOG.info("Removed {} expired entries", num_expired);
    }

    /**
     * Undoes addToIndex: unlinks from the time list, removes the attribute from each Index key it
     * was stored under, drops empty Index entries and events, and updates the counter.
     */
    private void removeAttribute(Attribute attribute) {
        // A null prev_by_time marks the oldest entry; removing the only entry empties both ends.
        if (attribute.prev_by_time == null) {
            // tail
            expire_tail = attribute.next_by_time;
            if (expire_tail == null)
                expire_head = null;
            else
                expire_tail.prev_by_time = null;
        } else if (attribute.next_by_time == null) {
            expire_head = attribute.prev_by_time;
            if (expire_head == null)
                expire_tail = null;
            else
                expire_head.next_by_time = null;
        } else {
            // Middle entry: its neighbours are joined to each other.
            attribute.prev_by_time.next_by_time = attribute.next_by_time;
            attribute.next_by_time.prev_by_time = attribute.prev_by_time;

        }

        String type = attribute.getType();
        String value1 = null;
        String value2 = null;
        String mainType = null;
        String subtype = null;
        if (type.contains("|")) {
            // It's a combination type
            String types[] = type.split("\\|");
            mainType = types[0];
            subtype = types[1];
            String values[] = attribute.getValue().split("\\|");
            value1 = values[0];
            value2 = values[1];

        } else {
            mainType = type;
            value1 = attribute.getValue();
        }

        // Mirrors addToIndex, which never stores a filename first part as a key.
        if (!mainType.equals("filename")) {
            Index idx = table.get(value1);
            if (idx != null) {
                idx.attributes.remove(attribute);
                if (idx.attributes.size() == 0)
                    table.remove(value1);
            }

        }

        // For a plain type, subtype and value2 stay null, so this looks up a null key.
        if (!"port".equals(subtype)) {
            Index idx = table.get(value2);
            if (idx != null) {
                idx.attributes.remove(attribute);
                if (idx.attributes.size() == 0)
                    table.remove(value2);
            }

        }

        Event e = attribute.getEvent();
        e.removeAttribute(attribute);
        // An event is forgotten once its last indexed attribute is gone.
        if (e.getAttribute_count() == 0) {
            events.remove(e.getId());
        }

        numAttributes.dec();

        attributes.remove(attribute.getId());

    }

    /**
     * Any failure in the refresh is logged and swallowed so the scheduled task keeps running; the
     * timer is recorded only when the refresh completes.
     */
    protected void refreshTable() throws ExecutionException {
        try {
            Timer.Context c = refreshTiming.time();
            doRefreshTable();
            c.stop();
        } catch (Throwable e) {
            LOG.error("Could not refresh threat table", e);
        }
        LOG.info("Refresh Complete - there are now {} indicators loaded", numAttributes.getCount());
    }

    /**
     * Chooses between a full refresh, when last_run_time is null, and an incremental one that
     * first expires old entries.
     */
    protected void doRefreshTable() {
        // Refresh internal mem table
        LOG.info("Refreshing internal table of CTC threats.");

        // Without configuration, or with the provider disabled, nothing is fetched or expired.
        if (this.config == null || !this.config.ctcEnabled()) {
            LOG.info("No Configuration yet - skiping refresh");
            return;
        }
        max_ioc_age = this.config.ctcTimePeriod();
        final DateTime nowDT = new DateTime();
        if (last_run_time == null) {
            // First time through so just fetch enough events to cover max age we are using


            last_run_time = nowDT.minus(max_ioc_age);
            last_global_refresh_time = new DateTime();
            Client client;
            if (httpProxy != null) {
                ClientConfig config = new ClientConfig();
                config.property("jersey.config.client.proxy.uri", httpProxy.toString());
                config.connectorProvider(new ApacheConnectorProvider());
                client = ClientBuilder.newClient(config);
            } else client = ClientBuilder.newClient();
            client.register(JacksonJsonProvider.class);
            WebTarget base = client
                    .target(this.config.ctcServerUrl());


            // The base URL is expected to list events; each is then fetched in full by fetchIOC.
            Response r = base.request()
                    .accept(MediaType.APPLICATION_JSON)
                    .header("Authorization", this.config.ctcKey())
                    .header("Content-Type", MediaType.APPLICATION_JSON)
                    .get();
            if (r.getStatus() != 200) {
                LOG.error("Could not get CTC events - code {} - {}",
                        r.getStatus(), r.getStatusInfo());
                r.close();
                client.close();
                return;
            } else {
                // Existing maps are not cleared; fetchIOC skips attribute IDs already held, so a
                // full refresh only adds.
                Event[] events = r.readEntity(Event[].class);
                client.close();

                // Fetch everything - then suck em in
                int num_attr = 0;
                int num_ev = 0;
                ArrayList<Future<Integer>> eventsFetchList = new ArrayList<>();
                for (Event ev : events) {

                    // Only published events with at least one attribute get a fetch task, run in
                    // parallel on the pool.
                    if (ev.isPublished() && ev.getAttribute_count() > 0) {
                        eventsFetchList.add(executorService.submit(new Callable<Integer>() {
                            public Integer call() throws Exception {
                                return fetchIOC(nowDT, ev.getId());
                            }
                        }));
                        num_ev++;
                    }
                }

                int num = 0;
                // Waiting on each future in turn sums the new-attribute counts; a failed task is
                // logged and left out of the sum.
                for (Future<Integer> f : eventsFetchList) {
                    try {
                        num_attr += f.get();
                        num++;
                        if (num % 250 == 0) {
                            LOG.info("Fetched {} attributes from {} out of {} events", num_attr, num, eventsFetchList.size());
                        }
                    } catch (InterruptedException e) {
                        LOG.error("Could not get event attributes", e);
                    } catch (ExecutionException e) {
                        LOG.error("Could not get event attributes", e);
                    }
                }

                LOG.info("Fetched {} new attributes from {} events", num_attr, num_ev);

            }
            // Incremental runs search from this time, less a five-minute overlap.
            last_run_time = new DateTime();
        } else {
            // Expiry changes the table, so it holds the lock that lookups take.
            synchronized (table) {
                removeOldEntries();
            }
            // Event ID 0 selects the search by timestamp alone rather than by event.
            int num_attr = fetchIOC(nowDT, 0);
            LOG.info("Fetched {} new attributes", num_attr);
            last_run_time = new DateTime();
            // If the last full refresh is more than six hours old, do a full refresh next time
            // so that events we may have missed are picked up
            if (last_global_refresh_time.getMillis() / 1000 < (last_run_time.getMillis() / 1000) - 60 * 60 * 6) {
                // With a full refresh stamped at 00:00, the run ending after 06:00 sets this to
                // null, so the next run takes the full refresh path.
                last_run_time = null;
            }
        }

    }

    /**
     * Asks the server for published events changed since last_run_time, either all of them
     * (eventId 0) or one event, and indexes the attributes that pass the filters. Returns how many
     * attributes were newly indexed, or 0 when the request fails.
     */
    protected int fetchIOC(DateTime nowDT, int eventId) {
        Client client;
        if (httpProxy != null) {
            ClientConfig config = new ClientConfig();
            config.property("jersey.config.client.proxy.uri", httpProxy.toString());
            config.connectorProvider(new ApacheConnectorProvider());
            client = ClientBuilder.newClient(config);
        } else
            client = ClientBuilder.newClient();
        client.register(JacksonJsonProvider.class);
        WebTarget base = client
                .target(this.config.ctcServerUrl());

        // The all-events search subtracts 300 seconds so changes near the previous run's boundary
        // are not missed.
        String search_data = "{\"request\":{\"published\": true," +
                "\"timestamp\":\"" + ((last_run_time.getMillis() / 1000) - 300) + "\"}}";
        if (eventId > 0) {
            search_data = "{\"request\":{\"published\": true, \"eventid\":" + eventId + ", \"timestamp\":\"" + (last_run_time.getMillis() / 1000) + "\"}}";
        }
        Response r = base.path("events/restSearch").request()
                .accept(MediaType.APPLICATION_JSON)
                .header("Authorization", this.config.ctcKey())
                .header("Content-Type", MediaType.APPLICATION_JSON)
                .post(Entity.json(search_data));
        if (r.getStatus() != 200) {
            LOG.error("Could not get CTC events - code {} - {}",
                    r.getStatus(), r.getStatusInfo());
            r.close();
        } else {
            EventResponse events = r.readEntity(EventResponse.class);

            int num_new_attributes = 0;
            for (EventArray ev : events.response) {
                Event e = ev.event;
                Event t;
                // Full refresh runs fetches in parallel: the shared maps are used under the table lock.
                synchronized (table) {
                    // The first Event object seen for an ID is kept, and later fetches attach
                    // their attributes to it.
                    t = this.events.get(e.getId());
                    if (t == null) {
                        t = e;
                        this.events.put(e.getId(), e);
                    }
                }
                // Attributes held inside event objects are searched along with the event's own
                // attributes.
                Attribute all[] = e.getAttributes();
                EventObject objects[] = e.getEventObject();
                for (EventObject o : objects) {
                    all = ArrayUtils.addAll(all, o.getAttribute());
                }
                for (Attribute a : all) {
                    // Check if its a type we are not interested in
                    Boolean ignore = ignoreTypesTable.get(a.getType());
                    // An attribute is dropped when its type is in the ignore table or its to_ids
                    // flag is false.
                    if (((ignore != null) && (ignore.booleanValue())) ||
                            (!a.isTo_ids())
                    ) {
                        t.removeAttribute(a);
                    } else {
                        synchronized (table) {
                            // See if we already have an attribute with the same ID
                            if ((attributes.get(a.getId()) == null) &&
                                    (a.getTimestamp() > (nowDT.minus(max_ioc_age)).getMillis() / 1000)
                            ) {
                                // Only added when the ID is unseen and its timestamp lies within
                                // the age limit measured from the refresh start time.
                                t.addAttribute(a);
                                a.setEvent(t);
                                addToIndex(t, a);
                                this.attributes.put(a.getId(), a);
                                num_new_attributes++;
                            }
                        }

                    }
                }
            }
            client.close();
            return num_new_attributes;
        }

        client.close();
        return 0;

    }

    /**
     * Must run under the table lock: it links the attribute into the time list and stores it under
     * its value key or keys in the table.
     */
    private void addToIndex(Event e, Attribute a) {
        // Insert at right point in list
        if (expire_head == null) {
            expire_head = a;
            expire_tail = a;
            a.prev_by_time = null;
            a.next_by_time = null;
        } else {
            // Walks from the newest towards the oldest past every entry that is not older than the
            // new one; e.g. in 100, 200, 300, a new 250 stops at 200.
            Attribute t = expire_head;
            while ((t != null) && (new DateTime(t.getTimestamp() * 1000).isBefore
                    (new DateTime(a.getTimestamp() * 1000)) == false)) {
                t = t.prev_by_time;
            }
            // No older entry exists, so the new attribute becomes the oldest.
            if (t == null) {
                // end of tail
                a.prev_by_time = null;
                a.next_by_time = expire_tail;
                expire_tail.prev_by_time = a;
                expire_tail = a;
            } else if (t == expire_head) {
                a.next_by_time = null;
                a.prev_by_time = expire_head;
                expire_head.next_by_time = a;
                expire_head = a;
            } else {
                // Goes somewhere inside
                a.prev_by_time = t;
                a.next_by_time = t.next_by_time;
                t.next_by_time = a;
                a.next_by_time.prev_by_time = a;

            }
        }
        String type = a.getType();
        String value1 = null;
        String value2 = null;
        String mainType = null;
        String subtype = null;
        // Same split as in removeAttribute; both must agree or removal would miss keys.
        if (type.contains("|")) {
            // It's a combination type
            String types[] = type.split("\\|");
            mainType = types[0];
            subtype = types[1];
            String values[] = a.getValue().split("\\|");
            value1 = values[0];
            value2 = values[1];

        } else {
            mainType = type;
            value1 = a.getValue();
        }

        // The filename half of a combination is not used as a key, so a "filename|md5" attribute
        // is found by its hash only.
        if (!mainType.equals("filename")) {
            Index idx = table.get(value1);
            if (idx == null) {
                idx = new Index();
                idx.key = value1;
                idx.attributes.add(a);
                table.put(value1, idx);
            } else {
                idx.attributes.add(a);
            }
        }

        // A port is never a key, so "ip-dst|port" is found by its address only.
        if (!"port".equals(subtype)) {
            if (value2 != null) {
                Index idx = table.get(value2);
                if (idx == null) {
                    idx = new Index();
                    idx.key = value2;
                    idx.attributes.add(a);
                    table.put(value2, idx);
                } else {
                    idx.attributes.add(a);
                }
            }
        }
        // Paired with the decrement in removeAttribute, so the counter tracks how many attributes
        // are indexed.
        numAttributes.inc();
    }
}
