/*
 * Polls the security center alerts API on its own thread and feeds each alert, joined with its
 * machine record, into a Graylog input as a raw JSON message. run() first builds a Jersey client
 * with Jackson/Joda mapping and an Azure token, then restores or seeds the collection timestamp
 * from a per-input memory-mapped file, then loops over time windows until terminate() clears
 * running. pause() and unpause() share a flag and a latch with the loop. terminate() waits on
 * runningLatch, which cleanup() releases on every exit path of run().
 */
package org.zennoren.cybanetix.cloud.input.msdatp;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import okhttp3.HttpUrl;

import org.glassfish.jersey.apache.connector.ApacheConnectorProvider;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;
import org.zennoren.cybanetix.cloud.auth.AuthAzure;
import org.zennoren.cybanetix.cloud.input.msdatp.json.Alert;
import org.zennoren.cybanetix.cloud.input.msdatp.json.GetAlertsResponse;
import org.zennoren.cybanetix.cloud.input.msdatp.json.GetMachineResponse;
import org.zennoren.cybanetix.cloud.input.msdatp.json.Machine;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.plugin.journal.RawMessage;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ATPSubscriber extends Thread 
{
	private static final Logger LOG = LoggerFactory.getLogger(ATPSubscriber.class);
	/**
	 * Counted down only by cleanup() once run() ends. terminate() blocks on it.
	 */
	private volatile CountDownLatch runningLatch = new CountDownLatch(1);
	/**
	 * Replaced by a fresh latch on every unpause(), so a paused loop waits on the instance it read
	 * before checking paused.
	 */
	private volatile CountDownLatch pausedLatch = new CountDownLatch(1);
	private volatile boolean running = true;
	private volatile boolean paused = false;

	private final MessageInput 		sourceInput;
	private final String			appId;
	private final String			appKey;
	private final String    		tenantId;
	/**
	 * Read-write mapping of the first 1024 bytes of the state file; the first 8 bytes hold
	 * lastCollectTime in epoch millis, and the mapping stays valid after its channel is closed.
	 */
	private MappedByteBuffer 		stateBuffer = null;
	private byte[]					stateData = new byte[256];
	private String 					stateTokenStr = null;
	private HttpUrl					proxyUrl;
	/**
	 * Set when run() begins; terminate() interrupts it to break out of sleeps and latch waits.
	 */
	private Thread					currentTID;
	private AuthAzure				auth = null;
	/**
	 * Inclusive start of the next query window; it moves forward only after a window's alerts have
	 * been processed.
	 */
	private DateTime				lastCollectTime;
	/**
	 * Machine id to Machine, rebuilt as a whole by updateMachineCache.
	 */
	private Map<String, Machine>	machineCache = new HashMap<>();
	private DateTimeFormatter 		dtf = ISODateTimeFormat.dateTime();

	
	public ATPSubscriber(String appId, String appKey, String tenantId, MessageInput input, HttpUrl proxyUrl) 
	{
		this.appId 	  	= appId;
		this.appKey		= appKey;
		this.tenantId	= tenantId;
		this.sourceInput = input;
		this.proxyUrl		= proxyUrl;
	}


	/**
	 * Only sets the flag; the loop sees it at the top of its next pass, so a request already in
	 * progress still completes.
	 */
	public void pause() 
	{
		paused = true;
	}
	
	/**
	 * Counting down releases a loop blocked on the current latch, and the new latch is what the
	 * next pause will wait on.
	 */
	public void unpause() 
	{
		paused = false;
		pausedLatch.countDown();
		pausedLatch = new CountDownLatch(1);
	}

	/**
	 * Clears the cache before the request, so on a non-200 reply the error body is logged and the
	 * cache stays empty until a later call succeeds.
	 */
	private void updateMachineCache(Client client)
	{
		machineCache.clear();
		WebTarget getMachinesBase = client.target("https://api.securitycenter.windows.com/api/machines");
		Invocation.Builder getMachinesBuilder = getMachinesBase.request().accept("application/json");
		Response machinesResponse = getMachinesBuilder.get();
		Response.StatusType responseStatus = machinesResponse.getStatusInfo();
		if (responseStatus.getStatusCode() != 200)
		{
			LOG.error("Could not update machine cache - got response {} {}", responseStatus.getStatusCode(), responseStatus.toString());
			String respStr = machinesResponse.readEntity(String.class);
			LOG.error("Response: " + respStr);
			return;
		}

		GetMachineResponse machines = machinesResponse.readEntity(GetMachineResponse.class);
		for (Machine machine : machines.value())
		{
			machineCache.put(machine.id(), machine);
		}
	}

	/**
	 * A failure during client setup or state-file setup calls cleanup() and returns, so
	 * terminate() never waits on a thread that has quit.
	 */
	@Override
	public void run() 
	{
		LOG.info("ATP Subscriber thread starting...");
		currentTID = Thread.currentThread();
		Client client = null;
		ObjectMapper objectMapper = null;
		FileChannel fileChannel = null;

		try 
		{
			auth = new AuthAzure();

			objectMapper = new ObjectMapper();
			objectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
			objectMapper.registerModule(new JodaModule());
			JacksonJaxbJsonProvider provider = new JacksonJaxbJsonProvider();
			provider.setMapper(objectMapper);

			ClientConfig config = new ClientConfig();
			// Both connect and read time out after 5000 ms.
			config.property(ClientProperties.CONNECT_TIMEOUT, 5000);
			config.property(ClientProperties.READ_TIMEOUT,    5000);
			// With no proxy URL the default connector is kept; with one, the proxy URI is set and
			// the Apache connector is used.
			if (proxyUrl != null) {
				LOG.info("Setting jersey.config.client.proxy.uri to " + proxyUrl.toString());
				config.property("jersey.config.client.proxy.uri", proxyUrl.toString());
				config.connectorProvider(new ApacheConnectorProvider());
			}

			client = ClientBuilder.newClient( config );
			client.register(provider);
			client.register(auth);

			// The token file path includes the input id, so each input keeps its own token file.
			auth.loadOrRenewToken(client, "https://login.windows.net/" + tenantId + "/oauth2/token", 
									"https://api.securitycenter.windows.com", 
									appId, appKey, 
									"/etc/calm/server/.atp-token-" + sourceInput.getId() + ".dat");

			// Filled once here; later, an alert whose machine id is missing triggers a refresh.
			updateMachineCache(client);
		} 
		catch (Exception e) 
		{
			LOG.error("Error during init: ", e);
			cleanup();
			return;
		}

		try 
		{
			// One state file per input id, holding only the timestamp.
			File stateFile = new File("/etc/calm/server/.atp-datestsamp." + sourceInput.getId() + ".dat");
			if (stateFile.exists())
			{
				fileChannel = new RandomAccessFile(stateFile, "rw").getChannel();
				stateBuffer = fileChannel.map(FileChannel.MapMode.READ_WRITE, 0, 1024);
				// Reads the stored millis at offset 0; the rewind puts the position back at 0 so
				// each later putLong overwrites the same 8 bytes.
				lastCollectTime = new DateTime(stateBuffer.getLong()).withZone(DateTimeZone.UTC);
				LOG.info("Restoring lastCollect time from state: {}", lastCollectTime);
				stateBuffer.rewind();
				fileChannel.close();
			}
			else
			{

				fileChannel = new RandomAccessFile(stateFile, "rw").getChannel();
				stateBuffer = fileChannel.map(FileChannel.MapMode.READ_WRITE, 0, 1024);
				//Start pulling data from a week ago
				lastCollectTime = DateTime.now().minusDays(7).withZone(DateTimeZone.UTC);
				LOG.info("creating lastCollect time: {}", lastCollectTime);
				// The seed is written at once, so a restart before the first window finishes
				// resumes from the same point.
				stateBuffer.putLong(lastCollectTime.getMillis());
				stateBuffer.rewind();
				fileChannel.close();
			}
		} 
		catch (FileNotFoundException e) 
		{
			LOG.error("Could not create memory mapped state file", e);
			cleanup();
			return;
		} 
		catch (IOException e) 
		{
			LOG.error("Could not create memory mapped state file", e);
			cleanup();
			return;
		}
		finally
		{
			if (fileChannel != null)
			{
				try 
				{
					fileChannel.close();
				} 
				catch (IOException e)
				{
					LOG.error("Could not close file channel", e);
				}
			}
		}

		while (running)
		{
			// Read before paused, so an unpause() in between cannot leave the loop on a fresh latch.
			CountDownLatch latch = pausedLatch;
			if (paused)
			{
				try
				{
					// An interrupt from terminate() ends the wait; continue then re-checks running
					// and paused.
					latch.await();
				}
				catch (InterruptedException e)
				{
					LOG.error("Error waiting for unpause", e);
				}
				continue;
			}	

			try 
			{
				// Repeated on every pass with the same endpoint and token file as at startup.
				auth.loadOrRenewToken(client, "https://login.windows.net/" + tenantId + "/oauth2/token", 
									"https://api.securitycenter.windows.com", 
									appId, appKey, 
									"/etc/calm/server/.atp-token-" + sourceInput.getId() + ".dat");

				// The window end trails the clock by 600000 ms (10 minutes): at 12:00 UTC the end
				// is 11:50.
				DateTime now = new DateTime().minus(600000).withZone(DateTimeZone.UTC);
				boolean realTime = true;
				if (now.getMillis() > lastCollectTime.getMillis())
				{ 
					// Catch-up windows are capped at 3600000 ms (one hour). With lastCollectTime
					// 09:00 and a lagged now of 11:50, this pass queries 09:00 to 10:00 and marks
					// realTime false, so the next window starts with no sleep.
					if ((now.getMillis() - lastCollectTime.getMillis()) > 3600000)
					{
						now = lastCollectTime.plus(3600000);
						realTime = false;
					}
					String fromTime = dtf.print(lastCollectTime);
					String endTime  = dtf.print(now);
				
					StringBuilder filter = new StringBuilder();
					// ge on the start and lt on the end make consecutive windows touch with no
					// overlap or gap.
					filter.append("lastUpdateTime+ge+");
					filter.append(fromTime);
					filter.append("+and+lastUpdateTime+lt+");
					filter.append(endTime);

					WebTarget getLogsBase = client.target("https://api.securitycenter.windows.com/api/alerts?$filter=" + filter.toString());
					Invocation.Builder getLogsBuilder = getLogsBase.request().accept("application/json"); 
					Response logsResponse = getLogsBuilder.get();
		
					Response.StatusType responseStatus = logsResponse.getStatusInfo();
	
				
	
					// On a non-200 reply lastCollectTime is left unchanged, so after 30 s the same
					// window is requested again.
					if (responseStatus.getStatusCode() != 200)
					{
						LOG.error("Could not complete API logs request - got response {} {}", responseStatus.getStatusCode(), responseStatus.toString());
						String respStr = logsResponse.readEntity(String.class);
						LOG.error("Response: " + respStr);
	
						try 
						{
							Thread.sleep(30000);
						} 
						catch (InterruptedException e) 
						{
							LOG.error("Sleep Interrupted - carrying on...", e);
						}
						continue;
					}
		
		
					String jsonResponse = logsResponse.readEntity(String.class);
					GetAlertsResponse respObj = null;
		
					try 
					{
						respObj = objectMapper.readValue(jsonResponse, GetAlertsResponse.class);
					}
					catch (Exception e)
					{
						LOG.error("Invalid JSON Response: >" + jsonResponse + "<", e);
					}
	
					int numLogs = processLogs(client, objectMapper, respObj.value());
					lastCollectTime = now;
					// Persists the new start to the mapped file; the rewind keeps the value at
					// offset 0.
					stateBuffer.putLong(lastCollectTime.getMillis());
					stateBuffer.rewind();
				
					// Sleeps 10 s only when the window reached the lagged clock and held no
					// alerts; catch-up windows and non-empty windows go straight to the next pass.
					if (realTime && numLogs <= 0)
					{
						try 
						{
							LOG.info("No logs retrieved - sleeping for 10 seconds. Last call returned: \n" + jsonResponse);
							Thread.sleep(10000);
						} 
						catch (InterruptedException e) 
						{
							LOG.error("Sleep Interrupted - carrying on...", e);
						}
					}
				}
				else
				{
					// Reached when lastCollectTime is not before the lagged clock, so there is no
					// window to query yet.
					try 
					{
						Thread.sleep(10000);
					} 
					catch (InterruptedException e) 
					{
						LOG.error("Sleep Interrupted - carrying on...", e);
					}
				}
			}
			catch (Exception e)
			{
				// Any failure in the pass leaves lastCollectTime unchanged, so the same window is
				// retried after 10 s.
				LOG.error("Error retrieving logs", e);
				try 
				{
					Thread.sleep(10000);
				} 
				catch (InterruptedException e2) 
				{
					LOG.error("Sleep Interrupted - carrying on...", e2);
				}
			}
		}

		// Reached only after terminate() has cleared running.
		client.close();
		cleanup();
	}


	/**
	 * For each alert, looks up its machine and refreshes the whole cache on a miss; the machine
	 * may still be null after the refresh and is passed to cloneWithMachine as is. Returns how
	 * many alerts were serialized and handed to the input, e.g. 3 alerts with one encoding failure
	 * returns 2.
	 */
	private int processLogs(Client client, ObjectMapper objectMapper, List<Alert> alerts)
	{
		int numLogs = 0;
		for (Alert alert : alerts)
		{
			try
			{
				Machine machine = machineCache.get(alert.machineId());
				if (machine == null)
				{
					updateMachineCache(client);
					machine = machineCache.get(alert.machineId());
				}
				Alert clone = alert.cloneWithMachine(machine);
				
				sourceInput.processRawMessage(new RawMessage(objectMapper.writeValueAsString(clone).getBytes()));
				numLogs++;
			}
			catch (JsonProcessingException e)
			{
				// The alert is skipped and not counted, and the loop goes on to the next one.
				LOG.error("Unable to encode JSON: ", e);
			}
		}
		return numLogs;
	}


	private void cleanup()
	{
		runningLatch.countDown();
	}


	/**
	 * Blocks the caller until run() reaches cleanup(); the interrupt cuts short any sleep or pause
	 * wait so this happens quickly.
	 */
	public void terminate() 
	{
		running = false;
		currentTID.interrupt();
		try 
		{
			runningLatch.await();
		} 
		catch (InterruptedException e)
		{
			LOG.error("waiting on thread to stop", e);
		}
	}

}
