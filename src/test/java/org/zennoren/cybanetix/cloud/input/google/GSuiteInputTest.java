package org.zennoren.cybanetix.cloud.input.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;
import org.graylog2.plugin.Message;
import org.graylog2.plugin.configuration.Configuration;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.plugin.inputs.transports.ThrottleableTransport;
import org.graylog2.plugin.journal.RawMessage;
import org.graylog2.plugin.lifecycles.Lifecycle;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zennoren.cybanetix.cloud.config.CloudPluginConfiguration;
import org.zennoren.cybanetix.cloud.input.Stop;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.eventbus.EventBus;

import stubs.cloud.CloudStandIn;
import stubs.cloud.Reports;
import stubs.host.Host;

/** The G Suite input launched by the host against the cloud stand-in, then GSuiteCodec's rules. */
public class GSuiteInputTest {
    private static final String KEY_FILE = "stubs/.work/gsuite-key.json";
    /**
     * Created once before any test and shared by all of them except the proxy test, which makes
     * its own.
     */
    private static Host host;

    @BeforeClass
    public static void startHost() throws Exception {
        host = new Host(null);
    }

    /**
     * Splices the arguments into JSON text without escaping, so they must not contain quotes.
     * events is inserted raw and must already be a JSON array. time is a relative offset such as
     * -1d.
     */
    private static ObjectNode activity(String time, String actor, String events) throws Exception {
        return (ObjectNode) CloudStandIn.MAPPER.readTree("{\"id\":{\"time\":\"" + time + "\"},\"actor\":{\"email\":\"" + actor
                + "\"},\"events\":" + events + "}");
    }

    /** The input's settings: the admin user, the key that setup made, calendar disabled. */
    private static Map<String, Object> config() throws IOException {
        Map<String, Object> config = new HashMap<>();
        config.put(GSuiteTransport.GS_USER, "admin@example.com");
        // The key's contents, not its path, go into the configuration; a missing key file makes
        // this throw IOException before any input starts.
        config.put(GSuiteTransport.GS_KEY_FILE, new String(Files.readAllBytes(Paths.get(KEY_FILE)), StandardCharsets.UTF_8));
        // With calendar off, only login activities should become messages, which the first test
        // checks.
        config.put(GSuiteTransport.GS_CALENDAR, false);
        return config;
    }

    /** The cloud stand-in with the key that setup made and the admin user. */
    private static CloudStandIn cloud() throws Exception {
        // The JDK's HTTP server answers at once only without Nagle's delay; the subscriber then catches up 7 days in seconds.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        CloudStandIn cloud = new CloudStandIn(443);
        cloud.google().addKeyFile(new File(KEY_FILE));
        // Must match the user that config() sets.
        cloud.service(Reports.class).adminUser = "admin@example.com";
        return cloud;
    }

    /** Waits until the Reports stand-in has had no request for two seconds, as when the subscriber waits. */
    private static void awaitIdle(Reports reports) throws InterruptedException {
        // -1 keeps the first pass from ending the loop. Each pass records the count and sleeps 2
        // s, and the loop ends once the count equals the one taken before the sleep. With counts
        // 5, 7, 7 it records 5, then 7, then stops after about 4 s. A count still changing after
        // 60 s fails the assertion.
        int last = -1;
        for (long deadline = System.currentTimeMillis() + 60000; reports.requests.get() != last; Thread.sleep(2000)) {
            assertTrue("still polling", System.currentTimeMillis() < deadline);
            last = reports.requests.get();
        }
    }

    private static void deleteState(MessageInput input) {
        // The state file is named from the input id under the host's state directory; File.delete
        // returns false for a missing file instead of throwing.
        new File(Host.STATE_DIR.toFile(), ".g-suite-datestsamp-" + input.getId() + ".dat").delete();
    }

