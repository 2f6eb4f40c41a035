/*
 * Polls the Google Admin Reports API for the activity of up to five applications (admin, calendar,
 * drive, login, token) and feeds each event to a Graylog input as its own raw message. run() first
 * restores or creates a memory-mapped state file holding one last-collected time per application.
 * It then builds an HTTP transport, which may go through a proxy, and a service-account
 * credential, and loops. On each pass, fetchLogs() pulls the next window of at most an hour for
 * every enabled application and advances that application's entry in collectTimes, then
 * saveTimes() writes all five times back. Other threads call pause(), unpause() and terminate(),
 * which coordinate with the loop through volatile flags and two latches.
 */
package org.zennoren.cybanetix.cloud.input.google;

import com.google.api.client.extensions.jetty.auth.oauth2.LocalServerReceiver;
import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.admin.reports.Reports;
import com.google.api.services.admin.reports.ReportsScopes;
import com.google.api.services.admin.reports.model.Activities;
import com.google.api.services.admin.reports.model.Activity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import okhttp3.HttpUrl;

import org.zennoren.cybanetix.cloud.input.SubscriberTransport;

import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.plugin.journal.RawMessage;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The thread fetching G Suite activity reports and sending them to Graylog.
 */
public class GSuiteSubscriber extends Thread implements SubscriberTransport.Subscriber {
    private static final Logger LOG = LoggerFactory.getLogger(GSuiteSubscriber.class);
    public static final int SLEEP_INTERVAL_SECS = 5;

    private static final String APPLICATION_NAME =
            "Example Reports API";

    private static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
    private static final DateTimeFormatter DATE_FORMATTER = ISODateTimeFormat.dateTime();

    /**
     * Counted down once, by cleanup(); terminate() waits on it, so terminate() returns only after
     * run() has released its transport.
     */
    private volatile CountDownLatch runningLatch = new CountDownLatch(1);
    /**
     * Swapped for a fresh latch on every unpause(), so it is volatile: the loop must see the new
     * latch before its next pause.
     */
    private volatile CountDownLatch pausedLatch = new CountDownLatch(1);
    private volatile boolean running = true;
    private volatile boolean paused = false;

    // configuration parameters
    private final MessageInput sourceInput;
    private final String authUsername;
    private final String authFile;
    private boolean enableAdmin;
    private boolean enableCalendar;
    private boolean enableDrive;
    private boolean enableLogin;
    private boolean enableToken;

    private NetHttpTransport httpTransport = null;
    private LocalServerReceiver receiver = null;
    private final HttpUrl proxyUrl;
    private static final Set<String> SCOPES = ReportsScopes.all();

    /**
     * Last collected time per application, keyed by the same five names passed to fetchLogs(); the
     * next window for that application starts here.
     */
    Map<String, DateTime> collectTimes = new HashMap<>();
    /**
     * Five longs in the order admin, calendar, drive, login, token (40 bytes) inside a 1024-byte
     * mapping; reads in run() and writes in saveTimes() must keep this order.
     */
    MappedByteBuffer stateBuffer = null;

    /**
     * Arguments come as admin, drive, logins, calendar, tokens, which is not the order of the
     * fields, so callers must match this parameter list.
     */
    public GSuiteSubscriber(String authUsername,
                            String authFile,
                            boolean enableAdmin,
                            boolean enableDrive,
                            boolean enableLogins,
                            boolean enableCalendar,
                            boolean enableTokens,
                            MessageInput input,
                            HttpUrl proxyUrl) {
        LOG.info("Creating new GSuiteSubscriber");
        this.authUsername = authUsername;
        this.authFile = authFile;
        this.enableAdmin = enableAdmin;
        this.enableDrive = enableDrive;
        this.enableLogin = enableLogins;
        this.enableCalendar = enableCalendar;
        this.enableToken = enableTokens;
        this.sourceInput = input;
        this.proxyUrl = proxyUrl;
    }

    /** Pause collection of events. **/
    public void pause() {
        paused = true;
    }

    /** Unpause collection of events. **/
    public void unpause() {
        paused = false;
        // Releases a loop waiting on the old latch; the replacement is what the next pause() will
        // block on.
        pausedLatch.countDown();
        pausedLatch = new CountDownLatch(1);
    }

    private void saveTimes() {
        // Uses relative puts from position zero, so the previous call or the restore step must
        // have left the buffer rewound; every key must already be in collectTimes, even for
        // disabled applications.
        stateBuffer.putLong(collectTimes.get("admin").getMillis());
        stateBuffer.putLong(collectTimes.get("calendar").getMillis());
        stateBuffer.putLong(collectTimes.get("drive").getMillis());
        stateBuffer.putLong(collectTimes.get("login").getMillis());
        stateBuffer.putLong(collectTimes.get("token").getMillis());
        // Leaves position at zero for the next save; without it the next pass would write past the
        // first 40 bytes.
        stateBuffer.rewind();
    }

