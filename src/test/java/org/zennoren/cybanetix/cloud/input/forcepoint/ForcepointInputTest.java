package org.zennoren.cybanetix.cloud.input.forcepoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.eventbus.EventBus;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import org.graylog2.plugin.Message;
import org.graylog2.plugin.configuration.Configuration;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.plugin.inputs.codecs.Codec;
import org.graylog2.plugin.inputs.transports.ThrottleableTransport;
import org.graylog2.plugin.journal.RawMessage;
import org.graylog2.plugin.lifecycles.Lifecycle;
import org.graylog2.shared.bindings.GuiceInjectorHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zennoren.cybanetix.cloud.input.Stop;

import stubs.cloud.CloudStandIn;
import stubs.cloud.Forcepoint;
import stubs.host.Host;

/** The Forcepoint input through the host against the hosted-logs stand-in, then ForcepointCodec's rules. */
public class ForcepointInputTest {
    private static final String[] LINE = ("1797200000,1234,\"alice@example.com\",3405803786,1,512,2048,3,\"7\",\"HTTPS\",443,"
            + "1572395042,\"https://www.example.com/a?q=1\",11,0,\"\",\"\",\"html\",\"Default\",\"text/html\",\"www.example.com\",\"GET\",1,2,3").split(",");
    private static final Map<String, Object> CONFIG = new HashMap<>();
    private static CloudStandIn server;
    private static Forcepoint forcepoint;
    private static Host host;

