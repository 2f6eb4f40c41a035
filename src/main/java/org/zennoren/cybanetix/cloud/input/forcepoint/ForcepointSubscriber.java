/*
 * Runs a polling loop on its own thread. Each pass fetches an XML index of log files from the
 * configured host and hands each file URL to a small thread pool. Each worker downloads a gzip
 * file, feeds every line to the input as a raw message, and then optionally deletes the file. The
 * loop sleeps 5 seconds after an index error and 60 seconds when a pass yields no records. pause
 * and unpause gate the loop through a flag and a latch that each unpause replaces, and terminate
 * stops the loop and blocks until run has finished.
 */
package org.zennoren.cybanetix.cloud.input.forcepoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.zip.GZIPInputStream;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.HttpUrl;

import org.zennoren.cybanetix.cloud.auth.AuthBasic;

import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.plugin.journal.RawMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Thread that runs while the input is running. Polls periodically and reads logs to an input.
 */
public class ForcepointSubscriber extends Thread {
    private static final Logger LOG = LoggerFactory.getLogger(ForcepointSubscriber.class);
    /**
     * Counted down only by cleanup at the end of run. terminate waits on it, so terminate blocks
     * until run returns, and indefinitely if the thread was never started.
     */
    private volatile CountDownLatch runningLatch = new CountDownLatch(1);
    /**
     * Replaced by a fresh latch on each unpause, and volatile so the loop sees the replacement.
     */
    private volatile CountDownLatch pausedLatch = new CountDownLatch(1);

    private volatile boolean running = true;
    private volatile boolean paused = false;

    private final MessageInput sourceInput;
    private final String authHost;
    private final String authUsername;
    private final String authPassword;
    MappedByteBuffer stateBuffer = null;

    private HttpUrl proxyUrl;
    /**
     * When true, each file is sent a DELETE after it is read, and also after its GET fails.
     */
    private boolean deleteLogs = true;


    public ForcepointSubscriber(String authHost, String authUsername, String authPassword, boolean delete, MessageInput input, HttpUrl proxyUrl) {
        LOG.info("Creating new Forcepoint Subscriber");
        this.authHost = authHost;
        this.authUsername = authUsername;
        this.authPassword = authPassword;

        this.sourceInput = input;

        this.proxyUrl = proxyUrl;

        deleteLogs = delete;
    }

    /**
     * Takes effect at the top of the next loop pass; a pass already fetching runs to completion.
     */
    public void pause() {
        this.paused = true;
    }

    /**
     * The current latch is released before it is replaced. A loop waiting on the old latch
     * therefore wakes, and the new latch is ready for the next pause.
     */
    public void unpause() {
        this.paused = false;
        pausedLatch.countDown();
        pausedLatch = new CountDownLatch(1);
    }

