/*
 * Polls the Microsoft Graph directory audit log on its own thread and passes each audit entry to a
 * Graylog message input as one raw JSON message. run first builds a Jersey client whose JSON
 * provider uses the same Jackson mapper the loop uses, with an AuthAzure component registered
 * alongside it. It then gets a token and restores the resume time from a memory-mapped state file.
 * Each pass fetches one time window of at most an hour, follows nextLink pages to the end, and
 * only then advances and stores the resume time. pause, unpause and terminate are called from
 * other threads and steer the loop through volatile flags and latches.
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
import org.zennoren.cybanetix.cloud.input.msgraphs.json.ad.audit.ADAudit;
import org.zennoren.cybanetix.cloud.input.msgraphs.json.ad.audit.GraphsADAuditResponse;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.plugin.journal.RawMessage;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GraphsADAuditSubscriber
    extends Thread implements SubscriberTransport.Subscriber
{

    private static final Logger LOG = LoggerFactory.getLogger( GraphsADAuditSubscriber.class );
    /**
     * Counted down by cleanup on each exit path that run handles, including failed setup, so
     * terminate can wait on it without hanging on a thread that has already returned.
     */
    private volatile CountDownLatch runningLatch = new CountDownLatch( 1 );
    /**
     * Replaced by a fresh latch on each unpause; the loop waits on whichever latch it read before
     * it checked paused.
     */
    private volatile CountDownLatch pausedLatch = new CountDownLatch( 1 );
    private volatile boolean running = true;
    private volatile boolean paused = false;

    private final MessageInput sourceInput;
    /**
     * Maps the first 1024 bytes of the state file, but only the first 8 are used, holding
     * lastCollectTime as epoch milliseconds. The position is kept at 0, so every putLong
     * overwrites the same slot.
     */
    private MappedByteBuffer stateBuffer = null;

    /**
     * Set by run to its own thread, so terminate can interrupt sleeps and latch waits on it.
     */
    private Thread currentTID;

    /**
     * Inclusive start of the next window to fetch, in UTC; it moves forward only after a window's
     * last page has been processed.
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
     * Only stores its arguments; the client, token and state are set up later on the worker thread
     * in run. A null proxyUrl means requests connect directly.
     */
    public GraphsADAuditSubscriber( String appId, String appKey, String tenantId, MessageInput input, HttpUrl proxyUrl )
    {
        this.appId = appId;
        this.appKey = appKey;
        this.tenantId = tenantId;
        this.sourceInput = input;
        this.proxyUrl = proxyUrl;

    }

    /**
     * Takes effect at the top of the next loop pass, so a window that is already being fetched is
     * finished, paged through to the end, before the thread waits.
     */
    public void pause()
    {
        paused = true;
    }

    /**
     * Counting down the old latch before swapping it wakes a loop already waiting on it; that loop
     * rereads pausedLatch on its next pass and so waits on the new latch if paused again.
     */
    public void unpause()
    {
        paused = false;
        pausedLatch.countDown();
        pausedLatch = new CountDownLatch( 1 );
    }

    /**
     * Called once during setup and again at the start of every pass, handing AuthAzure the
     * tenant's token endpoint, the Graph resource, the app credentials and a token file named
     * after this input's id.
     */
    private void refreshAuth(Client client){
            auth.loadOrRenewToken(
                    client,
                    "https://login.microsoftonline.com/" + tenantId + "/oauth2/token",
                    "https://graph.microsoft.com/",
                    appId,
                    appKey,
                    "/etc/calm/server/.graph-ad-audit-token-" + sourceInput.getId() + ".dat"
            );
    }

    @Override
    public void run()
    {
        LOG.info( "GraphADAudit Subscriber thread starting..." );
        currentTID = Thread.currentThread();

        Client client;
        ObjectMapper objectMapper;
        FileChannel fileChannel = null;

        // setup the threads environment.
        try {


            // This same AuthAzure object is registered on the client below and is the one
            // refreshAuth calls on each pass.
            auth = new AuthAzure();

            objectMapper = new ObjectMapper();
            // Field visibility ANY lets Jackson read and write private fields of the response
            // classes without getters or setters, and JodaModule handles Joda time types; this one
            // mapper parses every page and re-serializes every entry.
            objectMapper.setVisibility( PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY );
            objectMapper.registerModule( new JodaModule() );
            JacksonJaxbJsonProvider provider = new JacksonJaxbJsonProvider();
            provider.setMapper( objectMapper );


            ClientConfig config = new ClientConfig();
            // Both values are milliseconds, so a stalled connection or read fails after 5 seconds
            // and ends up in an exception handler instead of blocking the thread.
            config.property( "jersey.config.client.connectTimeout", 5000 );
            config.property( "jersey.config.client.readTimeout", 5000 );
            // With a proxy, requests go through the Apache connector with the proxy URI set;
            // without one, Jersey's default connector is used.
            if ( proxyUrl != null ) {
                LOG.info( "Setting jersey.config.client.proxy.uri to " + proxyUrl.toString() );
                config.property( "jersey.config.client.proxy.uri", proxyUrl.toString() );
                config.connectorProvider( new ApacheConnectorProvider() );
            }

            client = ClientBuilder.newClient( config );
            client.register( provider );
            client.register( auth );

            // A failure here, as anywhere above, ends the thread through cleanup before the state
            // file is opened.
            refreshAuth( client );

        }
        catch ( Exception e ) {
            LOG.error( "Error during init: ", e );
            cleanup();
            return;

        }

        try {
            // The input id in the file name gives each input its own resume point.
            File stateFile = new File( "/etc/calm/server/.ms-graph-ad-audit-datestsamp." + this.sourceInput.getId() + ".dat" );
            if ( stateFile.exists() ) {
                fileChannel = new RandomAccessFile( stateFile, "rw" ).getChannel();
                // Mapping 1024 bytes of a new or shorter file grows it to that size. A mapping
                // stays valid after its channel is closed, so the channel can be closed at once
                // while stateBuffer keeps writing through to the file.
                stateBuffer = fileChannel.map( FileChannel.MapMode.READ_WRITE, 0, 1024 );
                // getLong moves the position to 8, which is why the rewind follows.
                lastCollectTime = new DateTime( stateBuffer.getLong() ).withZone( DateTimeZone.UTC );
                LOG.info( "Restoring lastCollect time from state: {}", lastCollectTime );
                stateBuffer.rewind();
                fileChannel.close();
            }
            else {
                fileChannel = new RandomAccessFile( stateFile, "rw" ).getChannel();
                stateBuffer = fileChannel.map( FileChannel.MapMode.READ_WRITE, 0, 1024 );
                // A first run starts seven days back, so it works through one-hour catch-up
                // windows with no sleep between them.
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
            // Closing a channel that is already closed has no effect, so this only matters when
            // opening or mapping failed partway.
            if ( fileChannel != null ) {
                try {
                    fileChannel.close();
                }
                catch ( IOException e ) {
                    LOG.error( "Could not close file channel", e );
                }
            }
        }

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
                refreshAuth( client );
                DateTime now = new DateTime().minus( 600000 ).withZone( DateTimeZone.UTC );

                boolean realTime = true;

                // Example: lastCollectTime 08:00 UTC and a clock of 12:00 give now 11:50; the 3 h
                // 50 min gap exceeds an hour, so the window becomes 08:00 to 09:00 with realTime
                // false, and passes repeat back to back until the gap is an hour or less.
                if ( now.getMillis() > lastCollectTime.getMillis() ) {

                    // collect at most one hour per pass
                    if ( ( now.getMillis() - lastCollectTime.getMillis() ) > 60 * 60 * 1000 ) {
                        now = lastCollectTime.plus( 60 * 60 * 1000 );
                        realTime = false;
                    }

                    // The filter keeps activityDateTime at or after the start and before the end,
                    // so consecutive windows meet at their boundary without an entry falling into
                    // both.
                    String fromTime = dtf.print( lastCollectTime );
                    String endTime = dtf.print( now );

                    LOG.info( "Getting logs from between (ge) {} and {} (lt)", fromTime, endTime );

                    StringBuilder filter = new StringBuilder();
                    // The plus signs stand for spaces in the filter expression carried in the
                    // query string.
                    filter.append( "activityDateTime+ge+" );
                    filter.append( fromTime );
                    filter.append( "+and+activityDateTime+lt+" );
                    filter.append( endTime );

                    String url = "https://graph.microsoft.com/v1.0/auditLogs/directoryAudits?$filter=" + filter.toString();

                    int numLogs = 0;

                    // running is checked before each page so terminate can stop the thread partway
                    // through a window.
                    while ( url != null && running ) {


                        // NB: get API status and response
                        WebTarget getLogsBase = client.target( url );
                        Invocation.Builder getLogsBuilder = getLogsBase.request().accept( "application/json" );
                        Response logsResponse = getLogsBuilder.get();
                        Response.StatusType responseStatus = logsResponse.getStatusInfo();

                        // Sleep if status is bad.
                        try {
                            // Both 200 and 206 responses are parsed; any other status is logged
                            // along with its body, and the same url is requested again after 30
                            // seconds.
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
                            // After an interrupted sleep, the same url is requested again. A stop
                            // ends the window here.
                            continue;
                        }

                        // NB: parse the JSON response
                        String jsonResponse = logsResponse.readEntity( String.class );
                        GraphsADAuditResponse respObj = null;

                        try {
                            // A parse or processing error leaves url unchanged, so after the
                            // 30-second sleep the same page is fetched again and entries from it
                            // that were already passed on are sent again. An interrupt during that
                            // sleep is not caught here; it reaches the outer handler, which
                            // restarts the window from lastCollectTime.
                            respObj = objectMapper.readValue( jsonResponse, GraphsADAuditResponse.class );

                            for (ADAudit a : respObj.value()) {
                                // Each entry becomes its own RawMessage, re-serialized by the same
                                // mapper and turned into bytes with the platform default charset.
                                sourceInput.processRawMessage( new RawMessage( objectMapper.writeValueAsString( a ).getBytes() ) );
                            }

                            numLogs += respObj.value().size();

                            // When nextLink() returns null, the inner loop ends and the window is
                            // committed below.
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

                    // Committing only after the final page means a failure partway through leads
                    // to the whole window being fetched again rather than skipped.
                    lastCollectTime = now;
                    stateBuffer.putLong( lastCollectTime.getMillis() );
                    stateBuffer.rewind();

                    // Catch-up windows run back to back; a real-time window that returned no
                    // entries waits 10 seconds, while one that returned entries starts the next
                    // pass at once.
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
                    // Reached when the lagged now is not after lastCollectTime, so there is no
                    // window to fetch yet; the check repeats after 10 seconds.
                    try {
                        Thread.sleep( 10000 );
                    }
                    catch ( InterruptedException e ) {
                        LOG.error( "Sleep Interrupted - carrying on...", e );
                    }

                }
            }
            catch ( Exception e ) {
                // Token refresh, request and parse-retry interrupt failures end up here with
                // lastCollectTime unchanged, so the same window is retried after 10 seconds.
                LOG.error( "Error retrieving logs", e );
                try {
                    Thread.sleep( 10000 );
                }
                catch ( InterruptedException e1 ) {
                    LOG.error( "Sleep Interrupted - carrying on...", e1 );
                }
            }
        }

        // Reached once running is false; cleanup then releases a waiting terminate.
        client.close();
        cleanup();
    }

    private void cleanup()
    {
        runningLatch.countDown();
    }

    /**
     * Clears running, interrupts the worker to cut short a sleep or a pause wait, then blocks
     * until run reaches cleanup. currentTID is set only by run, so this relies on run having
     * started.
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
