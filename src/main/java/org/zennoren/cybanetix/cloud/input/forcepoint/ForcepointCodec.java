/*
 * Turns each raw log line into a Graylog message. The line is split as CSV, fixed field positions
 * are copied into named fields, numeric codes are turned into labels, and a set of ph- prefixed
 * fields is derived from those results. Category names come from a per-username map that the
 * constructor fills once by fetching two XML category feeds. That map is kept in a static map, so
 * later codecs built with the same username reuse it without any HTTP call. Factory and Config
 * supply the username and password settings that the constructor reads.
 */
package org.zennoren.cybanetix.cloud.input.forcepoint;

import au.com.bytecode.opencsv.CSVReader;

import com.google.common.net.InternetDomainName;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.zennoren.cybanetix.cloud.auth.AuthBasic;
import org.graylog2.plugin.Message;
import org.graylog2.plugin.configuration.Configuration;
import org.graylog2.plugin.configuration.ConfigurationRequest;
import org.graylog2.plugin.configuration.fields.ConfigurationField;
import org.graylog2.plugin.configuration.fields.TextField;
import org.graylog2.plugin.inputs.annotations.ConfigClass;
import org.graylog2.plugin.inputs.annotations.FactoryClass;
import org.graylog2.plugin.inputs.codecs.AbstractCodec;
import org.graylog2.plugin.inputs.codecs.Codec;
import org.graylog2.plugin.journal.RawMessage;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Parses logs from Forcepoint Cloud Service.
 */
public class ForcepointCodec extends AbstractCodec {
    private static final Logger LOG = LoggerFactory.getLogger(ForcepointCodec.class);

    public static final String NAME = "Forcepoint Codec";

    /**
     * Holds one entry from a category feed. decode reads only name. description may be null
     * because the parser stores it only when the attribute exists.
     */
    private class Category {
        public Category(int id, String name, String description) {
            this.id = id;
            this.name = name;
            this.description = description;
        }

        public int id;
        public String name;
        public String description;
    };
    /**
     * Maps a numeric category id to its entry. After construction it is the same map object stored
     * in categoryCacheGlobal for this username, so it can be shared with other codec instances.
     */
    Map<Integer,Category> categoryCache = new HashMap<>();
    /**
     * Set to the current time at the start of each updateCategories call, before any early return,
     * so it marks the attempt rather than a successful fetch.
     */
    DateTime categoryCacheLastUpdate = null;
    /**
     * Static, so shared by every instance in the JVM. It is keyed by configured username and
     * guarded by synchronizing on the map itself in the constructor.
     */
    private static final Map<String,Map<Integer,Category>> categoryCacheGlobal = new HashMap<>();

    @AssistedInject
    public ForcepointCodec(@Assisted Configuration configuration) {
        super(configuration);

        // The lock is held across both fetches. Two codecs created at once for the same username
        // therefore fetch only once; the second waits and then takes the stored map.
        synchronized (categoryCacheGlobal) {
            // With a null username both fetches return at once, so an empty map is stored under
            // the null key and reused.
            if (!categoryCacheGlobal.containsKey(configuration.getString("forcepoint-auth-username"))) {
                Map<Integer, Category> newCategoryCache = new HashMap<>();

                // Both feed versions write into one map. An id present in both keeps the entry
                // from the second call, because put replaces the earlier value.
                updateCategories(configuration, newCategoryCache, "https://sync-web.mailcontrol.com/hosted/categories?version=1");
                updateCategories(configuration, newCategoryCache, "https://sync-web.mailcontrol.com/hosted/categories?version=2");

                this.categoryCache = newCategoryCache;
                // The map is stored even when both fetches failed and it is empty. Later instances
                // then reuse it rather than fetching again.
                categoryCacheGlobal.put(configuration.getString("forcepoint-auth-username"), this.categoryCache);
            } else {
                this.categoryCache = categoryCacheGlobal.get(configuration.getString("forcepoint-auth-username"));
            }
        }
    }

