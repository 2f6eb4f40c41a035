package org.zennoren.cybanetix.cloud.input.mimecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.graylog2.plugin.Message;
import org.graylog2.plugin.buffers.InputBuffer;
import org.graylog2.plugin.configuration.Configuration;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.plugin.inputs.codecs.Codec;
import org.graylog2.plugin.journal.RawMessage;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import org.zennoren.cybanetix.cloud.input.Stop;

import stubs.cloud.CloudStandIn;
import stubs.cloud.Mimecast;
import stubs.host.Host;

/** The Mimecast input through the host against the Mimecast stand-in fed the README's data, then MimecastCodec's rules. */
public class MimecastInputTest {
    private static CloudStandIn server;
    private static Host host;
    private static Codec codec;

    @BeforeClass
    public static void start() throws Exception {
        server = new CloudStandIn(443);
        host = new Host(null);
        // Looks up the Guice map of codec factories by its full generic type, which a plain class
        // key cannot name; the codec is then built by name with an empty configuration.
        Map<String, Codec.Factory<? extends Codec>> codecs = host.injector()
                .getInstance(Key.get(new TypeLiteral<Map<String, Codec.Factory<? extends Codec>>>() {}));
        codec = codecs.get(MimecastCodec.NAME).create(new Configuration(Collections.emptyMap()));
    }

    @AfterClass
    public static void stop() {
        host.stopInputs();
        server.close();
    }