    @Override
    public void run() {
        LOG.info("Forcepoint Subscriber thread starting...");

        // One client with basic auth is shared by the index request and by every worker's GET and
        // DELETE.
        Client client = ClientBuilder.newClient();

        client.register(new AuthBasic(authUsername, authPassword));

        // The pool size is twice the core count, capped at 5. For example, 2 cores give 4 workers
        // and 8 cores give 5.
        final ExecutorService executorService = Executors.newFixedThreadPool(Math.min(5, Runtime.getRuntime().availableProcessors() * 2));

        WebTarget base = client.target("https://"+this.authHost + "/hosted/logs");

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        DocumentBuilder builder = null;
        try {
            // Don't resolve external entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.setExpandEntityReferences(false);
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            LOG.error("Could not create XML parser", e);
        }

        // running is volatile, so a terminate call from another thread ends the loop at its next
        // check.
        while (running) {
            // Read before paused, so an unpause() in between cannot leave the loop on a fresh latch.
            CountDownLatch latch = pausedLatch;
            if (paused) {
                try {
                    // After an interrupt the loop re-checks paused and waits again, so only
                    // unpause or terminate resumes it.
                    latch.await();
                } catch (InterruptedException e) {
                    LOG.error("Error waiting for unpause", e);
                }
                continue;
            }

            try {
                Response r = base.request()
                        .accept(MediaType.APPLICATION_XML)
                        .get();

                // On a non-200 index response the pass is retried after 5 seconds, without the
                // 60-second idle wait.
                if (r.getStatus() != 200) {
                    LOG.error("Could not get forcepoint logs - code {} - {}", r.getStatus(), r.getStatusInfo());

                    try {
                        Thread.sleep(5000l);
                    } catch (InterruptedException e) {}
                    r.close();
                    continue;
                }


                // Grab the file stream
                InputStream is = r.readEntity(InputStream.class);

                Document doc = null;
                try {
                    doc = builder.parse(is);
                } catch (SAXException e) {
                    LOG.error("Unable to parse XML", e);
                } catch (IOException e) {
                    LOG.error("Unable to parse XML", e);
                }

                // Closed only after parsing, because the stream being parsed belongs to this
                // response.
                r.close();

                Element root = doc.getDocumentElement();

                LOG.trace("About to process "+root.getChildNodes().getLength()+" log files");

                final ArrayList<Future<Integer>> eventsFetchList = new ArrayList<>();

                for (int i = 0; i < root.getChildNodes().getLength(); i++) {
                    if (root.getChildNodes().item(i).getNodeType() != Node.ELEMENT_NODE) {
                        continue;
                    }

                    Element log = (Element) root.getChildNodes().item(i);

                    // Per the DOM standard, getAttribute returns an empty string, not null, for an
                    // element without url.
                    final String url = log.getAttribute("url");

                    LOG.trace("Processing Log File: "+url);

                    // Tasks run concurrently, so processRawMessage is called from several pool
                    // threads at once.
                    eventsFetchList.add(executorService.submit(new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            return fetchLogs(client, url);
                        }
                    }));
                }

                int num_logs = 0;

                // Wait for all the threads to finish
                for (Future<Integer> f: eventsFetchList) {
                    try {
                        num_logs += f.get(30, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        LOG.error("Could not get forcepoint logs", e);
                    } catch (ExecutionException e) {
                        LOG.error("Could not get forcepoint logs", e);
                    } catch (TimeoutException e) {
                        LOG.error("Timeout reached while waiting for API call to finish. Cancelling request", e);
                        f.cancel(true);
                    }
                }

                // The idle wait applies only when the whole pass read nothing, so a backlog is
                // drained without delay.
                if (num_logs == 0) {
                    try {
                        // If we got no events, sleep for a minute before we try again
                        Thread.sleep(60000l);
                    } catch (InterruptedException e) {
                    }
                }
            } catch (Exception e) {
                // Any other failure in the pass is logged, and the next pass starts at once.
                LOG.error("Forcepoint Logs Exception", e);
            }
        }

        // shutdown accepts no new tasks and does not wait for running ones.
        executorService.shutdown();
        client.close();
        // Must come last, since it releases a caller blocked in terminate.
        cleanup();
    }

    private void cleanup() {
        runningLatch.countDown();
    }

    /**
     * Returns the number of lines handed to the input, or 0 when the GET or the DELETE fails. When
     * the DELETE fails the lines were already processed even though 0 is returned.
     */
    private int fetchLogs(Client client, String url) throws IOException {
        if (url == null) {
            LOG.info("No URL - cannot fetch logs");
            return 0;
        }

        WebTarget base = client.target(url);

        Response r = base.request().get();

        if (r.getStatus() != 200) {
            LOG.error("Could not get {} - code {} - {}", url, r.getStatus(), r.getStatusInfo());

            // A file whose GET returns non-200 is still sent a DELETE when deleteLogs is on.
            if (deleteLogs) {
                r = base.request().delete();

                if (r.getStatus() != 200) {
                    LOG.error("Could not delete {} - code {} - {}", url, r.getStatus(), r.getStatusInfo());

                    r.close();

                    return 0;
                }
            }

            r.close();
            return 0;
        }

        InputStream in = r.readEntity(InputStream.class);

        GZIPInputStream gzin = new GZIPInputStream(in);
        // The body is read as gzip and decoded with the platform default charset, and getBytes
        // below re-encodes each line with that same default.
        Reader decoder = new InputStreamReader(gzin);
        BufferedReader br = new BufferedReader(decoder);

        String line;
        int numRecords = 0;

        while ((line = br.readLine()) != null) {
            // Each line becomes one raw message, without its line terminator.
            sourceInput.processRawMessage(new RawMessage(line.getBytes()));
            numRecords++;

        }

        r.close();

        if (deleteLogs) {
            r = base.request().delete();

            if (r.getStatus() != 200) {
                LOG.error("Could not delete {} - code {} - {}", url, r.getStatus(), r.getStatusInfo());

                r.close();

                return 0;
            }

            r.close();
        }

        return numRecords;
    }

    /**
     * Clears running, releases any pause wait, and then blocks the caller until run finishes. A
     * pass in progress, including a 60-second idle sleep, completes first because the thread is
     * not interrupted.
     */
    public void terminate() {
        this.running = false;
        // Releases a paused loop, which then sees running false.
        pausedLatch.countDown();

        try {
            runningLatch.await();
        } catch (InterruptedException e) {
            LOG.error("waiting on thread to stop", e);
        }
    }
}