    /**
     * Fills newCategoryCache from one XML feed whose root's element children carry id, name and
     * description attributes. Returns without adding anything when the username is null, the
     * status isn't 200 or the feed can't be parsed.
     */
    private synchronized void updateCategories(Configuration c, Map<Integer, Category> newCategoryCache, String api_url) {
        categoryCacheLastUpdate = new DateTime();

        Client client = ClientBuilder.newClient();

        String username = c.getString("forcepoint-auth-username");
        String password = c.getString("forcepoint-auth-password");

        LOG.info("Fetching categories with username: "+username);

        if (username == null) {
            return;
        }

        // Turn on auth
        client.register(new AuthBasic(username, password));

        WebTarget base = client.target(api_url);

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

        // A blocking GET that carries the basic credentials registered on the client above.
        Response r = base.request()
                .accept(MediaType.APPLICATION_XML)
                .get();

        if (r.getStatus() != 200) {
            LOG.error("Could not get forcepoint categories - code "+r.getStatus()+" - "+r.getStatusInfo(), new Exception("Could not get forcepoint categories"));
            return;
        }

        // Grab the file stream
        InputStream is = r.readEntity(InputStream.class);

        Document doc = null;
        try {
            doc = builder.parse(is);
        } catch (SAXException e) {
            LOG.error("Could not parse categories XML", e);
            return;
        } catch (IOException e) {
            LOG.error("Could not parse categories XML", e);
            return;
        }

        Element root = doc.getDocumentElement();

        // Only direct children of the root are examined. Text and comment nodes between elements
        // fail the type check and are skipped.
        for (int i = 0; i < root.getChildNodes().getLength(); i++) {
            Node node = root.getChildNodes().item(i);

            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            NamedNodeMap attrs = node.getAttributes();
            String idStr = null;
            String name = null;
            String description = null;

            for (int j = 0; j < attrs.getLength(); j++) {
                Node attr = attrs.item(j);

                if (attr.getNodeName().equals("id"))
                    idStr = attr.getNodeValue();
                else if (attr.getNodeName().equals("name"))
                    name = attr.getNodeValue();
                else if (attr.getNodeName().equals("description"))
                    description = attr.getNodeValue();
            }

            try {
                // An element lacking id or name is skipped silently, while description may stay
                // null. For example, id="12" name="News" stores key 12 mapped to Category(12,
                // News, null).
                if (idStr != null && name != null) {
                    int id = Integer.parseInt(idStr);
                    newCategoryCache.put(id, new Category(id, name, description));
                }
            } catch (NumberFormatException e) {
                // A non-numeric id drops only that element, and the loop goes on to the next one.
                LOG.error("Could not parse categories XML", e);
            }
        }
    }

