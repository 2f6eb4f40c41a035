package org.zennoren.cybanetix.cloud.input.msdatp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.graylog2.plugin.Message;
import org.graylog2.plugin.buffers.InputBuffer;
import org.graylog2.plugin.inputs.MessageInput;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import org.zennoren.cybanetix.cloud.input.Stop;

import stubs.cloud.Atp;
import stubs.cloud.CloudStandIn;
import stubs.host.Host;

/** The Defender ATP input through the host against the ATP stand-in fed stubs/data/atp.json, then its window and machine rules. */
public class ATPInputTest {
    private static final String TYPE = ATPInput.class.getCanonicalName();
    private static JsonNode data;
    private static Map<String, Object> config;
    private static Host host;
    private CloudStandIn server;
    private Atp atp;
    /**
     * JUnit makes a new instance per test, so each test starts empty; input threads add to it
     * while the test reads it.
     */
    private final List<Message> got = new CopyOnWriteArrayList<>();

    @BeforeClass
    @SuppressWarnings("unchecked")
    public static void startHost() throws Exception {
        data = CloudStandIn.MAPPER.readTree(new File("stubs/data/atp.json"));
        config = CloudStandIn.MAPPER.readValue(new File("stubs/data/atp-input.json"), Map.class);
        host = new Host(null);
    }

    @Before
    public void startStandIn() throws Exception {
        server = new CloudStandIn(443);
        server.azure().load(data.get("azure"));
        atp = server.service(Atp.class);
    }

    @After
    public void stop() {
        host.stopInputs();
        server.close();
    }

    /**
     * Polls every 50 ms and gives up silently after 60 s; the assertions that follow report what
     * is missing.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
    }

    /** Launches the input through the host and waits until it asks for its first window. */
    private MessageInput launch() throws Exception {
        MessageInput input = host.launchInput(TYPE, config, got::add);
        waitFor(() -> !atp.alertWindows.isEmpty());
        return input;
    }

    /** Stops the input, stores from as its last window end, as a stopped run leaves it. */
    private static void stopAt(MessageInput input, DateTime from) throws Exception {
        input.stop();
        // Writes the start as eight big-endian bytes of epoch milliseconds at the head of the
        // file, creating the file if absent.
        try (RandomAccessFile state = new RandomAccessFile("/etc/calm/server/.atp-datestsamp." + input.getId() + ".dat", "rw")) {
            state.writeLong(from.getMillis());
        }
    }

    /** Starts the same input (same id) again, as the server does on restart (launchInput would give a new id). */
    private void restart(MessageInput input) throws Exception {
        // Cleared so that index 0 of alertWindows is the first window of the new run.
        atp.alertWindows.clear();
        Field buffer = MessageInput.class.getDeclaredField("inputBuffer");
        buffer.setAccessible(true);
        input.launch((InputBuffer) buffer.get(input));
    }

    private static ObjectNode record(String kind, String id, String timeName, DateTime time) {
        // Copies the first entry of the named list in the data file, then overrides its id and the
        // given time field with ISO-8601 text from DateTime.toString.
        return ((ObjectNode) data.path("atp").path(kind).get(0).deepCopy()).put("id", id).put(timeName, time.toString());
    }

