/*
 * Polls a Mimecast SIEM log endpoint on its own thread and feeds each returned record into a
 * Graylog MessageInput as a raw message prefixed with its log type. run() first posts an unsigned
 * discovery request to find the regional API host. It then turns on HMAC signing in the
 * Authenticator filter, maps a per-input state file whose stored token resumes the log stream, and
 * loops fetching batches until terminate() clears running. Each response's Content-Disposition
 * filename picks the typed response class and input method for the body, and any returned token is
 * written back to the mapped buffer at once. pause(), unpause() and terminate() coordinate with
 * the loop through volatile flags and CountDownLatches.
 */
package org.zennoren.cybanetix.cloud.input.mimecast;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import okhttp3.HttpUrl;

import org.zennoren.cybanetix.cloud.input.SubscriberTransport;

import org.apache.commons.codec.binary.Base64;
import org.glassfish.jersey.apache.connector.ApacheConnectorProvider;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;
import org.zennoren.cybanetix.cloud.input.mimecast.json.MimecastAPIDeliveryLogResponse;
import org.zennoren.cybanetix.cloud.input.mimecast.json.MimecastAPIDiscoveryResponse;
import org.zennoren.cybanetix.cloud.input.mimecast.json.MimecastAPIImpersonationLogResponse;
import org.zennoren.cybanetix.cloud.input.mimecast.json.MimecastAPIProcessLogResponse;
import org.zennoren.cybanetix.cloud.input.mimecast.json.MimecastAPIReceiptLogResponse;
import org.zennoren.cybanetix.cloud.input.mimecast.json.MimecastAPIRequest;
import org.zennoren.cybanetix.cloud.input.mimecast.json.MimecastAPISpamLogResponse;
import org.zennoren.cybanetix.cloud.input.mimecast.json.MimecastDeliveryLog;
import org.zennoren.cybanetix.cloud.input.mimecast.json.MimecastDiscovery;
import org.zennoren.cybanetix.cloud.input.mimecast.json.MimecastImpersonationLog;
import org.zennoren.cybanetix.cloud.input.mimecast.json.MimecastProcessLog;
import org.zennoren.cybanetix.cloud.input.mimecast.json.MimecastReceiptLog;
import org.zennoren.cybanetix.cloud.input.mimecast.json.MimecastSpamLog;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.plugin.journal.RawMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MimecastSubscriber extends Thread implements SubscriberTransport.Subscriber {
	private static final Logger LOG = LoggerFactory.getLogger(MimecastSubscriber.class);

	/**
	 * Jersey request filter that stamps every outgoing request with a fresh request id, the app id
	 * and a UTC date. After setCredentials has been called, it also adds an HMAC-SHA1
	 * Authorization header computed over those same values.
	 */
	public static class Authenticator implements ClientRequestFilter {
		private static final Logger LOG = LoggerFactory.getLogger(Authenticator.class);
		private String appId = null;
		private String appKey = null;
		/**
		 * Both keys stay null until setCredentials, and filter skips signing while either is null,
		 * so requests sent before then carry only the identifying headers.
		 */
		String accessKey = null;
		String secretKey = null;
		/**
		 * Replaced on every filtered request, so getLastRequestId reports only the most recent
		 * one.
		 */
		private UUID reqId = null;
		SimpleDateFormat dateFormat;

		public Authenticator(String appId, String appKey) {
			this.appId  = appId;
			this.appKey = appKey;

			// Day name, day, month name, year, time and zone; fixing the zone to UTC keeps the
			// header independent of the host's locale time zone.
			this.dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z");
			this.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		public void setCredentials(String accessKey, String secretKey) {
			this.accessKey = accessKey;
			this.secretKey = secretKey;
		}

		@Override
		public void filter(ClientRequestContext requestContext) throws IOException {
			MultivaluedMap<String, Object> headers = requestContext.getHeaders();
			String date = "", dataToSign = "", uri = "", sig = "";
			final Date now = new Date();

			date = dateFormat.format(now);
			this.reqId = UUID.randomUUID();

			headers.add("x-mc-req-id", this.reqId.toString());
			headers.add("x-mc-app-id", this.appId);
			headers.add("x-mc-date"  , date);
			headers.add("User-Agent" , "Cybanetix CALM 2.4");

			if(this.accessKey == null || this.secretKey == null) {
				return;
			}

			// Only the path goes into the signature; host and query string are excluded.
			uri = requestContext.getUri().getPath();

			try {
				// Colon-joined date, request id, path and app key, using the same date and id just
				// placed in the headers so the server can rebuild the string from the request.
				dataToSign = date + ":" + this.reqId.toString() + ":" + uri + ":" + this.appKey;

				final String hmacSHA1 = "HmacSHA1";
				// The secret key is Base64 text and is decoded to raw key bytes before use.
				SecretKeySpec signingKey = new SecretKeySpec(Base64.decodeBase64(this.secretKey.getBytes()), hmacSHA1);

				final Mac mac = Mac.getInstance(hmacSHA1);
				mac.init(signingKey);

				sig = new String(Base64.encodeBase64(mac.doFinal(dataToSign.getBytes())));

				headers.add("Authorization", "MC " + this.accessKey + ":" + sig);
			} catch (Exception e) {
				LOG.error("Unable to sign request authentication header", e);
			}
		}

		public UUID getLastRequestId() { return reqId; }
	}

	/**
	 * Counted down once by cleanup(); terminate() blocks on it until run() has finished.
	 */
	private volatile CountDownLatch runningLatch = new CountDownLatch(1);
	/**
	 * Replaced on every unpause(), so each pause waits on a latch that has not yet been released.
	 */
	private volatile CountDownLatch pausedLatch  = new CountDownLatch(1);

	private volatile boolean running = true;
	private volatile boolean paused  = false;

	private final MessageInput sourceInput;
	private final String appId;
	private final String appKey;
	private final String email;
	private final String accessKey;
	private final String secretKey;

	private MappedByteBuffer stateBuffer = null;
	/**
	 * Scratch array for the first 256 bytes of the mapped file; its length is also how many bytes
	 * are zeroed before a new token is written.
	 */
	private byte[] stateToken = new byte[256];
	private String stateTokenStr = null;
	/**
	 * When null, the default Jersey connector is used with no proxy.
	 */
	private HttpUrl   proxyUrl = null;
	/**
	 * Set at the start of run() so terminate() can interrupt whatever sleep or wait the thread is
	 * in.
	 */
	private Thread    currentTID;

	public MimecastSubscriber(String appId, String appKey, String email, String accessKey, String secretKey, MessageInput input, HttpUrl proxyUrl) {
		super();

		this.appId     = appId;
		this.appKey    = appKey;
		this.email     = email;
		this.accessKey = accessKey;
		this.secretKey = secretKey;
		this.sourceInput = input;
		this.proxyUrl    = proxyUrl;
	}

	/**
	 * Only raises the flag; the loop notices it at the top of its next pass, so a request already
	 * in flight still completes.
	 */
	public void pause() {
		this.paused = true;
	}

	/**
	 * The flag is cleared before the latch is released, so the woken loop sees paused as false; a
	 * new latch is then installed for the next pause.
	 */
	public void unpause() {
		this.paused = false;
		this.pausedLatch.countDown();
		this.pausedLatch = new CountDownLatch(1);
	}

	/**
	 * Wraps params as the single element of the request's data list and posts it, retrying on 429.
	 * Any other non-200 is logged and closed, and null is returned. A 200 comes back open, and the
	 * caller must read it.
	 */
	private Response doPostRequest(Invocation.Builder b, Map<String, String> params) throws InterruptedException {
		Response resp;
		int delay = 30 * 1000;
		String rateLimitReset;

		List<Map<String, String>> postData = new ArrayList<Map<String, String>>();

		postData.add(params);

		MimecastAPIRequest reqBody = MimecastAPIRequest.create(postData);

		while(true) {
			resp = b.post(Entity.entity(reqBody, "application/json"));

			if(resp.getStatus() == 429) {
				rateLimitReset = resp.getHeaderString("X-RateLimit-Reset");
				// Reset on every 429 so an unparsable header falls back to 30000 ms rather than a
				// previous value; a header of "1500" sleeps 1.5 seconds.
				delay = 30000;

				if(rateLimitReset != null) {
					try {
						delay = Integer.parseInt(rateLimitReset);
					} catch(NumberFormatException e) {
						LOG.error("Invalid X-RateLimit-Reset in response: " + rateLimitReset, e);
					}
				}

				try {
					LOG.info("API Rate Limit Reached - required to sleep for " + delay + " milliseconds");
					// Closed before sleeping so the connection is not held during the wait.
					resp.close();
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					LOG.error("Woken up from sleep", e);
					// Rethrown so the caller's loop can re-check running after terminate()
					// interrupts the sleep.
					throw e;
				}

				continue;
			}

			// Any other error status is logged and reported as no response
			if(resp.getStatus() != 200) {
				LOG.error("Got Response " + resp.getStatus() + " - " + resp.toString());
				String respJson = resp.readEntity(String.class);
				LOG.error("Response Body: " + respJson);
				LOG.error("Content Length: " + resp.getLength());
				resp.close();
				return null;
			}

			break;
		}

		return resp;
	}

	@Override
	public void run() {
		int num_logs = 0;

		LOG.info("Mimecast Subscriber thread starting...");

		this.currentTID = Thread.currentThread();

		MimecastAPIProcessLogResponse  processLogs  = null;
		MimecastAPIReceiptLogResponse receiptLogs = null;
		MimecastAPIDeliveryLogResponse deliveryLogs = null;
		MimecastAPISpamLogResponse spamLogs = null;
		MimecastAPIImpersonationLogResponse impersonationLogs = null;

		Map<String, String> params = new HashMap<String, String>();

		Authenticator auth = new Authenticator(this.appId, this.appKey);

		/* Setup a new JSON ObjectMapper for deserialisation */
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
		objectMapper.registerModule(new JodaModule());

		/* Create JAX-RS HTTPClient and associate custom JSON ObjectMapper */
		final ClientConfig config = new ClientConfig();
		// Both connect and read time out after 5 seconds.
		config.property(ClientProperties.CONNECT_TIMEOUT, 5000);
		config.property(ClientProperties.READ_TIMEOUT,    5000);

		if(this.proxyUrl != null) {
			LOG.info("Setting jersey.config.client.proxy.uri to " + this.proxyUrl.toString());
			config.property(ClientProperties.PROXY_URI, this.proxyUrl.toString());
			// The Apache connector is installed to carry the proxy URI property.
			config.connectorProvider(new ApacheConnectorProvider());
		}

		// The same mapper serialises request bodies and deserialises responses, reading fields of
		// any visibility and Joda time types.
		config.register(new JacksonJsonProvider(objectMapper));
		Client client = ClientBuilder.newClient(config);
		// Registering the filter on the client makes every request built from it pass through the
		// Authenticator.
		client.register(auth);

		String baseHost = "https://api.mimecast.com";

		// Get the "real" API host
		WebTarget discoveryBase = client.target(baseHost + "/api/login/discover-authentication");

		Invocation.Builder discoveryBuilder = discoveryBase.request().accept("application/json");

		params.put("emailAddress", this.email);
		Response r=null;
		try {
			r = this.doPostRequest(discoveryBuilder, params);
		} catch (InterruptedException e1) {
			LOG.error("Could not discover", e1);
		}
		// Without a response, the lookup below fails and the default host is kept.
		MimecastAPIDiscoveryResponse json = r == null ? null : r.readEntity(MimecastAPIDiscoveryResponse.class);

		try {
			// Takes the "api" entry of the first data element's region; a null response or any
			// missing level throws, and the catch keeps the default host.
			baseHost = (String) json.data().get(0).region().get("api");
			LOG.info("Using API host: " + baseHost);
		} catch(Exception e) {
			LOG.error("Could not discovery service API host - using " + baseHost, e);
		}

		// From here on every request is signed, while the discovery call above went out unsigned.
		auth.setCredentials(this.accessKey, this.secretKey);

		/* Get or create Memory Mapped File buffer for storing our state token */
		FileChannel fileChannel = null;

		try {
			// The file name includes the input id, so each input keeps its own resume token.
			File stateFile = new File("/etc/calm/server/.mimecast-state-" + this.sourceInput.getId() + ".dat");

			if(stateFile.exists()) {
				fileChannel = (new RandomAccessFile(stateFile, "rw")).getChannel();
				// Mapping 1024 bytes read-write grows a shorter file to that size, so a new file
				// becomes 1024 zero bytes.
				stateBuffer = fileChannel.map(FileChannel.MapMode.READ_WRITE, 0, 1024);
				// get() copies 256 bytes and advances the position; the rewind below returns it to
				// 0 so later token writes start at the beginning.
				stateBuffer.get(stateToken);				
				// Drop the zero padding after the stored token
				stateTokenStr = new String(stateToken, "UTF-8").trim();
				LOG.warn("Read New Token String: >" + stateTokenStr + "<");

				LOG.warn("StateToken Length: " + stateTokenStr.length());
				stateBuffer.rewind();
				// The mapped buffer stays usable after its channel is closed.
				fileChannel.close();
			} else {
				fileChannel = (new RandomAccessFile(stateFile, "rw")).getChannel();
				stateBuffer = fileChannel.map(FileChannel.MapMode.READ_WRITE, 0, 1024);
				stateBuffer.rewind();
				fileChannel.close();
			}
		} catch(FileNotFoundException e) {
			LOG.error("Could not create memory mapped state file", e);
			// Releases runningLatch so a later terminate() does not wait forever on a thread that
			// never polled.
			cleanup();
			return;
		} catch(IOException e) {
			LOG.error("Could not create memory mapped state file", e);
			cleanup();
			return;
		} finally {
			// Closes the channel again on every path; closing an already closed channel has no
			// effect.
			if(fileChannel != null) {
				try {
					fileChannel.close();
				} catch (IOException e) {
					LOG.error("Could not close file channel", e);
				}
			}
		}

		/*
		 * Loop getting the latest logs from Mimecast until terminated.
		 */
		String disposition, logType;
		// Requires the whole header to end in filename="<word>_<digits>.json"; for
		// filename="receipt_42.json" group 1 is "receipt".
		Pattern pattern = Pattern.compile(".*?filename=\"(\\w+)_\\d+\\.json\\\"");
		Matcher  m = null;

		while (running) {
			/* While paused, wait on a condition */
			// Read before paused, so an unpause() in between cannot leave the loop on a fresh latch.
			CountDownLatch latch = this.pausedLatch;
			if(this.paused) {
				try {
					// Once released, continue re-checks running and paused before any request is
					// made.
					latch.await();
					continue;
				} catch (InterruptedException e) {
					LOG.error("Error waiting for unpause", e);
					// If terminate() caused the interrupt, running is already false and the loop
					// exits on this continue.
					continue;
				}
			}

			try {
				num_logs = 0;

				params.clear();

				params.put("type", "MTA");

				// A missing or empty token is omitted, so a fresh state file starts the stream
				// without a resume point.
				if(stateTokenStr != null && stateTokenStr.length() > 0) {
					params.put("token", stateTokenStr);
				}

				params.put("fileFormat", "json");
				params.put("compress"  , "false");

				// Make JSON request for structured data
				WebTarget getLogsBase = client.target(baseHost + "/api/audit/get-siem-logs");
				Invocation.Builder getLogsBuilder = getLogsBase.request();
				Response getLogsResponse = null;

				/*
				 * They hit us with a lot of data, we need to sleep if the rate charge is exhausted.
				 */
				try {
					getLogsResponse = this.doPostRequest(getLogsBuilder, params);
				} catch (InterruptedException e) {
					LOG.error("Sleep Interrupted - carrying on...", e);
					// An interrupt during a rate-limit sleep skips to the top of the loop, which
					// ends it if running was cleared.
					continue;
				}

				if(getLogsResponse == null) {
					try {
						// After a failed request, waits 10 seconds before asking again.
						Thread.sleep(10000);
						continue;
					} catch (InterruptedException e) {
						LOG.error("Sleep Interrupted - carrying on...", e);
						continue;
					}
				}

				// Forces the JSON provider to handle readEntity regardless of the content type the
				// server sent.
				getLogsResponse.getHeaders().putSingle("Content-Type", "application/json");

				/* Write the new state token out to the memory mapped buffer */
				// A response without a token keeps the current one.
				if(getLogsResponse.getHeaderString("mc-siem-token") != null) {
					this.stateTokenStr = getLogsResponse.getHeaderString("mc-siem-token");
					// Clear any longer previous token before writing the new one
					this.stateBuffer.put(new byte[this.stateToken.length]);
					this.stateBuffer.rewind();
					// The token is saved before the batch's records are handed to the input.
					this.stateBuffer.put(this.stateTokenStr.getBytes());
					this.stateBuffer.rewind();
				}

				// A response without a disposition header has its body read as text and logged,
				// and the loop then sleeps.
				disposition = getLogsResponse.getHeaderString("Content-Disposition");
				m = null;

				if(disposition != null) {
					m = pattern.matcher(disposition);
				} else {
					String responseString = getLogsResponse.readEntity(String.class);
					LOG.error("Got unexpected JSON response: " + responseString);
				}

				boolean shouldGetMore = false;

				if(m != null && m.matches()) {
					logType = m.group(1);

					LOG.debug("Processing " + logType + " messages");

					// Each known type is deserialised into its own response class and forwarded;
					// an unknown type is only logged, yet still counts as a matched file.
					switch(logType) {
					case "process":
						processLogs  = getLogsResponse.readEntity(MimecastAPIProcessLogResponse.class);
						num_logs = inputProcessLogs(objectMapper, processLogs);
						break;
					case "receipt":
						receiptLogs = getLogsResponse.readEntity(MimecastAPIReceiptLogResponse.class);
						num_logs = inputReceiptLogs(objectMapper, receiptLogs);
						break;
					case "delivery":
						deliveryLogs = getLogsResponse.readEntity(MimecastAPIDeliveryLogResponse.class);
						num_logs = inputDeliveryLogs(objectMapper, deliveryLogs);
						break;
					case "spameventthread":
						spamLogs = getLogsResponse.readEntity(MimecastAPISpamLogResponse.class);
						num_logs = inputSpamLogs(objectMapper, spamLogs);
						break;
					case "impersonation":
						impersonationLogs = getLogsResponse.readEntity(MimecastAPIImpersonationLogResponse.class);
						num_logs = inputImpersonationLogs(objectMapper, impersonationLogs);
						break;
					default:
						LOG.error("Unknown log type: " + logType);
						String responseString = getLogsResponse.readEntity(String.class);
						LOG.error("JSON response : " + responseString);
						break;
					}

					// Any matched filename, known type or not, requests the next batch immediately
					// without sleeping.
					shouldGetMore = true;
				}

				// Reached when there was no disposition header or it did not match the filename
				// pattern.
				if(shouldGetMore == false) {
					try {
						LOG.warn("No logs retrieved - sleeping for 10 seconds");
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						LOG.error("Sleep Interrupted - carrying on...", e);
					}
				}

			} catch (Exception e) {
				LOG.error("Mimecast Logs Exception", e);
			}
		}

		// The client is closed and the latch released only once running has been cleared.
		client.close();
		cleanup();
	}

	/**
	 * Input deserialised Mimecast process messages as Graylog raw messages
	 * 
	 * @param objectMapper
	 * @param r
	 * 
	 * @return number of process log records written, or -1 for the last token
	 */
	private int inputProcessLogs(ObjectMapper objectMapper, MimecastAPIProcessLogResponse r) {
		int numRecords = 0;
		if(r.meta() != null && r.meta().isLastToken()) {
			return -1;
		}

		if(r.data() != null && r.data().size() > 0) {
			for(MimecastProcessLog log : r.data()) {
				try {
					String rawString = "process:" + objectMapper.writeValueAsString(log);

					this.sourceInput.processRawMessage(new RawMessage(rawString.getBytes()));

					numRecords++;
				} catch (JsonProcessingException e) {
					LOG.error("Could not encode process logs", e);
				}
			}
		}

		return numRecords;
	}

	/**
	 * Input Mimecast receipt messages as Graylog raw messages
	 * 
	 * @param objectMapper
	 * @param r
	 * 
	 * @return number of received messages log records written, or -1 for the last token
	 */
	private int inputReceiptLogs(ObjectMapper objectMapper, MimecastAPIReceiptLogResponse r) {
		int numRecords = 0;
		if(r.meta() != null && r.meta().isLastToken()) {
			return -1;
		}

		if(r.data() != null && r.data().size() > 0) {
			for(MimecastReceiptLog log : r.data()) {
				try {
					String rawString = "receipt:" + objectMapper.writeValueAsString(log);

					this.sourceInput.processRawMessage(new RawMessage(rawString.getBytes()));

					numRecords++;
				} catch (JsonProcessingException e) {
					LOG.error("Could not encode process logs", e);
				}
			}
		}

		return numRecords;
	}
	
	/**
	 * Returns -1 when the meta marks the last token; otherwise pushes each delivery record as
	 * "delivery:" plus its JSON and returns how many encoded.
	 */
	private int inputDeliveryLogs(ObjectMapper objectMapper, MimecastAPIDeliveryLogResponse r) {
		int numRecords = 0;
		if(r.meta() != null && r.meta().isLastToken()) {
			return -1;
		}

		if(r.data() != null && r.data().size() > 0) {
			for(MimecastDeliveryLog log : r.data()) {
				try {
					String rawString = "delivery:" + objectMapper.writeValueAsString(log);

					this.sourceInput.processRawMessage(new RawMessage(rawString.getBytes()));

					numRecords++;
				} catch (JsonProcessingException e) {
					LOG.error("Could not encode process logs", e);
				}
			}
		}

		return numRecords;
	}
	
	/**
	 * Returns -1 on the last token; otherwise pushes each record as "spameventthread:" plus its
	 * JSON, the prefix matching the filename type, and returns how many encoded.
	 */
	private int inputSpamLogs(ObjectMapper objectMapper, MimecastAPISpamLogResponse r) {
		int numRecords = 0;
		if(r.meta() != null && r.meta().isLastToken()) {
			return -1;
		}

		if(r.data() != null && r.data().size() > 0) {
			for(MimecastSpamLog log : r.data()) {
				try {
					String rawString = "spameventthread:" + objectMapper.writeValueAsString(log);

					this.sourceInput.processRawMessage(new RawMessage(rawString.getBytes()));

					numRecords++;
				} catch (JsonProcessingException e) {
					LOG.error("Could not encode process logs", e);
				}
			}
		}

		return numRecords;
	}
	
	/**
	 * Returns -1 on the last token; otherwise pushes each record as "impersonation:" plus its JSON
	 * and returns how many encoded.
	 */
	private int inputImpersonationLogs(ObjectMapper objectMapper, MimecastAPIImpersonationLogResponse r) {
		int numRecords = 0;
		if(r.meta() != null && r.meta().isLastToken()) {
			return -1;
		}

		if(r.data() != null && r.data().size() > 0) {
			for(MimecastImpersonationLog log : r.data()) {
				try {
					String rawString = "impersonation:" + objectMapper.writeValueAsString(log);

					this.sourceInput.processRawMessage(new RawMessage(rawString.getBytes()));

					numRecords++;
				} catch (JsonProcessingException e) {
					LOG.error("Could not encode process logs", e);
				}
			}
		}

		return numRecords;
	}

	/**
	 * Called both when the state file cannot be set up and after the poll loop ends, releasing any
	 * caller blocked in terminate().
	 */
	private void cleanup() {
		this.runningLatch.countDown();
	}

	/**
	 * Blocks the caller until run() reaches cleanup(). Clearing running and then interrupting
	 * breaks a rate-limit sleep, idle sleep or pause wait, each of which continues to a loop check
	 * that sees running false.
	 */
	public void terminate() {
		this.running = false;
		this.currentTID.interrupt();

		try {
			this.runningLatch.await();
		} catch (InterruptedException e) {
			LOG.error("waiting on thread to stop", e);
		}
	}
}