    @Override
    public void run() {
        LOG.info("GSuiteSubscriber thread starting...");
        
        // Create or restore timestamp state file
        FileChannel fileChannel = null;
        try {
            // The file name carries the input id, so each input keeps its own times.
            File stateFile = new File("/etc/calm/server/.g-suite-datestsamp-" + sourceInput.getId() + ".dat");
            if (stateFile.exists()) {
                fileChannel = new RandomAccessFile(stateFile, "rw").getChannel();
                // The mapping stays usable after the channel is closed below, which is how
                // saveTimes() keeps writing to the file later.
                stateBuffer = fileChannel.map(FileChannel.MapMode.READ_WRITE, 0, 1024);
                collectTimes.put("admin", new DateTime(stateBuffer.getLong()).withZone(DateTimeZone.UTC));
                collectTimes.put("calendar", new DateTime(stateBuffer.getLong()).withZone(DateTimeZone.UTC));
                collectTimes.put("drive", new DateTime(stateBuffer.getLong()).withZone(DateTimeZone.UTC));
                collectTimes.put("login", new DateTime(stateBuffer.getLong()).withZone(DateTimeZone.UTC));
                collectTimes.put("token", new DateTime(stateBuffer.getLong()).withZone(DateTimeZone.UTC));

                LOG.info("Restoring lastCollect time from state");
                // Rewound so the first saveTimes() overwrites the same five slots it just read.
                stateBuffer.rewind();
                fileChannel.close();
            } else {
                RandomAccessFile raf = new RandomAccessFile(stateFile, "rw");
                fileChannel = raf.getChannel();
                // Mapping a new, empty file READ_WRITE extends it to the mapped length of 1024
                // bytes.
                stateBuffer = fileChannel.map(FileChannel.MapMode.READ_WRITE, 0, 1024);
                // A new input starts seven days back, and the loop catches up one hour per pass
                // for each application.
                DateTime start = DateTime.now().minusDays(7).withZone(DateTimeZone.UTC);
                collectTimes.put("admin", new DateTime(start.getMillis()).withZone(DateTimeZone.UTC));
                collectTimes.put("calendar", new DateTime(start.getMillis()).withZone(DateTimeZone.UTC));
                collectTimes.put("drive", new DateTime(start.getMillis()).withZone(DateTimeZone.UTC));
                collectTimes.put("login", new DateTime(start.getMillis()).withZone(DateTimeZone.UTC));
                collectTimes.put("token", new DateTime(start.getMillis()).withZone(DateTimeZone.UTC));
                LOG.info("creating lastCollect time");
                saveTimes();
                raf.close();
            }
        } catch (FileNotFoundException e) {
            LOG.error("Could not create memory mapped state file", e);
            cleanup();
            return;
        } catch (IOException e) {
            LOG.error("Could not create memory mapped state file", e);
            cleanup();
            return;
        } finally {
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                    LOG.error("Could not close file channel", e);
                }
            }
        }

        // When this fails, the error is only logged and httpTransport stays null for the
        // credential and service below.
        try {
            // A configured proxy carries both the token and the Reports requests.
            httpTransport = proxyUrl == null ? GoogleNetHttpTransport.newTrustedTransport()
                    : new NetHttpTransport.Builder().trustCertificates(GoogleUtils.getCertificateTrustStore())
                            .setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyUrl.host(), proxyUrl.port()))).build();
        } catch (GeneralSecurityException e) {
            LOG.error("Could not create GoogleNetHttpTransport", e);
        } catch (IOException e) {
            LOG.error("Could not create GoogleNetHttpTransport", e);
        }

        Reports service = null;
        try {
            // authFile holds the service-account key JSON itself, not a path, and is read from its
            // bytes.
            GoogleCredential keyCredential = GoogleCredential.fromStream(
                    new ByteArrayInputStream(authFile.getBytes()));
            GoogleCredential credential = new GoogleCredential.Builder()
                    .setTransport(httpTransport)
                    .setJsonFactory(JSON_FACTORY)
                    .setServiceAccountId(keyCredential.getServiceAccountId())
                    .setServiceAccountPrivateKey(keyCredential.getServiceAccountPrivateKey())
                    .setServiceAccountScopes(SCOPES)
                    .setServiceAccountUser(authUsername)
                    .build();
            service = new Reports.Builder(httpTransport, JSON_FACTORY, credential)
                    .setApplicationName(APPLICATION_NAME)
                    .build();
        } catch (IOException e) {
            LOG.error("Could not create Reports API Service", e);
            cleanup();
            return;
        }

        while (running) {
            boolean dontSleep = false;
            // Pause thread if requested to do so.
            // Read before paused, so an unpause() in between cannot leave the loop on a fresh latch.
            CountDownLatch latch = pausedLatch;
            if (paused) {
                try {
                    // Also released by terminate(); the continue then rechecks running, so a
                    // terminated paused loop exits without fetching.
                    latch.await();
                } catch (InterruptedException e) {
                    LOG.error("Error waiting for unpause", e);
                }

                continue;
            }

            if (enableAdmin) {
                try {
                    dontSleep |= fetchLogs(service, "admin");
                } catch (IOException e) {
                    LOG.error("Error fetching GSuite {} logs", "admin", e);
                }
            }

            if (enableCalendar) {
                try {
                    dontSleep |= fetchLogs(service, "calendar");
                } catch (IOException e) {
                    LOG.error("Error fetching GSuite {} logs", "calendar", e);
                }
            }

            if (enableDrive) {
                try {
                    dontSleep |= fetchLogs(service, "drive");
                } catch (IOException e) {
                    LOG.error("Error fetching GSuite {} logs", "drive", e);
                }
            }

            if (enableLogin) {
                try {
                    dontSleep |= fetchLogs(service, "login");
                } catch (IOException e) {
                    LOG.error("Error fetching GSuite {} logs", "login", e);
                }
            }

            if (enableToken) {
                try {
                    dontSleep |= fetchLogs(service, "token");
                } catch (IOException e) {
                    LOG.error("Error fetching GSuite {} logs", "token", e);
                }
            }

            // Runs on every pass, so an application whose fetch threw keeps its old time on disk
            // and its window is retried.
            saveTimes();

            // If no enabled application brought anything up to the cap, then sleep for one minute.
            if (!dontSleep) {
                try {
                    LOG.info("Sleeping...");
                    // The sleep is not interrupted by terminate(), so terminate() can block for up
                    // to this minute.
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                }
            }
        }

        cleanup();
    }

    /**
     * Called on normal exit and on a state file or service-creation failure, so terminate() is
     * always released from its wait.
     */
    private void cleanup() {
        try {
            if (receiver != null) {
                // receiver is never set in the shown code, so only the transport is usually closed
                // here.
                receiver.stop();
                receiver = null;
            }
            // Null when run() ends before the transport is made.
            if (httpTransport != null) {
                httpTransport.shutdown();
                httpTransport = null;
            }
        } catch (IOException e) {
            LOG.error("Error shutting down transport", e);
        }

        runningLatch.countDown();
    }

    /**
     * Returns true when more data may be waiting right now, which makes the loop skip its sleep.
     * It returns false only when the window reached the present and held nothing. An IOException
     * leaves collectTimes unchanged for the next try.
     */
    private boolean fetchLogs(
            Reports service, String applicationName) throws IOException {

        int numEvents = 0;
        String userKey = "all";
        DateTime startTime = collectTimes.get(applicationName);
        // Example: a start of 10:00 gives an end of 11:00; if it is now 10:30, the end becomes
        // 10:28, two minutes behind the present.
        DateTime endTime = startTime.plusMinutes(60);
        DateTime nowTime = DateTime.now().minusMinutes(2);
        if (endTime.isAfter(nowTime)) {
            endTime = nowTime;
        }
        String startTimeStr = DATE_FORMATTER.print(startTime);
        String endTimeStr = DATE_FORMATTER.print(endTime);
        Activities result = null;


        // Fetch the activities of the time window page by page.
        do {
            // The same time window and filters are sent for every page; only the page token
            // differs.
            Reports.Activities.List remoteCall =
                    service.activities().list(userKey, applicationName)
                            .setMaxResults(1000)
                            .setStartTime(startTimeStr)
                            .setEndTime(endTimeStr);

            // Null on the first request, so the first page is fetched without a token.
            if (result != null) {
                String nextPageToken = result.getNextPageToken();
                if (nextPageToken != null) {
                    remoteCall.setPageToken(nextPageToken);
                }
            }

            result = remoteCall.execute();
            List<Activity> activities = result.getItems();

            // Decompose the activity record into discrete events, and place
            // each into its own activity record (with the same contents),
            // but with a single event attached.
            if (activities == null || activities.size() == 0) {
                LOG.info("Got {} {} activities", 0, applicationName);
                // An empty page stops paging even if a token was returned, and the window still
                // counts as collected.
                break;
            } else {
                for (Activity activity : activities) {
                    List<Activity.Events> activityEvents = activity.getEvents();

                    for (Activity.Events e : activityEvents) {
                        List<Activity.Events> t = new ArrayList<Activity.Events>();
                        t.add(e);
                        // Replaces the events of the shared activity in place, so each message
                        // carries the activity fields with just this one event.
                        activity.setEvents(t);
                        // getBytes() uses the platform default charset to encode the string form.
                        sourceInput.processRawMessage(new RawMessage(activity.toString().getBytes()));
                    }
                }

                // Counts activities, not events; only whether it is zero matters below.
                numEvents += activities.size();
            }
        } while (result != null && result.getNextPageToken() != null);

        // Moves the start of the next window to this end, so windows never overlap; a 10:00 start
        // capped at 10:28 next starts at 10:28.
        collectTimes.put(applicationName, endTime);

        // Reference comparison: true only when endTime was capped to nowTime above. An empty
        // window that ended before the present still returns true so the next hour is fetched at
        // once.
        if (numEvents == 0 && endTime == nowTime) {
            return false;
        }

        return true;
    }

    public void terminate() {
        // Seen by the loop only at its next check, after any fetch or sleep that is under way.
        running = false;
        // Releases a paused loop, which then sees running false.
        pausedLatch.countDown();

        try {
            // Blocks until cleanup() counts the latch down; if run() never starts, this wait does
            // not end.
            runningLatch.await();
        } catch (InterruptedException e) {
            LOG.error("waiting on thread to stop", e);
        }
    }
}
