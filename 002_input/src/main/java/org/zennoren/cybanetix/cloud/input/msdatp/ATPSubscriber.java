package org.zennoren.cybanetix.cloud.input.msdatp;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import okhttp3.HttpUrl;

import org.zennoren.cybanetix.cloud.input.msdatp.json.Alert;
import org.zennoren.cybanetix.cloud.input.msdatp.json.GetAlertsResponse;
import org.zennoren.cybanetix.cloud.input.msdatp.json.GetMachineResponse;
import org.zennoren.cybanetix.cloud.input.msdatp.json.GetOAuthTokenResponse;
import org.zennoren.cybanetix.cloud.input.msdatp.json.Machine;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.plugin.journal.RawMessage;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Polls the alerts API in time windows and forwards each alert, joined with its machine record, to
 * the input. The end of the last collected window is kept in a memory-mapped state file, so a
 * restart resumes from it.
 */
public class ATPSubscriber extends Thread {
    private static final Logger LOG = LoggerFactory.getLogger(ATPSubscriber.class);

    /**
     * Adds a bearer header to every request while a token is set. With a null token no header is
     * sent, which is how the token request itself goes out.
     */
    public static class Authenticator implements ClientRequestFilter {
        private static final Logger LOG = LoggerFactory.getLogger(Authenticator.class);

        private String token = null;

        public void setCredentials(String authToken) {
            token = authToken;
        }

        public void filter(ClientRequestContext requestContext) throws IOException {
            if (token != null) {
                MultivaluedMap<String, Object> headers = requestContext.getHeaders();
                headers.add("Authorization", "Bearer " + token);
            }
        }
    }

    /**
     * runningLatch is released once, by cleanup after the loop ends, and terminate waits on it.
     * pausedLatch is released by unpause.
     */
    private volatile CountDownLatch runningLatch = new CountDownLatch(1);
    private volatile CountDownLatch pausedLatch = new CountDownLatch(1);
    private boolean running = false;
    private boolean paused = false;

    private final MessageInput sourceInput;

    private final String appId;
    private final String appKey;
    private final String tenantId;

    private MappedByteBuffer stateBuffer = null;
    private byte[] stateData = new byte[256];
    private String stateTokenStr = null;
    private HttpUrl proxyUrl;
    private Thread currentTID;
    private Authenticator auth = null;
    private long authTokenExpireTime;
    private String authToken;
    private DateTime lastCollectTime;
    private Map<String, Machine> machineCache = new HashMap<>();
    private DateTimeFormatter dtf = ISODateTimeFormat.dateTime();

    public ATPSubscriber(String appId, String appKey, String tenantId, final MessageInput input,
                         HttpUrl proxyUrl) {
        this.appId = appId;
        this.appKey = appKey;
        this.tenantId = tenantId;
        sourceInput = input;
        this.proxyUrl = proxyUrl;
    }

    /**
     * Only sets the flag. The loop checks it at the top of its next pass, so a request already in
     * flight finishes.
     */
    public void pause() {
        paused = true;
    }

    public void unpause() {
        paused = false;
        pausedLatch.countDown();
        // A fresh latch is needed so that the next pause blocks again.
        pausedLatch = new CountDownLatch(1);
    }

    /**
     * The first call tries the cached file: line one is the expiry in millis, line two is the
     * token. Any read or parse failure is logged, and a new token is fetched instead.
     */
    private void loadOrRenewToken(Client client) {
        File tokenFile = new File("/etc/calm/server/.atp-token-" + sourceInput.getId() + ".dat");
        DateTime now = new DateTime();
        if (authToken == null) {
            try {
                FileReader fr = new FileReader(tokenFile);
                BufferedReader br = new BufferedReader(fr);
                String line = br.readLine();
                authTokenExpireTime = Long.parseLong(line);
                authToken = br.readLine();
                auth.setCredentials(authToken);
                br.close();
            } catch (Exception e) {
                LOG.warn("Could not initialise token from " + tokenFile.toString(), e);
            }
        }
        if (authToken == null || authTokenExpireTime < now.getMillis()) {
            // Clears the bearer header so the token request does not carry an expired token.
            auth.setCredentials(null);
            WebTarget tokenBase = client.target("https://login.windows.net/" + tenantId + "/oauth2/token");
            Invocation.Builder tokenBuilder = tokenBase.request().accept(MediaType.APPLICATION_JSON);

            MultivaluedMap<String, String> formData = new MultivaluedHashMap<String, String>();
            formData.add("resource", "https://api.securitycenter.windows.com");
            formData.add("client_id", appId);
            formData.add("client_secret", appKey);
            formData.add("grant_type", "client_credentials");
            Response resp = tokenBuilder.post(Entity.form(formData));
            if (resp.getStatus() != 200) {
                String respStr = resp.readEntity(String.class);
                LOG.error("Could not get authorisation token - error " + resp.getStatus() + "\n" + respStr);
                // Leaving the token null makes the next call try again.
                authTokenExpireTime = 0;
                authToken = null;
                return;
            }
            GetOAuthTokenResponse t = resp.readEntity(GetOAuthTokenResponse.class);
            // expires_on is treated as seconds. The expiry is set 60 s early so the token is
            // renewed before it lapses. For example, 3600 becomes (3600 - 60) * 1000 = 3540000 ms.
            DateTime exp = new DateTime((t.expires_on() - 60L) * 1000L);
            authTokenExpireTime = exp.getMillis();
            authToken = t.access_token();
            auth.setCredentials(authToken);

            try {
                // The file layout must match what is read back above: the expiry line first, then
                // the token line.
                tokenFile.delete();
                FileWriter fw = new FileWriter(tokenFile);
                fw.append("" + authTokenExpireTime + "\n");
                fw.append(authToken + "\n");
                fw.close();
            } catch (Exception e) {
                LOG.error("Could not cache auth token", e);
            }

            updateMachineCache(client);
        }

    }