    @Test
    public void collectsEachAlertOnceWithItsMachineAndResumesAfterRestart() throws Exception {
        atp.load(data.get("atp"));
        MessageInput input = launch();
        waitFor(() -> got.size() >= 3);
        // toMap fails on a repeated id, so an alert delivered twice breaks the test here.
        Map<Object, Message> byId = got.stream().collect(Collectors.toMap(m -> m.getField("id"), m -> m));
        assertEquals(3, got.size());
        Message known = byId.get("da637472900382838869_1364969609");
        assertEquals("Low-reputation arbitrary code executed by signed executable", known.getField("title"));
        assertEquals("temp123", known.getField("relatedUser_userName"));
        assertEquals("mymachine1.contoso.com", known.getField("machine_computerDnsName"));
        assertEquals(140, known.getField("machine_rbacGroupId"));
        assertEquals("fileserver2.contoso.com", byId.get("da637472900382838870_1364969610").getField("machine_computerDnsName"));
        Message unknown = byId.get("da637472900382838871_1364969611");
        // An alert whose machine is missing from the list keeps its machineId but gets no machine_
        // fields.
        assertEquals("0000retired0000000000000000000000000000", unknown.getField("machineId"));
        assertFalse(unknown.hasField("machine_id"));
        // The list loaded at start, then once more for the unknown machine only.
        assertEquals(2, atp.machineListRequests.get());

        input.stop();
        // End of the last window asked for before the stop; index 0 holds each window's start and
        // index 1 its end.
        DateTime storedEnd = atp.alertWindows.get(atp.alertWindows.size() - 1)[1];
        restart(input);
        waitFor(() -> !atp.alertWindows.isEmpty());
        // The restarted run starts exactly where the last window ended, and no alert is collected
        // again.
        assertEquals(storedEnd, atp.alertWindows.get(0)[0]);
        assertEquals(3, got.size());
    }

    @Test
    public void windowsTakeFromAndLeaveToAndSpanOneHourAtMost() throws Exception {
        // Three hours back leaves room for at least three one-hour windows before now.
        DateTime from = DateTime.now(DateTimeZone.UTC).minusHours(3);
        // Alerts one millisecond before from, exactly at from, and exactly one hour after it.
        for (String[] a : new String[][] {{"before", "-1"}, {"at-from", "0"}, {"at-hour", "3600000"}}) {
            atp.addAlert(record("alerts", a[0], "lastUpdateTime", from.plus(Long.parseLong(a[1]))));
        }
        MessageInput input = launch();
        stopAt(input, from);
        // Drops whatever the first launch collected before its state was overwritten.
        got.clear();
        restart(input);
        waitFor(() -> atp.alertWindows.size() >= 3);

        assertEquals(from.plusHours(1), atp.alertWindows.get(0)[1]);
        DateTime previousEnd = from;
        for (DateTime[] window : atp.alertWindows) {
            // Each window starts where the previous one ended, so no time falls into a gap.
            assertEquals(previousEnd, window[0]);
            assertTrue(window[1].getMillis() - window[0].getMillis() <= 3600000);
            previousEnd = window[1];
        }
        // "before" lies ahead of the first window and is skipped. "at-hour" sits on the first
        // window's end, which that window leaves out, so it arrives from the second window, after
        // "at-from".
        assertEquals(Arrays.asList("at-from", "at-hour"), got.stream().map(m -> m.getField("id")).collect(Collectors.toList()));
    }

    @Test
    public void stopReturnsAfterAFailedStart() throws Exception {
        // Sign-in cannot be reached, so the subscriber's start fails.
        server.close();
        MessageInput input = host.launchInput(TYPE, config, got::add);
        Thread.sleep(1000);
        assertTrue("stop did not return", Stop.within(input, 10000));
        server = new CloudStandIn(443);
    }

    @Test
    public void unknownMachineReloadsTheMachineListOnce() throws Exception {
        MessageInput input = launch();
        stopAt(input, DateTime.now(DateTimeZone.UTC).minusMinutes(15));
        // Updated just after the first window's end (ten minutes before now), so the next pass takes it.
        atp.addAlert(record("alerts", "late", "lastUpdateTime", DateTime.now(DateTimeZone.UTC).minusMinutes(10).plusSeconds(5))
                .put("machineId", "new-machine"));
        // Counted before the restart, which loads the list again at start.
        int before = atp.machineListRequests.get();
        restart(input);
        waitFor(() -> !atp.alertWindows.isEmpty());
        // The alert names a machine the list does not hold yet, and nothing has been delivered.
        assertTrue(got.isEmpty());
        atp.addMachine(record("machines", "new-machine", "lastSeen", DateTime.now(DateTimeZone.UTC)).put("computerDnsName", "new.contoso.com"));
        waitFor(() -> !got.isEmpty());

        assertEquals("new.contoso.com", got.get(0).getField("machine_computerDnsName"));
        // Two more requests: the load at restart and one reload for the unknown machine.
        assertEquals(before + 2, atp.machineListRequests.get());
    }
}