    /**
     * Returns after 60 s even when the list is short; the size assertions that follow report the
     * shortfall.
     */
    private static void waitFor(List<?> list, int size) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; list.size() < size && System.currentTimeMillis() < end; ) {
            Thread.sleep(200);
        }
    }

    @Test
    public void collectsEveryLogFileOnceAndResumesFromItsTokenAfterRestart() throws Exception {
        Mimecast mimecast = server.service(Mimecast.class);
        ObjectNode data = (ObjectNode) CloudStandIn.MAPPER.readTree(new File("stubs/data/mimecast.json")).get("mimecast");
        mimecast.load(data);
        Map<String, Object> config = CloudStandIn.MAPPER.readValue(new File("stubs/data/mimecast-input.json"), Map.class);
        List<Message> got = new CopyOnWriteArrayList<>();
        MessageInput input = host.launchInput(MimecastInput.class.getCanonicalName(), config, got::add);
        waitFor(got, 7);
        input.stop();

        // Files arrive in order, so a file read twice would come right after them.
        String[] types = {"receipt", "receipt", "delivery", "delivery", "process", "spameventthread", "impersonation"};
        // Exactly seven: any file read a second time would push the count higher.
        assertEquals(types.length, got.size());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], got.get(i).getField("mimecast_type"));
        }
        assertEquals("accepted", got.get(0).getField("ph-status"));
        assertEquals("bob@contoso.example", got.get(0).getField("ph-to"));
        assertEquals("email-sent-rejected", got.get(3).getField("ph-type"));
        assertEquals("Recipient Unknown: 5.1.1 user unknown: Hard bounce", got.get(3).getField("ph-misc"));
        // Compared in epoch milliseconds, so the two time zones do not matter.
        assertEquals(CloudStandIn.time("-30m").getMillis(), got.get(6).getTimestamp().getMillis());

        // A copy of the second loaded file's first record, tagged "later" and dated one minute
        // ago, becomes a new delivery file.
        ObjectNode later = ((ObjectNode) data.path("files").get(1).path("records").get(0).deepCopy()).put("aCode", "later");
        mimecast.addFile("delivery", CloudStandIn.MAPPER.createArrayNode().add(later.put("datetime", "-1m")));
        // A receipt without Dir and IP still arrives.
        ObjectNode bare = ((ObjectNode) data.path("files").get(0).path("records").get(0).deepCopy()).put("aCode", "bare");
        // ObjectNode.remove with a collection drops both fields at once.
        bare.remove(Arrays.asList("Dir", "IP"));
        mimecast.addFile("receipt", CloudStandIn.MAPPER.createArrayNode().add(bare.put("datetime", "-1m")));
        // Relaunching the same object through its private inputBuffer keeps the input id, so the
        // new run finds the state the first run left.
        Field buffer = MessageInput.class.getDeclaredField("inputBuffer");
        buffer.setAccessible(true);
        input.launch((InputBuffer) buffer.get(input));
        waitFor(got, 9);
        input.stop();
        new File(Host.STATE_DIR.toFile(), ".mimecast-state-" + input.getId() + ".dat").delete();
        // Nine means only the two new files were read after the relaunch, in the order they were
        // added.
        assertEquals(9, got.size());
        assertEquals("later", got.get(7).getField("aCode"));
        assertEquals("bare", got.get(8).getField("aCode"));
        assertEquals("accepted", got.get(8).getField("ph-status"));
        // Without Dir no ph-type is set, though ph-status is still derived.
        assertFalse(got.get(8).hasField("ph-type"));
    }

    @Test
    public void stopsAfterDiscoveryIsRefused() throws Exception {
        Map<String, Object> config = CloudStandIn.MAPPER.readValue(new File("stubs/data/mimecast-input.json"), Map.class);
        config.put(MimecastTransport.MC_APP_ID, "unknown-app-id");
        MessageInput input = host.launchInput(MimecastInput.class.getCanonicalName(), config, m -> { });
        Thread.sleep(1000);
        assertTrue("stop did not return", Stop.within(input, 15000));
        new File(Host.STATE_DIR.toFile(), ".mimecast-state-" + input.getId() + ".dat").delete();
    }

    private static Message decode(String type, String fields) {
        // Single quotes in the template and in fields become double quotes, so no value may
        // contain an apostrophe. Every record carries datetime, Sender and Rcpt.
        String json = "{'datetime':'2024-01-02T03:04:05+01:00','Sender':'a@x','Rcpt':'b@y'," + fields + "}";
        // The raw message is the log type, a colon, then the JSON record; the type ends up in
        // mimecast_type.
        return codec.decode(new RawMessage((type + ":" + json.replace('\'', '"')).getBytes(StandardCharsets.UTF_8)));
    }

    /** Checks ph-type, ph-status and ph-misc (null where absent), and for receipts ph-malicious. */
    private static void check(Message m, Object... expected) {
        List<String> keys = Arrays.asList("ph-type", "ph-status", "ph-misc", "ph-malicious");
        // Checks values in key order and only as many as are given. The delivery checks pass three
        // values and leave ph-malicious unchecked. The key name labels each failure.
        for (int i = 0; i < expected.length; i++) {
            assertEquals(keys.get(i), expected[i], m.getField(keys.get(i)));
        }
    }

    @Test
    public void receiptDirectionRejectionVirusAndSpam() {
        // Inbound and accepted gives no ph-type. A SpamInfo of [] counts as no spam, so
        // ph-malicious is false.
        check(decode("receipt", "'Dir':'Inbound','Act':'Acc','SpamInfo':'[]'"), null, "accepted", null, false);
        // A rejection joins RejType, Error and RejInfo with ": ", here giving "T: E: I".
        check(decode("receipt", "'Dir':'Inbound','Act':'Rej','RejType':'T','Error':'E','RejInfo':'I'"),
                "email-received-rejected", "rejected", "T: E: I", false);
        // Internal counts as sent. A Virus value makes ph-misc "Virus: Eicar" and marks the record
        // malicious.
        check(decode("receipt", "'Dir':'Internal','Act':'Acc','Virus':'Eicar','SpamInfo':'[S]'"),
                "email-sent", "accepted", "Virus: Eicar", true);
        // With only RejType and a non-empty SpamInfo, ph-misc is "Spam: [S]" and ph-malicious is
        // true.
        check(decode("receipt", "'Dir':'Outbound','Act':'Rej','RejType':'T','SpamInfo':'[S]'"),
                "email-sent-rejected", "rejected", "Spam: [S]", true);
        Message outbound = decode("receipt", "'Dir':'Outbound','Act':'Acc'");
        // An outbound receipt gets no ph-from.
        assertFalse(outbound.hasField("ph-from"));
        assertEquals("receipt", outbound.getField("mimecast_type"));
    }

    @Test
    public void deliveryDirectionAndRejection() {
        Message m = decode("delivery", "'Dir':'Inbound','Delivered':true,'Snt':5");
        check(m, "email-received", "accepted", null);
        // Snt becomes ph-size as an integer.
        assertEquals(5, m.getField("ph-size"));
        // Delivery rejections read Err where receipts read Error, and an inbound failure gets no
        // ph-type.
        check(decode("delivery", "'Dir':'Inbound','Delivered':false,'RejType':'T','Err':'E','RejInfo':'I'"),
                null, "rejected", "T: E: I");
        // For deliveries Internal counts as received, unlike receipts. With only RejInfo present,
        // ph-misc is that value alone.
        check(decode("delivery", "'Dir':'Internal','Delivered':false,'RejInfo':'I'"), "email-received-rejected", "rejected", "I");
        check(decode("delivery", "'Dir':'Outbound','Delivered':true"), "email-sent", "accepted", null);
    }
}