    /**
     * Returns null when the stripped text starts with '/' or when decoding or the CSV reader
     * throws. Other exceptions, for example from fewer than 25 fields or a non-numeric first
     * field, are not caught here.
     */
    @Nullable
    @Override
    public Message decode(@Nonnull RawMessage rawMessage) {

        // Only an initial value; it is overwritten from the first CSV field below.
        DateTime timestamp = DateTime.now();
        byte[] raw;
        String message = null;

        raw = rawMessage.getPayload();

        try {
            // Remove the surrounding quotes
            String decoded = new String(raw, "UTF-8");
            // Drops the first character and the last two. For a decoded length of 12 it keeps
            // indexes 1 through 9, nine characters. A decoded string shorter than 3 characters
            // makes substring throw.
            message = decoded.substring(1, decoded.length()-2);

            // A null result means no message is produced for this line.
            if (message.startsWith("/")) return null;

            // Use OpenCSV to parse the CSV style input string into an array of fields.
            CSVReader csvReader = new CSVReader(new StringReader(message), ',', '"');
            // Only the first CSV record is read, with comma as separator and double quote as quote
            // character. A quoted field may contain commas, and fields[8] is later split on them.
            String [] fields = csvReader.readNext();
            csvReader.close();

            // The first field is epoch seconds, and multiplying by 1000 gives milliseconds. For
            // example, 1500000000 becomes 1500000000000.
            timestamp = new DateTime(Long.parseLong(fields[0])*1000l);

            // Create the message in Graylog format
            Message result = new Message(message, "forcepoint", timestamp);

            result.addField("AccountID", fields[1]);
            result.addField("UserID", fields[2]);
            // The CSV holds the address as a decimal integer. intToIP renders it in dotted form or
            // returns null.
            result.addField("ClientIP", intToIP(fields[3]));

            // addNumber skips empty or non-numeric values, so any of these fields may be absent
            // from the message.
            addNumber(result, "RequestCount", fields[4]);
            addNumber(result, "RequestSize", fields[5]);
            addNumber(result, "ResponseSize", fields[6]);
            addNumber(result, "Disposition", fields[7]);

            result.addField("Categories", fields[8]);
            result.addField("Protocol", fields[9]);

            addNumber(result, "Port", fields[10]);

            result.addField("DestinationIP", intToIP(fields[11]));
            result.addField("URI", fields[12]);
            addNumber(result, "AnalyticID", fields[13]);
            addNumber(result, "ReasonCode", fields[14]);
            // Fields 15 and 16 are not copied, so the next index used after 14 is 17.
            result.addField("FileType", fields[17]);
            result.addField("PolicyName", fields[18]);
            result.addField("ContentType", fields[19]);
            result.addField("RemoteHost", fields[20]);

            result.addField("Method", fields[21]);
            addNumber(result, "ProxyTime", fields[22]);
            addNumber(result, "OriginTime", fields[23]);
            addNumber(result, "ResponseTime", fields[24]);

            // Disposition is parsed again here because addNumber keeps no result. Only the two
            // permitted codes map to permitted; every other number, including one unknown to the
            // enum, gives blocked.
            if (fields[7].length() > 0) {
                try {
                    long disp = Long.parseLong(fields[7]);
                    if (disp == Disposition.PAGE_FILTERED_AND_PERMITTED.code || disp == Disposition.PERMITTED_WITHOUT_FILTERING.code) {
                        result.addField("DeviceAction", "permitted"); // Expected networks actions
                    } else {
                        result.addField("DeviceAction", "blocked"); // Assume all others are blocked
                    }

                    // valueOfCode may return null, and then DispositionName is left out while
                    // DeviceAction is still set.
                    Disposition d = Disposition.valueOfCode((int)disp);
                    if (d != null) {
                        result.addField("DispositionName", d.label);
                    }

                } catch (NumberFormatException e) {
                    LOG.error("Could not lookup Disposition Code "+fields[7], e);
                }
            }
            // Follows the same pattern for ReasonCode. ReasonString joins two properties of the
            // matched entry with " / " and is left out when nothing matches.
            if (fields[14].length() > 0) {
                try {
                    int reason = Integer.parseInt(fields[14]);
                    Reason r = Reason.valueOfCode(reason);
                    if (r != null) {
                        result.addField("ReasonString", r.analytic+" / "+r.name);
                    }

                } catch (NumberFormatException e) {
                    LOG.error("Could not lookup ReasonCode "+fields[14], e);
                }
            }

            // Each comma-separated code is replaced by its cached name, while an uncached or
            // non-numeric code is kept in parentheses. For example, "12,999,x" with only 12 cached
            // as News gives "News,(999),(x)".
            if (fields[8].length() > 0) {
                String[] catCodes = fields[8].split(",");
                List<String> catNames = new ArrayList<>();

                for (String catStr : catCodes) {
                    try {
                        int catId = Integer.parseInt(catStr);
                        Category c = categoryCache.get(catId);

                        catNames.add(c == null ? "(" + catStr + ")" : c.name);

                    } catch (NumberFormatException e) {
                        catNames.add("("+catStr+")");
                    }
                }

                result.addField("CategoryNames", String.join(",", catNames));
            }

            // These ph- fields read back values added above, so this block must stay after those
            // additions. ph-action, for instance, depends on DeviceAction, which exists only when
            // fields[7] parsed as a number.
            result.addField("ph-type", "http-request");
            result.addField("ph-user", result.getField("UserID"));
            result.addField("ph-src-ip", result.getField("ClientIP"));
            result.addField("ph-bytes-tx", result.getField("RequestSize"));
            result.addField("ph-bytes-rx", result.getField("ResponseSize"));
            result.addField("ph-action", result.getField("DeviceAction"));
            result.addField("ph-dst-port", result.getField("Port"));
            result.addField("ph-dst-ip", result.getField("DestinationIP"));
            try {
                // A relative reference such as /a?b=1 parses with a null scheme and host. Only the
                // path and query then carry values, and the host check skips the top-domain step.
                URI t = new URI(result.getFieldAs(String.class, "URI"));
                result.addField("ph-url", result.getField("URI"));
                result.addField("ph-url-protocol", t.getScheme());
                result.addField("ph-url-host", t.getHost());
                result.addField("ph-url-path", t.getPath());
                result.addField("ph-url-params", t.getQuery());
                try {
                    if (t.getHost() != null) {
                        InternetDomainName domainName = InternetDomainName.from(t.getHost());
                        result.addField("ph-url-tld", domainName.topPrivateDomain().toString());
                    }
                } catch (IllegalStateException | IllegalArgumentException e) {
                    // Do nothing
                }
            } catch (URISyntaxException e) { // Not much we can do here.
                // For a malformed URI only the raw string is kept, so the protocol, host, path,
                // params and tld fields are absent.
                result.addField("ph-url", result.getField("URI"));
            }
            result.addField("ph-content-type", result.getField("ContentType"));
            result.addField("ph-method", result.getField("Method"));
            result.addField("ph-rule", result.getField("PolicyName"));
            result.addField("ph-category", result.getField("CategoryNames"));

            return result;
        } catch (UnsupportedEncodingException e) {
            // Reached only when decoding or the CSV reader throws, and the method then returns
            // null.
            LOG.error("Unable to decode forcepoint log", e);
        } catch (IOException e) {
            LOG.error("Unable to decode forcepoint log", e);
        }

        return null;
    }