    @BeforeClass
    public static void start() throws Exception {
        GuiceInjectorHolder.createInjector(Collections.emptyList());
        server = new CloudStandIn(443);
        forcepoint = server.service(Forcepoint.class);
        forcepoint.setAccount("logs@example.com", "s3cret");
        forcepoint.addCategory(1, 7, "Gambling v1", null);
        forcepoint.addCategory(1, 25, "News", null);
        forcepoint.addCategory(2, 7, "Gambling", "Betting sites");
        CONFIG.put(ForcepointTransport.FP_AUTH_HOST, Forcepoint.HOST);
        CONFIG.put(ForcepointTransport.FP_AUTH_USERNAME, "logs@example.com");
        CONFIG.put(ForcepointTransport.FP_AUTH_PASSWORD, "s3cret");
        host = new Host(null);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    private static String line(String... changes) {
        String[] f = LINE.clone();
        for (int i = 0; i < changes.length; i += 2) {
            f[Integer.parseInt(changes[i])] = changes[i + 1];
        }
        return "[" + String.join(",", f) + "],";
    }

    private static List<Message> collect(boolean delete, int count) throws Exception {
        CONFIG.put(ForcepointTransport.FP_DELETE, delete);
        List<Message> got = new CopyOnWriteArrayList<>();
        MessageInput input = host.launchInput(ForcepointInput.class.getCanonicalName(), CONFIG, got::add);
        for (long end = System.currentTimeMillis() + 60000; (got.size() < count || delete && !forcepoint.files().isEmpty())
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(200);
        }
        // After an empty listing the subscriber sleeps a minute before it sees the stop.
        new Thread(input::stop).start();
        return got;
    }

    @Test
    public void collectsEveryLineOnceAndDeletesTheFilesWhenSetTo() throws Exception {
        forcepoint.addFile("a.log.gz", Arrays.asList("// comment line", line(), line("2", "\"bob@example.com\"", "7", "2", "8", "\"25,7\"")));
        forcepoint.addFile("b.log.gz", Arrays.asList(line("2", "\"carol@example.com\"", "7", "14", "11", "3221226064")));

        collect(false, 3);
        assertEquals(Arrays.asList("a.log.gz", "b.log.gz"), forcepoint.files());

        List<Message> got = collect(true, 3);
        assertEquals(3, got.size());
        assertEquals(Collections.emptyList(), forcepoint.files());
        Map<Object, Message> byUser = new HashMap<>();
        got.forEach(m -> byUser.put(m.getField("UserID"), m));
        Message alice = byUser.get("alice@example.com");
        assertEquals(1797200000000L, alice.getTimestamp().getMillis());
        assertEquals("203.0.113.10", alice.getField("ClientIP"));
        assertEquals("93.184.216.34", alice.getField("DestinationIP"));
        assertEquals("Gambling", alice.getField("CategoryNames"));
        assertEquals("Page filtered and permitted", alice.getField("DispositionName"));
        assertEquals("permitted", alice.getField("ph-action"));
        assertEquals("www.example.com", alice.getField("ph-url-host"));
        assertEquals("example.com", alice.getField("ph-url-tld"));
        assertEquals("q=1", alice.getField("ph-url-params"));
        assertEquals(2048L, alice.getField("ph-bytes-rx"));
        Message bob = byUser.get("bob@example.com");
        assertEquals("blocked", bob.getField("DeviceAction"));
        assertEquals("News,Gambling", bob.getField("ph-category"));
        assertEquals("192.0.2.80", byUser.get("carol@example.com").getField("ph-dst-ip"));
    }

    /** Stopped while paused, the input stops, and no thread of its download pool is left. */
    @Test
    public void stopWhilePausedReturnsAndEndsTheDownloadThreads() throws Exception {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        // Kept on the host, the file is read again on every pass, so passes follow each other without a wait.
        forcepoint.addFile("kept.log.gz", Arrays.asList(line()));
        Map<String, Object> config = new HashMap<>(CONFIG);
        config.put(ForcepointTransport.FP_DELETE, false);
        // Graylog tells lifecycle changes only to transports that allow throttling.
        config.put(ThrottleableTransport.CK_THROTTLING_ALLOWED, true);
        List<Message> got = new CopyOnWriteArrayList<>();
        try {
            MessageInput input = host.launchInput(ForcepointInput.class.getCanonicalName(), config, got::add);
            for (long end = System.currentTimeMillis() + 60000; got.isEmpty() && System.currentTimeMillis() < end; ) {
                Thread.sleep(200);
            }
            host.injector().getInstance(EventBus.class).post(Lifecycle.PAUSED);
            // The pass under way ends, then the subscriber waits at the top of its loop.
            Thread.sleep(2000);
            assertTrue("stop did not return", Stop.within(input, 10000));
        } finally {
            forcepoint.removeFile("kept.log.gz");
        }
        Thread.sleep(1000);
        List<String> left = Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t) && Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().equals(LinkedBlockingQueue.class.getName()) && f.getMethodName().equals("take")))
                .map(Thread::getName).collect(Collectors.toList());
        assertEquals(Collections.emptyList(), left);
    }

    private static Message decode(String... changes) {
        return decode(CONFIG, changes);
    }

    private static Message decode(Map<String, Object> config, String... changes) {
        Map<String, Codec.Factory<? extends Codec>> codecs = host.injector()
                .getInstance(Key.get(new TypeLiteral<Map<String, Codec.Factory<? extends Codec>>>() {}));
        Codec codec = codecs.get(ForcepointCodec.NAME).create(new Configuration(config));
        return codec.decode(new RawMessage(line(changes).getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void unparsableCategoryFeedLeavesItsCategoriesUnnamed() {
        // The account's categories are fetched and kept before the feed goes bad.
        decode();
        // XML 1.0 has no U+0001, so the version 1 feed can no longer be parsed.
        forcepoint.addCategory(1, 26, "Bad\u0001name", null);
        Map<String, Object> other = new HashMap<>(CONFIG);
        other.put(ForcepointTransport.FP_AUTH_USERNAME, "other@example.com");
        forcepoint.setAccount("other@example.com", "s3cret");
        try {
            assertEquals("Gambling,(25)", decode(other, "8", "\"7,25\"").getField("CategoryNames"));
        } finally {
            forcepoint.setAccount("logs@example.com", "s3cret");
        }
    }

    @Test
    public void dispositionPermitsOnly3And14() {
        assertEquals("permitted", decode("7", "14").getField("DeviceAction"));
        assertEquals("Page blocked", decode("7", "2").getField("DispositionName"));
        Message unknown = decode("7", "5");
        assertEquals("blocked", unknown.getField("DeviceAction"));
        assertFalse(unknown.hasField("DispositionName"));
        Message empty = decode("7", "");
        assertFalse(empty.hasField("DeviceAction") || empty.hasField("DispositionName"));
    }

    @Test
    public void categoriesUnknownOrNotNumericInParentheses() {
        assertEquals("Gambling,(999),(x)", decode("8", "\"7,999,x\"").getField("CategoryNames"));
        assertFalse(decode("8", "\"\"").hasField("CategoryNames"));
    }

    @Test
    public void integerIpIsDottedLow32Bits() {
        assertEquals("192.168.1.1", decode("3", "3232235777").getField("ClientIP"));
        assertEquals("192.168.1.1", decode("11", "7527203073").getField("DestinationIP"));
        assertFalse(decode("3", "\"n/a\"").hasField("ClientIP"));
    }

    @Test
    public void bodyStartingWithSlashGivesNoMessage() {
        assertNull(decode("0", "/1797200000"));
    }
}