    @Test
    public void collectsEachEventOfTheEnabledApplicationsPageByPage() throws Exception {
        try (CloudStandIn cloud = cloud()) {
            Reports reports = cloud.service(Reports.class);
            // Three activities in one window and two a page: the second page is needed.
            reports.add("login", activity("-1d", "liz@example.com", "[{\"type\":\"login\",\"name\":\"login_failure\",\"parameters\":"
                    + "[{\"name\":\"login_type\",\"value\":\"google_password\"}]},{\"type\":\"login\",\"name\":\"login_success\",\"parameters\":[]}]"));
            reports.add("login", activity("-1d", "bob@example.com", "[{\"type\":\"logout\",\"name\":\"logout\"}]"));
            reports.add("login", activity("-1d", "ann@example.com", "[{\"type\":\"login\",\"name\":\"login_verification\",\"parameters\":"
                    + "[{\"name\":\"is_second_factor\",\"boolValue\":true}]}]"));
            // This calendar record must not become a message; the application-name assertion below
            // fails if it does.
            reports.add("calendar", activity("-1d", "bob@example.com", "[{\"type\":\"event_change\",\"name\":\"create_event\",\"parameters\":[]}]"));

            // Thread-safe list because the input's threads add to it while this thread polls its
            // size.
            List<Message> messages = new CopyOnWriteArrayList<>();
            MessageInput input = host.launchInput(GSuiteInput.class.getCanonicalName(), config(), messages::add);
            // Calendar comes before login in each round, so its window was asked for before the last login message arrives.
            for (long deadline = System.currentTimeMillis() + 60000; messages.size() < 4 && System.currentTimeMillis() < deadline; ) {
                Thread.sleep(200);
            }
            // Caught up, the subscriber sleeps although calendar is disabled.
            awaitIdle(reports);
            // The subscriber sees the stop only after its round and its minute of sleep: stop without waiting for it.
            new Thread(input::stop).start();
            deleteState(input);

            // Three login activities carry four events between them, one message per event.
            assertEquals(4, messages.size());
            // toMap throws IllegalStateException on a repeated name, so an event delivered twice
            // fails the test here.
            Map<String, Message> byName = messages.stream().collect(Collectors.toMap(m -> (String) m.getField("name"), m -> m));
            assertEquals(Collections.singleton("login"), messages.stream().map(m -> m.getField("id_applicationName")).collect(Collectors.toSet()));
            Message failure = byName.get("login_failure");
            // The message text is the record kind, the actor's email and the event name, joined by
            // spaces.
            assertEquals("admin#reports#activity liz@example.com login_failure", failure.getMessage());
            assertEquals("login", failure.getField("type"));
            // Each parameter becomes a field named param_ plus its name.
            assertEquals("google_password", failure.getField("param_login_type"));
            assertEquals("liz@example.com", byName.get("login_success").getField("actor_email"));
            assertEquals("bob@example.com", byName.get("logout").getField("actor_email"));
            // A boolValue parameter keeps its Boolean type instead of becoming text.
            assertEquals(true, byName.get("login_verification").getField("param_is_second_factor"));
        }
    }

    @Test
    public void stopReturnsWhilePaused() throws Exception {
        try (CloudStandIn cloud = cloud()) {
            Map<String, Object> config = config();
            // Graylog tells lifecycle changes only to transports that allow throttling.
            config.put(ThrottleableTransport.CK_THROTTLING_ALLOWED, true);
            MessageInput input = host.launchInput(GSuiteInput.class.getCanonicalName(), config, m -> { });
            host.injector().getInstance(EventBus.class).post(Lifecycle.PAUSED);
            // The round under way ends, then the subscriber waits at the top of its loop.
            awaitIdle(cloud.service(Reports.class));
            // Fails when stop has not come back within 10 s.
            assertTrue("stop did not return", Stop.within(input, 10000));
            deleteState(input);
        }
    }

    @Test
    public void stopReturnsWhenTheStateFileCannotBeMade() throws Exception {
        // Fixing the id before launch lets the test put a directory at the exact path of the state
        // file. It is reset in finally so later launches are not tied to it.
        host.inputId = new ObjectId().toHexString();
        // A directory where the state file belongs.
        File state = new File(Host.STATE_DIR.toFile(), ".g-suite-datestsamp-" + host.inputId + ".dat");
        // Fails if something already exists at that path.
        assertTrue(state.mkdir());
        try {
            MessageInput input = host.launchInput(GSuiteInput.class.getCanonicalName(), config(), m -> { });
            // Gives the input a second to reach the unusable state file before stopping it.
            Thread.sleep(1000);
            assertTrue("stop did not return", Stop.within(input, 10000));
        } finally {
            host.inputId = null;
            state.delete();
        }
    }

    /** With the proxy enabled, the subscriber reaches Google through the server's http_proxy_uri. */
    @Test
    public void goesThroughTheConfiguredProxy() throws Exception {
        try (CloudStandIn cloud = cloud(); ConnectProxy proxy = new ConnectProxy()) {
            cloud.service(Reports.class).add("login", activity("-1d", "liz@example.com", "[{\"type\":\"login\",\"name\":\"login_success\",\"parameters\":[]}]"));
            // Set only while the second host is built and cleared in finally, so the shared host
            // and later tests never see it.
            System.setProperty("http_proxy_uri", "http://127.0.0.1:" + proxy.port());
            Host proxied;
            try {
                proxied = new Host(null);
            } finally {
                System.clearProperty("http_proxy_uri");
            }
            // Enables the proxy in this host's cluster configuration only.
            proxied.clusterConfig().write(CloudPluginConfiguration.create(true));
            List<Message> messages = new CopyOnWriteArrayList<>();
            MessageInput input = proxied.launchInput(GSuiteInput.class.getCanonicalName(), config(), messages::add);
            for (long deadline = System.currentTimeMillis() + 60000; messages.isEmpty() && System.currentTimeMillis() < deadline; ) {
                Thread.sleep(200);
            }
            new Thread(input::stop).start();
            deleteState(input);
            // get(0) throws if nothing arrived within the 60 s.
            assertEquals("liz@example.com", messages.get(0).getField("actor_email"));
            // A CONNECT to the Google API host shows the traffic went through the proxy; the
            // recorded targets serve as the failure message.
            assertTrue(proxy.targets.toString(), proxy.targets.contains("www.googleapis.com:443"));
        }
    }

