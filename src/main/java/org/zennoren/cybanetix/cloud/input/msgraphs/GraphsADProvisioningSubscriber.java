/*
 * Polls the Microsoft Graph provisioning log on a dedicated thread and passes each provisioning
 * entry to a Graylog message input as one raw JSON message. run sets up a Jersey client whose JSON
 * provider shares one Jackson mapper with the polling loop and has an AuthAzure component
 * registered alongside it. It then gets a token and reads the resume time from a memory-mapped
 * state file. The loop then fetches windows of up to an hour, follows nextLink paging to the last
 * page, and only then moves and stores the resume time. Other threads control it through pause,
 * unpause and terminate, which act on volatile flags and latches.
 */
package org.zennoren.cybanetix.cloud.input.msgraphs;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.CountDownLatch;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import okhttp3.HttpUrl;

import org.glassfish.jersey.apache.connector.ApacheConnectorProvider;
import org.glassfish.jersey.client.ClientConfig;
import org.zennoren.cybanetix.cloud.auth.AuthAzure;
import org.zennoren.cybanetix.cloud.input.SubscriberTransport;
import org.zennoren.cybanetix.cloud.input.msgraphs.json.ad.provisioning.ADProvision;
import org.zennoren.cybanetix.cloud.input.msgraphs.json.ad.provisioning.GraphsADProvisioningResponse;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.plugin.journal.RawMessage;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GraphsADProvisioningSubscriber
    extends Thread implements SubscriberTransport.Subscriber
{

    private static final Logger LOG = LoggerFactory.getLogger( GraphsADProvisioningSubscriber.class );
    /**
     * cleanup counts this down on every exit path run handles, failed setup included, so
     * terminate's wait ends even if the thread stopped early.
     */
    private volatile CountDownLatch runningLatch = new CountDownLatch( 1 );
    /**
     * unpause swaps in a new latch each time; the loop waits on the latch it captured before
     * reading paused.
     */
    private volatile CountDownLatch pausedLatch = new CountDownLatch( 1 );
    private volatile boolean running = true;
    private volatile boolean paused = false;

    private final MessageInput sourceInput;
    /**
     * Only its first 8 bytes are used, storing lastCollectTime as epoch milliseconds; the position
     * is reset to 0 after each write, so the value is always rewritten in place.
     */
    private MappedByteBuffer stateBuffer = null;

    /**
     * Assigned by run to the worker thread, giving terminate a thread to interrupt.
     */
    private Thread currentTID;

    /**
     * Inclusive start of the next window, in UTC; it changes only once a window has been read
     * through its final page.
     */
    private DateTime lastCollectTime;

    private DateTimeFormatter dtf = ISODateTimeFormat.dateTime();

    private AuthAzure auth;
    private HttpUrl proxyUrl;

    private String authToken;
    private long authTokenExpireTime;

    private final String appId;
    private final String appKey;
    private final String tenantId;


    /**
     * Only stores its arguments; the client, token and state file are created later, on the worker
     * thread, in run. proxyUrl may be null for direct connections.
     */
    public GraphsADProvisioningSubscriber( String appId, String appKey, String tenantId, MessageInput input, HttpUrl proxyUrl )
    {
        this.appId = appId;
        this.appKey = appKey;
        this.tenantId = tenantId;
        this.sourceInput = input;
        this.proxyUrl = proxyUrl;
    }

    /**
     * The flag is read at the top of each pass, so a window in progress is paged through to the
     * end before the thread waits.
     */
    public void pause()
    {
        paused = true;
    }

    /**
     * The old latch is counted down first to wake a loop already waiting on it; on its next pass
     * the loop reads the new latch and waits there if paused again.
     */
    public void unpause()
    {
        paused = false;
        pausedLatch.countDown();
        pausedLatch = new CountDownLatch( 1 );
    }


    /**
     * Runs during setup and at the start of each pass, passing AuthAzure the tenant token
     * endpoint, the Graph resource, the app credentials and a token file named after this input's
     * id.
     */
    private void refreshAuth(Client client)
    {
            auth.loadOrRenewToken(
                    client,
                    "https://login.microsoftonline.com/" + tenantId + "/oauth2/token",
                    "https://graph.microsoft.com/",
                    appId,
                    appKey,
                    "/etc/calm/server/.graph-ad-provision-token-" + sourceInput.getId() + ".dat"
            );
    }

    @Override
    public void run()
    {
        LOG.info( "Graph Provisioning Subscriber thread starting..." );
        currentTID = Thread.currentThread();

        Client client;
        ObjectMapper objectMapper;
        FileChannel fileChannel = null;

        // setup the threads environment.
        try {


            // The object registered on the client below is this same instance, which refreshAuth
            // calls on every pass.
            auth = new AuthAzure();

            objectMapper = new ObjectMapper();
            // With field visibility ANY, private fields of the response classes are read and
            // written without accessors; JodaModule covers Joda time types. The same mapper parses
            // pages and re-serializes entries.
            objectMapper.setVisibility( PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY );
            objectMapper.registerModule( new JodaModule() );
            JacksonJaxbJsonProvider provider = new JacksonJaxbJsonProvider();
            provider.setMapper( objectMapper );


            ClientConfig config = new ClientConfig();
            // Values in milliseconds: a connection or read that stalls fails after 5 seconds and
            // is handled by the enclosing catch rather than blocking.
            config.property( "jersey.config.client.connectTimeout", 5000 );
            config.property( "jersey.config.client.readTimeout", 5000 );
            // A proxy switches the client to the Apache connector with the proxy URI set; without
            // one, Jersey's default connector applies.
            if ( proxyUrl != null ) {
                LOG.info( "Setting jersey.config.client.proxy.uri to " + proxyUrl.toString() );
                config.property( "jersey.config.client.proxy.uri", proxyUrl.toString() );
                config.connectorProvider( new ApacheConnectorProvider() );
            }

            client = ClientBuilder.newClient( config );
            client.register( provider );
            client.register( auth );

            // If this or any step above throws, the thread ends via cleanup and the state file is
            // never opened.
            refreshAuth( client );

        }
        catch ( Exception e ) {
            LOG.error( "Error during init: ", e );
            cleanup();
            return;

        }

        try {
            // Named after the input id, so separate inputs keep separate resume points.
            File stateFile = new File( "/etc/calm/server/.ms-graph-ad-provisioning-datestsamp." + this.sourceInput.getId() + ".dat" );
            if ( stateFile.exists() ) {
                fileChannel = new RandomAccessFile( stateFile, "rw" ).getChannel();
                // Mapping 1024 bytes extends a missing or shorter file to that size. The mapping
                // outlives the channel, so the channel is closed straight away while stateBuffer
                // still writes to the file.
                stateBuffer = fileChannel.map( FileChannel.MapMode.READ_WRITE, 0, 1024 );
                // Reading the long moves the position to 8, hence the rewind after it.
                lastCollectTime = new DateTime( stateBuffer.getLong() ).withZone( DateTimeZone.UTC );
                LOG.info( "Restoring lastCollect time from state: {}", lastCollectTime );
                stateBuffer.rewind();
                fileChannel.close();
            }
            else {
                fileChannel = new RandomAccessFile( stateFile, "rw" ).getChannel();
                stateBuffer = fileChannel.map( FileChannel.MapMode.READ_WRITE, 0, 1024 );
                // Without saved state, collection begins seven days back and catches up in
                // hour-sized windows with no sleep between them.
                lastCollectTime = DateTime.now().minusDays( 7 ).withZone( DateTimeZone.UTC );
                LOG.info( "creating lastCollect time: {}", lastCollectTime );
                stateBuffer.putLong( lastCollectTime.getMillis() );
                stateBuffer.rewind();
                fileChannel.close();
            }
        }
        catch ( FileNotFoundException e ) {
            LOG.error( "Could not create memory mapped state file", e );
            cleanup();
            return;
        }
        catch ( IOException e ) {
            LOG.error( "Could not create memory mapped state file", e );
            cleanup();
            return;
        }
        finally {
            // Closing an already closed channel has no effect, so this matters only when opening
            // or mapping failed partway.
            if ( fileChannel != null ) {
                try {
                    fileChannel.close();
                }
                catch ( IOException e ) {
                    LOG.error( "Could not close file channel", e );
                }
            }
        }

        // Each pass waits for unpause, fetches one window, or sleeps when no window is ready or a
        // step failed.
        while ( running ) {

            // pause if required
            // Read before paused, so an unpause() in between cannot leave the loop on a fresh latch.
            CountDownLatch latch = pausedLatch;
            if ( paused ) {
                try {
                    latch.await();
                }
                catch ( InterruptedException e ) {
                    LOG.error( "Error waiting for unpause", e );
                }
                continue;
            }

            try {

                // only collect logs up to 10 minutes before now
                refreshAuth(client);
                DateTime now = new DateTime().minus( 600000 ).withZone( DateTimeZone.UTC );

                // Example: lastCollectTime 08:00 UTC with the clock at 12:00 gives now 11:50; the
                // gap of 3 h 50 min is over an hour, so the window shrinks to 08:00 to 09:00 and
                // realTime is false. Later passes follow immediately until the gap is an hour or
                // less.
                if ( now.getMillis() > lastCollectTime.getMillis() ) {

                    // NB: time to collect
                    // collect at most one hour per pass

                    boolean realTime = true;
                    if ( ( now.getMillis() - lastCollectTime.getMillis() ) > 60 * 60 * 1000 ) {
                        now = lastCollectTime.plus( 60 * 60 * 1000 );
                        realTime = false;
                    }

                    // activityDateTime must be at or after the start and before the end, so
                    // adjacent windows share a boundary but no entry is counted in both.
                    String fromTime = dtf.print( lastCollectTime );
                    String endTime = dtf.print( now );

                    LOG.info( "Getting logs from between (ge) {} and {} (lt)", fromTime, endTime );

                    StringBuilder filter = new StringBuilder();
                    // Each plus sign stands for a space in the filter expression in the query
                    // string.
                    filter.append( "activityDateTime+ge+" );
                    filter.append( fromTime );
                    filter.append( "+and+activityDateTime+lt+" );
                    filter.append( endTime );


                    String url = "https://graph.microsoft.com/v1.0/auditLogs/provisioning?$filter=" + filter.toString();

                    int numLogs = 0;
                    // Checking running before each page lets terminate stop the thread midway
                    // through a window.
                    while ( url != null && running ) {


                        // NB: get API status and response
                        WebTarget getLogsBase = client.target( url );
                        Invocation.Builder getLogsBuilder = getLogsBase.request().accept( "application/json" );
                        Response logsResponse = getLogsBuilder.get();
                        Response.StatusType responseStatus = logsResponse.getStatusInfo();

                        // Sleep if status is bad.
                        try {
                            // Responses with 200 or 206 are parsed; any other status is logged
                            // with its body and the same url is retried after 30 seconds.
                            if ( ( responseStatus.getStatusCode() != 200 ) && ( responseStatus.getStatusCode() != 206 ) ) {
                                LOG.error(
                                        "Could not complete API logs request - got response {} {}",
                                        responseStatus.getStatusCode(), responseStatus.toString()
                                );
                                String respStr = logsResponse.readEntity( String.class );
                                LOG.error( "Response: " + respStr );
                                Thread.sleep( 30000 );
                                // This response is read, so the same url is requested again.
                                continue;
                            }
                        }
                        catch ( InterruptedException e ) {
                            LOG.error( "Sleep Interrupted - carrying on...", e );
                            // The current url is retried after an interrupted sleep. A stop ends
                            // the window here.
                            continue;
                        }

                        // NB: parse the JSON response
                        String jsonResponse = logsResponse.readEntity( String.class );
                        GraphsADProvisioningResponse respObj = null;

                        try {
                            // On a parse or processing error, url keeps its value, so the same
                            // page is requested again after the 30-second sleep and any of its
                            // entries already passed on are sent again. An interrupt during that
                            // sleep escapes to the outer handler, which restarts the window from
                            // lastCollectTime.
                            respObj = objectMapper.readValue( jsonResponse, GraphsADProvisioningResponse.class );

                            for (ADProvision a : respObj.value()) {
                                // One RawMessage per entry: the entry is re-serialized by the
                                // shared mapper and encoded with the platform default charset.
                                sourceInput.processRawMessage( new RawMessage( objectMapper.writeValueAsString( a ).getBytes() ) );
                            }

                            numLogs += respObj.value().size();

                            // A null nextLink() marks the last page, ending the inner loop so the
                            // window can be committed.
                            url = respObj.nextLink();
                        }
                        catch ( Exception e ) {
                            LOG.error( "Invalid JSON Response: >" + jsonResponse + "<", e );
                            Thread.sleep( 30000 );
                        }

                    }

                    // A stop before the last page leaves the window to be fetched again from its
                    // start.
                    if ( url != null ) {
                        continue;
                    }

                    // Because the commit happens only after the last page, a failure partway
                    // through means the window is fetched again instead of being skipped.
                    lastCollectTime = now;
                    stateBuffer.putLong( lastCollectTime.getMillis() );
                    stateBuffer.rewind();

                    // After a catch-up window the next pass starts at once; a real-time window
                    // with no entries waits 10 seconds first, and one with entries does not wait.
                    if ( realTime ) {
                        if ( numLogs <= 0 ) {
                            try {
                                LOG.info( "No logs retrieved - sleeping for 10 seconds. Last call returned: \n" );
                                Thread.sleep( 10000 );
                            }
                            catch ( InterruptedException e ) {
                                LOG.error( "Sleep Interrupted - carrying on...", e );
                            }
                        }
                    }
                }
                else {
                    // Reached when the lagged now is not after lastCollectTime, meaning no window
                    // is ready; the pass repeats after 10 seconds.
                    try {
                        Thread.sleep( 10000 );
                    }
                    catch ( InterruptedException e ) {
                        LOG.error( "Sleep Interrupted - carrying on...", e );
                    }

                }
            }
            catch ( Exception e ) {
                // Failures in token refresh or the request, and an interrupted parse-retry sleep,
                // land here without moving lastCollectTime, so the window is retried after 10
                // seconds.
                LOG.error( "Error retrieving logs", e );
                try {
                    Thread.sleep( 10000 );
                }
                catch ( InterruptedException e1 ) {
                    LOG.error( "Sleep Interrupted - carrying on...", e1 );
                }
            }
        }

        // Runs once running is false; cleanup then lets a waiting terminate return.
        client.close();
        cleanup();
    }

    private void cleanup()
    {
        runningLatch.countDown();
    }

    /**
     * Clears running, interrupts the worker so a sleep or pause wait ends early, then blocks until
     * run calls cleanup. currentTID is assigned only inside run, so this depends on run having
     * begun.
     */
    public void terminate()
    {
        running = false;
        currentTID.interrupt();
        // wait for termination, thread should clean itself up.
        try {
            runningLatch.await();
        }
        catch ( InterruptedException e ) {
            LOG.error( "waiting on thread to stop", e );
        }

    }
}
