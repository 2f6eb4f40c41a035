/*
 * Turns each raw message-trace record, a JSON document, into a log message. decode reads the
 * payload as UTF-8 and lets the JSON extractor fill fields from it. It then copies selected fields
 * into ph-* names and sets the timestamp from the Received value through convertDate. The nested
 * Factory and Config let the plugin framework create the codec, and it asks for no settings.
 */
package org.zennoren.cybanetix.cloud.input.o365exch;

import com.google.common.base.Strings;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.zennoren.cybanetix.plugin.decoders.JsonExtractor;
import org.graylog2.plugin.Message;
import org.graylog2.plugin.configuration.Configuration;
import org.graylog2.plugin.configuration.ConfigurationRequest;
import org.graylog2.plugin.inputs.annotations.ConfigClass;
import org.graylog2.plugin.inputs.annotations.FactoryClass;
import org.graylog2.plugin.inputs.codecs.AbstractCodec;
import org.graylog2.plugin.inputs.codecs.Codec;
import org.graylog2.plugin.journal.RawMessage;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExchangeCodec extends AbstractCodec {
	private static final Logger LOG = LoggerFactory.getLogger(ExchangeCodec.class);
	public static final String NAME = "Office 365 Email Trace Codec";
	/**
	 * Matches the /Date(<millis>)/ form and captures the digit run as group 1.
	 */
	private static final Pattern datePattern = Pattern.compile("\\/Date\\((\\d+)\\)\\/");
	
	private JsonExtractor jsonExtractor;

	@AssistedInject
	public ExchangeCodec(@Assisted Configuration configuration) {
		super(configuration);
		
		// A failure here is logged rather than thrown, so the codec is still constructed.
		try {
			jsonExtractor = new JsonExtractor();
		} catch (Exception e) {
			LOG.error("Could not create built-in extractor", e);
		}
	}

	@Override
	public Message decode(@Nonnull RawMessage rawMessage) {
		String fullMessage = null;
		try {
			fullMessage = new String(rawMessage.getPayload(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			LOG.error("Unable to decode raw message", e1);
		}		
		
		final Message result = new Message(fullMessage, "O365-MessageTrace", new DateTime());		
		
		// The lookups below read Received, SenderAddress and the other source fields back from the
		// message, so they depend on this call running first.
		jsonExtractor.run(result, fullMessage);

		// Standard fields
		//
		result.addField("timestamp", convertDate(result.getFieldAs(String.class, "Received")));
		result.addField("ph-type", "email-sent");
		result.addField("ph-from", result.getFieldAs(String.class, "SenderAddress"));
		result.addField("ph-to", result.getFieldAs(String.class, "RecipientAddress"));
		result.addField("ph-subject", result.getFieldAs(String.class, "Subject"));
		result.addField("ph-message-id", result.getFieldAs(String.class, "MessageId"));
		result.addField("ph-correlation-id", result.getFieldAs(String.class, "MessageTraceId"));
		result.addField("ph-status", result.getFieldAs(String.class, "Status"));
		result.addField("ph-src-ip", result.getFieldAs(String.class, "FromIP"));
		result.addField("ph-dst-ip", result.getFieldAs(String.class, "ToIP"));
		result.addField("ph-size", result.getFieldAs(Integer.class, "Size"));
		return result;
	}
	
	/**
	 * Converts a value like "/Date(1500000000000)/" into a UTC DateTime 1500000000000 milliseconds
	 * after the epoch. It returns null for null or empty input or when no /Date(...)/ part is
	 * found. Using find() rather than matches() lets the pattern sit anywhere in the string, and a
	 * digit run too long for a long makes Long.valueOf throw.
	 */
	private DateTime convertDate(String dateStr) {
		if (!Strings.isNullOrEmpty(dateStr)) {
			Matcher m = datePattern.matcher(dateStr);
			if (m.find()) {
				String epochStr = m.group(1);
				if (!Strings.isNullOrEmpty(epochStr)) {
					return new DateTime(Long.valueOf(epochStr), DateTimeZone.UTC);
				}
			}
		}
		return null;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@FactoryClass
	public interface Factory extends Codec.Factory<ExchangeCodec> {
		@Override
		ExchangeCodec create(Configuration configuration);

		@Override
		Config getConfig();
	}

	@ConfigClass
	public static class Config implements Codec.Config {
		@Override
		public ConfigurationRequest getRequestedConfiguration() {
			final ConfigurationRequest r = new ConfigurationRequest();

			return r;
		}
		
		@Override
		public void overrideDefaultValues(@Nonnull ConfigurationRequest cr) {
		}
	}
}