    /** An HTTP proxy that answers CONNECT host:port, records the target and relays the bytes both ways. */
    private static final class ConnectProxy implements AutoCloseable {
        final List<String> targets = new CopyOnWriteArrayList<>();
        /**
         * Port 0 picks a free port, reported by port(); bound to loopback only, with a backlog of
         * 50.
         */
        private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());

        ConnectProxy() throws IOException {
            // Accepts forever, one tunnel thread per client; closing the server socket makes
            // accept throw, which ends the loop.
            Thread accept = new Thread(() -> {
                try {
                    while (true) {
                        Socket client = server.accept();
                        new Thread(() -> tunnel(client)).start();
                    }
                } catch (IOException closed) {
                    // the proxy is closed
                }
            });
            // Daemon, so an open proxy does not keep the JVM alive; the tunnel threads are not
            // daemons.
            accept.setDaemon(true);
            accept.start();
        }

        int port() {
            return server.getLocalPort();
        }

        /**
         * Reads the request head one byte at a time so nothing past the blank line is taken from
         * the stream. Any bytes the client sends after the head stay in the stream and are relayed
         * upstream.
         */
        private void tunnel(Socket client) {
            try (Socket c = client) {
                InputStream in = c.getInputStream();
                StringBuilder head = new StringBuilder();
                while (head.indexOf("\r\n\r\n") < 0) {
                    int b = in.read();
                    // The client closed before finishing the head, so give up without answering.
                    if (b < 0) {
                        return;
                    }
                    head.append((char) b);
                }
                // The second token of "CONNECT host:port HTTP/1.1" is the target. A head without a
                // space throws, and the exception is caught below as a RuntimeException.
                String target = head.toString().split(" ")[1];
                targets.add(target);
                int colon = target.lastIndexOf(':');
                try (Socket upstream = new Socket(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1)))) {
                    // The 200 is sent only after the upstream connect succeeds; a failed connect
                    // closes the client without a reply.
                    c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    // Client-to-upstream runs on its own thread while this one copies
                    // upstream-to-client. When this direction ends, leaving the try closes both
                    // sockets, which stops the other copy.
                    Thread up = new Thread(() -> copy(in, upstream));
                    up.start();
                    copy(upstream.getInputStream(), c);
                }
            } catch (IOException | RuntimeException e) {
                // the tunnel ends with either side
            }
        }

        private static void copy(InputStream from, Socket to) {
            try {
                OutputStream out = to.getOutputStream();
                byte[] buf = new byte[8192];
                // With a non-empty buffer, read blocks until at least one byte arrives or returns
                // -1 at end of stream, so the loop ends only at end of stream.
                for (int n; (n = from.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                // The half-close lets the peer see end of stream while the opposite direction
                // keeps flowing.
                to.shutdownOutput();
            } catch (IOException e) {
                // the other side closed
            }
        }

        @Override
        public void close() throws IOException {
            server.close();
        }
    }

    @Test
    public void codecKeepsTheFirstEventAndPrefersBoolValue() throws Exception {
        // Built from the host's injector with an empty configuration, with no input or transport
        // involved.
        GSuiteCodec codec = host.injector().getInstance(GSuiteCodec.Factory.class).create(new Configuration(Collections.emptyMap()));
        String record = "{\"kind\":\"admin#reports#activity\",\"id\":{\"time\":\"2024-03-01T10:00:00.000Z\"},\"actor\":{\"email\":\"liz@example.com\"},"
                + "\"events\":[{\"type\":\"login\",\"name\":\"login_challenge\",\"parameters\":[{\"name\":\"passed\",\"boolValue\":false,\"value\":\"yes\"},"
                + "{\"name\":\"method\",\"value\":\"totp\"}]},{\"type\":\"logout\",\"name\":\"logout\",\"parameters\":[{\"name\":\"later\",\"value\":\"x\"}]}]}";
        Message m = codec.decode(new RawMessage(record.getBytes(StandardCharsets.UTF_8)));

        assertEquals("login_challenge", m.getField("name"));
        assertEquals("login", m.getField("type"));
        // boolValue false wins over value "yes", so the field is Boolean false.
        assertEquals(false, m.getField("param_passed"));
        assertEquals("totp", m.getField("param_method"));
        // Only the first event is decoded; the second event's parameters never appear.
        assertFalse(m.hasField("param_later"));
    }
}
