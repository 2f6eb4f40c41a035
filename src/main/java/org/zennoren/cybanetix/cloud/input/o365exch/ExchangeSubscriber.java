/*
 * Polls the Office 365 reporting service for message-trace records on its own thread and hands
 * each record to the owning input as raw JSON. run builds an authenticated JAX-RS client and
 * restores or creates a memory-mapped state file holding the end of the last collected window. It
 * then loops: it requests one window, follows next links page by page and passes results to
 * processLogs. Only after every page succeeds does it store the new window end. pause, unpause and
 * terminate run on other threads and coordinate with the loop through volatile flags and two
 * latches.
 */
package org.zennoren.cybanetix.cloud.input.o365exch;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import okhttp3.HttpUrl;

import org.glassfish.jersey.apache.connector.ApacheConnectorProvider;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;
import org.zennoren.cybanetix.cloud.auth.AuthBasic;
import org.zennoren.cybanetix.cloud.input.o365exch.json.Message;
import org.zennoren.cybanetix.cloud.input.o365exch.json.TraceData;
import org.zennoren.cybanetix.cloud.input.o365exch.json.TraceResults;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.plugin.journal.RawMessage;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExchangeSubscriber extends Thread {

	private static final Logger LOG = LoggerFactory.getLogger(ExchangeSubscriber.class);
	/**
	 * Counted down by cleanup when run is ending, and awaited by terminate.
	 */
	private volatile CountDownLatch runningLatch = new CountDownLatch(1);
	/**
	 * run waits on this while paused; unpause releases it and installs a fresh latch for the next
	 * pause.
	 */
	private volatile CountDownLatch pausedLatch = new CountDownLatch(1);
	private volatile boolean running = true;
	private volatile boolean paused = false;
	private final MessageInput sourceInput;
	private final String username;
	private final String password;
	
	/**
	 * Maps the first 1024 bytes of the state file; only its first 8 bytes are used, holding
	 * lastCollectTime as epoch milliseconds.
	 */
	private MappedByteBuffer stateBuffer = null;
	private HttpUrl proxyUrl;
	private Thread currentTID;
	private AuthBasic auth = null;
	/**
	 * End of the last window whose pages were all delivered, and so the start of the next request.
	 */
	private DateTime lastCollectTime;
	private DateTimeFormatter dtf = ISODateTimeFormat.dateTime();
	
	
	public ExchangeSubscriber(String username, String password, MessageInput input, HttpUrl proxyUrl) {
		this.username = username;
		this.password = password;
		this.sourceInput = input;
		this.proxyUrl = proxyUrl;
	}

	/**
	 * Only sets the flag; a fetch in progress completes, and the loop parks at the top of its next
	 * iteration.
	 */
	public void pause() {
		paused = true;
	}

	public void unpause() {
		paused = false;
		pausedLatch.countDown();
		pausedLatch = new CountDownLatch(1);
	}

	@Override
	public void run() {
		LOG.info("Office365 MessageTrace Subscriber thread starting...");
		currentTID = Thread.currentThread();
		
		ObjectMapper objectMapper;
		Client client;
		
		FileChannel fileChannel = null;
		try {
			auth = new AuthBasic(username, password);
			
			objectMapper = new ObjectMapper();
			objectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
			objectMapper.registerModule(new JodaModule());
			
			JacksonJaxbJsonProvider provider = new JacksonJaxbJsonProvider();
			provider.setMapper(objectMapper);			
			
			final ClientConfig config = new ClientConfig();
			config.property(ClientProperties.CONNECT_TIMEOUT, 5000);
			config.property(ClientProperties.READ_TIMEOUT, 5000);
			if (proxyUrl != null) {
				LOG.info("Setting jersey.config.client.proxy.uri to " + proxyUrl.toString());
				config.property("jersey.config.client.proxy.uri", proxyUrl.toString());
				config.connectorProvider(new ApacheConnectorProvider());
			}
			client = ClientBuilder.newClient(config);
			client.register(provider);
			client.register(auth);
		} catch (Exception e) {
			LOG.error("Error during init: ", e);
			return;
		}

		try {
			//Load Memory Map
			File stateFile = new File("/etc/calm/server/.o365-messagetrace-datestsamp." + sourceInput.getId() + ".dat");
			// The state file is keyed by the input's ID, so each input resumes its own position.
			// After the channel is closed the mapping stays valid, so putLong calls in the loop
			// still write to the file.
			if (stateFile.exists()) {
				fileChannel = new RandomAccessFile(stateFile, "rw").getChannel();
				stateBuffer = fileChannel.map(FileChannel.MapMode.READ_WRITE, 0, 1024);
				// Reads the stored millis at offset 0; rewind returns the position to 0 so later
				// putLong calls overwrite the same 8 bytes instead of moving along the buffer.
				lastCollectTime = new DateTime(stateBuffer.getLong()).withZone(DateTimeZone.UTC);
				LOG.info("Restoring lastCollect time from state: {}" , lastCollectTime);
				stateBuffer.rewind();
				
				fileChannel.close();
			} else {
				// Do 7 days on initial creation
				
				fileChannel = new RandomAccessFile(stateFile, "rw").getChannel();
				// Mapping a new file in read-write mode grows it to 1024 bytes. The start time of
				// seven days back is written at once, so a restart before the first window
				// completes resumes from it.
				stateBuffer = fileChannel.map(FileChannel.MapMode.READ_WRITE, 0, 1024);
				lastCollectTime = DateTime.now().minusDays(7).withZone(DateTimeZone.UTC);
				LOG.info("creating lastCollect time: {}" , lastCollectTime);
				stateBuffer.putLong(lastCollectTime.getMillis());
				stateBuffer.rewind();
				
				fileChannel.close();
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
			try {
				if (fileChannel != null) fileChannel.close();
			} catch (IOException e) {
				LOG.error("Could not close file channel", e);
			}
		}
		
		while (running) {
			// Read before paused, so an unpause() in between cannot leave the loop on a fresh latch.
			CountDownLatch latch = pausedLatch;
			if (paused) {
				try {
					latch.await();
				} catch (InterruptedException e) {
					LOG.error("Error waiting for unpause", e);
				}
				continue;
			}
			
			try {
				// Windows end ten minutes before the current time. Example: with lastCollectTime
				// at 09:00 and the shifted now at 12:00, the window is capped to 09:00–10:00 and
				// realTime becomes false. The following iterations then request 10:00–11:00 and
				// 11:00–12:00 without sleeping.
				DateTime now = new DateTime().minus(1000 * 60 * 10).withZone(DateTimeZone.UTC);
				boolean realTime = true;
				if (now.getMillis() > lastCollectTime.getMillis()) {
					
					// Check if we are trying to get more than 1 hour's worth of logs
					if (now.getMillis() - lastCollectTime.getMillis() > 1000 * 60 * 60) {
						now = lastCollectTime.plus(1000 * 60 * 60); // 1 hour
						realTime = false;
					}
					
					String fromTime = dtf.print(lastCollectTime);
					String endTime = dtf.print(now);
					
					StringBuilder filter = new StringBuilder();
					filter.append("StartDate+eq+datetime'");
					filter.append(fromTime);
					filter.append("'+and+EndDate+eq+datetime'");
					filter.append(endTime);
					filter.append("'");
					
					String url = "https://reports.office365.com/ecp/reportingwebservice/reporting.svc/MessageTrace?$format=json&$filter=" + filter.toString();
					
					int numLogs = 0;
					String jsonResponse = null;
					boolean failed = false;
					do {
						WebTarget getLogsBase = client.target(url);
						Invocation.Builder getLogsBuilder = getLogsBase.request().accept( MediaType.APPLICATION_JSON);
						Response logsResponse = getLogsBuilder.get();
						
						Response.StatusType responseStatus = logsResponse.getStatusInfo();
						// On a non-200 status the window is left unchanged and is retried on a
						// later iteration after a 30-second wait.
						if (responseStatus.getStatusCode() != Response.Status.OK.getStatusCode()) {
							LOG.error("Could not complete API logs request - got response {} {}",
									responseStatus.getStatusCode(), responseStatus.toString());
							String respStr = logsResponse.readEntity(String.class);
							LOG.error("Response: " + respStr);
							try {
								Thread.sleep(30000); // 30 seconds
							} catch (InterruptedException e) {
								LOG.error("Sleep Interrupted - carrying on...", e);
							}
							failed = true;
							break;
						}
						
						
						jsonResponse = logsResponse.readEntity(String.class);
						TraceData respObj = null;
						// An unparseable body also marks the window failed, but it is retried
						// without the 30-second wait.
						try {
							respObj = objectMapper.readValue(jsonResponse, TraceData.class);
						} catch (Exception e) {
							LOG.error("Invalid JSON Response: >" + jsonResponse + "<", e);
							failed = true;
							break;
						}
						
						numLogs += processLogs(client, objectMapper, respObj.data());
						// A null next link ends paging; numLogs sums the records across all pages
						// of the window.
						url = respObj.data().next();					
					} while (url != null && !failed);
					
					// Skipping the update below keeps lastCollectTime where it was, so the same
					// window is requested again.
					if (failed) {
						continue;
					}
					
					lastCollectTime = now;
					// Persists the new window end to the mapped file and rewinds, so the next
					// write lands at offset 0 again.
					stateBuffer.putLong(lastCollectTime.getMillis());
					stateBuffer.rewind();
					
					// Sleeps only when caught up and the window was empty; catch-up windows and
					// windows that returned records go straight to the next request.
					if (realTime && numLogs <= 0) {
						try {
							Thread.sleep(1000 * 10); // 10 seconds
						} catch (InterruptedException e) {
							LOG.error("Sleep Interrupted - carrying on...", e);
						}
					}
				} else {
					// lastCollectTime is not behind the shifted now, so nothing is requested until
					// ten seconds pass.
					try {
						Thread.sleep(1000 * 10); // 10 seconds
					} catch (InterruptedException e) {
						LOG.error("Sleep Interrupted - carrying on...", e);
					}
				}
				
			} catch (Exception e) {
				// Any other failure, such as a timeout from the 5-second client limits, leaves the
				// window unchanged and waits ten seconds before retrying.
				LOG.error("Error retrieving logs", e);
				try {
					Thread.sleep(1000 * 10); // 10 seconds
				} catch (InterruptedException e2) {
					LOG.error("Sleep Interrupted - carrying on...", e2);
				}
			}
		}
		client.close();
		cleanup();
	}

	/**
	 * Re-serializes each record with the same mapper and passes its bytes to the input. Only
	 * records that serialized are counted; a record that fails is logged and skipped.
	 */
	private int processLogs(Client client, ObjectMapper objectMapper, TraceResults traceResults) {
		int numLogs = 0;
		for (Message m : traceResults.results()) {
			try {
				sourceInput.processRawMessage(new RawMessage(objectMapper.writeValueAsString(m).getBytes()));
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
	 * Clears running, interrupts the worker so a sleep or pause wait ends early, and blocks until
	 * run counts down runningLatch. An interrupted pause wait falls through to continue, and the
	 * loop condition then exits.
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