    /**
     * Adds value as a Long, or nothing when it is empty or not a base-10 long. For example, "42"
     * adds 42, while "4.2" and "" add nothing.
     */
    public void addNumber(Message m, String field, String value) {
        if (value.isEmpty()) return;

        try {
            m.addField(field, Long.parseLong(value));
        } catch (NumberFormatException e) {

        }
    }

    /**
     * Reads a decimal integer and prints its low 32 bits as four octets, most significant first.
     * For example, 3232235777 is 0xC0A80101 and gives 192.168.1.1. Empty or non-numeric input
     * yields null.
     */
    private String intToIP(String ipStr) {
        if (ipStr.isEmpty()) return null;

        try {
            long ip = Long.parseLong(ipStr, 10);

            return String.format("%d.%d.%d.%d",
                    (ip >> 24) & 0xff,
                    (ip >> 16) & 0xff,
                    (ip >> 8) & 0xff,
                    ip & 0xff);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @FactoryClass
    public interface Factory extends Codec.Factory<ForcepointCodec> {
        @Override
        ForcepointCodec create(Configuration configuration);

        @Override
        ForcepointCodec.Config getConfig();
    }

    /**
     * Declares the two required text settings that the constructor and updateCategories read. The
     * password field is flagged with IS_PASSWORD.
     */
    @ConfigClass
    public static class Config implements Codec.Config {
        @Override
        public ConfigurationRequest getRequestedConfiguration() {
            final ConfigurationRequest r = new ConfigurationRequest();

            r.addField(new TextField(
                    "forcepoint-auth-username",
                    "Service User",
                    "",
                    "The service username",
                    ConfigurationField.Optional.NOT_OPTIONAL));

            r.addField(new TextField(
                    "forcepoint-auth-password",
                    "Service Password",
                    "",
                    "The service password",
                    ConfigurationField.Optional.NOT_OPTIONAL,
                    TextField.Attribute.IS_PASSWORD));

            return r;
        }

        @Override
        public void overrideDefaultValues(@Nonnull ConfigurationRequest cr) {

        }
    }
}