    private void updateMachineCache(Client client) {
        // The cache is emptied before the request. On a non-200 reply it stays empty, so
        // processLogs reloads it for every alert.
        machineCache.clear();
        WebTarget getMachinesBase = client.target("https://api.securitycenter.windows.com/api/machines");
        Invocation.Builder getMachinesBuilder = getMachinesBase.request().accept(MediaType.APPLICATION_JSON);
        Response machinesResponse = getMachinesBuilder.get();
        Response.StatusType responseStatus = machinesResponse.getStatusInfo();
        if (responseStatus.getStatusCode() != 200) {
            LOG.error("Could not update machine cache - got response {} {}", responseStatus.getStatusCode(), responseStatus.toString());
            String respStr = machinesResponse.readEntity(String.class);
            LOG.error("Response: " + respStr);
            return;
        }
        GetMachineResponse machines = machinesResponse.readEntity(GetMachineResponse.class);

        for (Machine m : machines.value()) {
            machineCache.put(m.id(), m);
        }
    }

    public void run() {
        LOG.info("ATP Subscriber thread starting...");
        currentTID = Thread.currentThread();

        auth = new Authenticator();
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        objectMapper.registerModule(new JodaModule());

        JacksonJaxbJsonProvider provider = new JacksonJaxbJsonProvider();
        provider.setMapper(objectMapper);
        Client client = ClientBuilder.newBuilder().register(provider).build();
        client.register(auth);

        loadOrRenewToken(client);
        updateMachineCache(client);

        FileChannel fileChannel = null;
        try {
            // The first 8 bytes hold lastCollectTime in millis as a long. The mapping stays usable
            // after the channel is closed.
            File stateFile = new File("/etc/calm/server/.atp-datestsamp." + sourceInput.getId() + ".dat");
            if (stateFile.exists()) {
                fileChannel = new RandomAccessFile(stateFile, "rw").getChannel();
                stateBuffer = fileChannel.map(FileChannel.MapMode.READ_WRITE, 0, 1024);
                lastCollectTime = new DateTime(stateBuffer.getLong()).withZone(DateTimeZone.UTC);
                LOG.info("Restoring lastCollect time from state: {}", lastCollectTime);
                // Rewinding makes each later putLong overwrite offset 0.
                stateBuffer.rewind();
                fileChannel.close();
            } else {
                fileChannel = new RandomAccessFile(stateFile, "rw").getChannel();
                stateBuffer = fileChannel.map(FileChannel.MapMode.READ_WRITE, 0, 1024);
                // With no state file, collection starts seven days back.
                lastCollectTime = DateTime.now().minusDays(7).withZone(DateTimeZone.UTC);
                LOG.info("creating lastCollect time: {}", lastCollectTime);
                stateBuffer.putLong(lastCollectTime.getMillis());
                stateBuffer.rewind();
                fileChannel.close();
            }
        } catch (FileNotFoundException e) {
            LOG.error("Could not create memory mapped state file", e);
        } catch (IOException e) {
            LOG.error("Could not create memory mapped state file", e);
        } finally {
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                    LOG.error("Could not close file channel", e);
                }
            }
        }

        running = true;

        while (running) {

            if (paused) {
                try {
                    pausedLatch.await();
                } catch (InterruptedException e) {
                    LOG.error("Error waiting for unpause", e);
                }
                continue;
            }

            try {
                loadOrRenewToken(client);

                // Each window ends five minutes behind the current clock.
                DateTime now = new DateTime(new DateTime().minus(5 * 60000)).withZone(DateTimeZone.UTC);
                boolean realTime = true;
                if (now.getMillis() > lastCollectTime.getMillis()) {
                    //cap each request at one hour of alerts while catching up

                    if (now.getMillis() - lastCollectTime.getMillis() > 60 * 60000) {
                        now = lastCollectTime.plus(60 * 60000);
                        realTime = false;
                    }
                    String fromTime = dtf.print(lastCollectTime);
                    String endTime = dtf.print(now);

                    StringBuilder filter = new StringBuilder();
                    // The range is from inclusive, end exclusive, so consecutive windows never
                    // overlap. The '+' signs stand for spaces in the query.
                    filter.append("lastUpdateTime+ge+");
                    filter.append(fromTime);
                    filter.append("+and+lastUpdateTime+lt+");
                    filter.append(endTime);

                    WebTarget getLogsBase = client.target("https://api.securitycenter.windows.com/api/alerts?$filter=" + filter.toString());
                    Invocation.Builder getLogsBuilder = getLogsBase.request().accept(MediaType.APPLICATION_JSON);

                    Response logsResponse = getLogsBuilder.get();
                    Response.StatusType responseStatus = logsResponse.getStatusInfo();
                    if (responseStatus.getStatusCode() != 200) {
                        LOG.error("Could not complete API logs request - got response {} {}", responseStatus.getStatusCode(), responseStatus.toString());
                        String respStr = logsResponse.readEntity(String.class);
                        LOG.error("Response: " + respStr);
                        try {
                            Thread.sleep(30 * 1000);
                        } catch (InterruptedException e) {
                            LOG.error("Sleep Interrupted - carrying on...", e);
                        }
                        // lastCollectTime is not advanced, so the same window is retried after 30
                        // s.
                        continue;
                    }
                    String jsonResponse = logsResponse.readEntity(String.class);
                    GetAlertsResponse respObj = null;
                    try {
                        respObj = objectMapper.readValue(jsonResponse, GetAlertsResponse.class);
                    } catch (Exception e) {
                        LOG.error("Invalid JSON Response:\n" + jsonResponse, e);
                    }

                    // If parsing failed, respObj is null and the outer catch takes over.
                    // lastCollectTime is then not advanced, and the window is retried after 10 s.
                    int numLogs = processLogs(client, objectMapper, respObj.value());

                    // The window advances only after every alert has been handed on. putLong
                    // writes through the mapped file.
                    lastCollectTime = now;
                    stateBuffer.putLong(lastCollectTime.getMillis());
                    stateBuffer.rewind();
                    // Sleeps only when caught up and nothing arrived.
                    if (realTime && numLogs <= 0) {
                        try {
                            LOG.debug("No logs retrieved - sleeping for 10 seconds");
                            Thread.sleep(10 * 1000);
                        } catch (InterruptedException e) {
                            LOG.error("Sleep Interrupted - carrying on...", e);
                        }
                    }
                } else {
                    try {
                        Thread.sleep(10 * 1000);
                    } catch (InterruptedException e) {
                        LOG.error("Sleep Interrupted - carrying on...", e);
                    }
                }
            } catch (Exception e) {
                LOG.error("Error retrieving logs", e);
                try {
                    Thread.sleep(10 * 1000);
                } catch (InterruptedException e1) {
                    LOG.error("Sleep Interrupted - carrying on...", e1);
                }
            }
        }

        //do some cleanup
        cleanup();
    }

    /**
     * A machineId missing from the cache triggers a full reload, and m may still be null after it.
     * Returns the number of alerts forwarded. Alerts that fail JSON encoding are logged and not
     * counted.
     */
    private int processLogs(Client client, ObjectMapper objectMapper, List<Alert> alerts) {
        int numLogs = 0;
        for (Alert a : alerts) {
            try {
                Machine m = machineCache.get(a.machineId());
                if (m == null) {
                    updateMachineCache(client);
                    m = machineCache.get(a.machineId());
                }
                Alert clone = a.cloneWithMachine(m);
                sourceInput.processRawMessage(new RawMessage(objectMapper.writeValueAsString(clone).getBytes()));
                numLogs++;
            } catch (JsonProcessingException e) {
                LOG.error("Unable to encode JSON: ", e);
            }
        }
        return numLogs;
    }

    private void cleanup() {
        runningLatch.countDown();
    }

    /**
     * The interrupt cuts short a sleep or pause wait. The loop then sees running as false and
     * exits, and the wait returns once cleanup has run.
     */
    public void terminate() {
        running = false;
        currentTID.interrupt();
        try {
            runningLatch.await();
        } catch (InterruptedException e) {
            LOG.error("waiting on thread to stop", e);
        }
    }
}
