// A stand-in for the Forcepoint cloud's hosted log and category service, not the real service.
package stubs.cloud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;

/**
 * On https://sync-web.mailcontrol.com, every call with the account's basic authentication (401
 * otherwise): GET /hosted/logs lists the waiting files as {@code <logs><log url=".."/>..</logs>};
 * GET a file's url gives it gzipped, one line per record as given; DELETE it answers 200 and the
 * file no longer waits; GET /hosted/categories?version=1|2 gives
 * {@code <categories><category id=".." name=".." description=".."/>..</categories>}.
 * Data section: {"user": .., "password": .., "files": [{"name": .., "lines": [..]}],
 * "categories": {"1": [{"id": .., "name": .., "description": ..}], "2": [..]}}.
 */
public class Forcepoint implements Service {
    public static final String HOST = "sync-web.mailcontrol.com";
    private static final String LOGS = "/hosted/logs";
    private volatile String credentials;
    private final Map<String, List<String>> files = new LinkedHashMap<>();
    private final Map<String, Map<Integer, String[]>> categories = new LinkedHashMap<>();

    @Override
    public void register(CloudStandIn server) {
        server.route(HOST, "/hosted/", this::handle);
    }

    @Override
    public void load(JsonNode section) {
        setAccount(section.path("user").asText(), section.path("password").asText());
        for (JsonNode f : section.path("files")) {
            List<String> lines = new ArrayList<>();
            f.path("lines").forEach(l -> lines.add(l.asText()));
            addFile(f.path("name").asText(), lines);
        }
        section.path("categories").fields().forEachRemaining(v -> v.getValue().forEach(c -> addCategory(
                Integer.parseInt(v.getKey()), c.path("id").asInt(), c.path("name").asText(), c.path("description").textValue())));
    }

    public void setAccount(String user, String password) {
        credentials = user + ":" + password;
    }

    public synchronized void addFile(String name, List<String> lines) {
        files.put(name, lines);
    }

    public synchronized void removeFile(String name) {
        files.remove(name);
    }

    /** The names of the files still waiting. */
    public synchronized List<String> files() {
        return new ArrayList<>(files.keySet());
    }

    public synchronized void addCategory(int version, int id, String name, String description) {
        categories.computeIfAbsent(String.valueOf(version), v -> new LinkedHashMap<>()).put(id, new String[]{name, description});
    }

    private boolean authorized(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            return false;
        }
        try {
            return new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).equals(credentials);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (!authorized(ex)) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + HOST + "\"");
            CloudStandIn.send(ex, 401, "text/plain", "authentication required".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/hosted/categories") && method.equals("GET")) {
            Map<Integer, String[]> list = categories.get(CloudStandIn.query(ex).get("version"));
            if (list == null) {
                CloudStandIn.send(ex, 404, "text/plain", "no such category version".getBytes(StandardCharsets.UTF_8));
                return;
            }
            StringBuilder xml = new StringBuilder("<categories>");
            list.forEach((id, c) -> xml.append("\n<category id=\"").append(id).append("\" name=\"").append(escape(c[0]))
                    .append(c[1] == null ? "" : "\" description=\"" + escape(c[1])).append("\"/>"));
            sendXml(ex, xml.append("\n</categories>"));
        } else if (path.equals(LOGS) && method.equals("GET")) {
            StringBuilder xml = new StringBuilder("<logs>");
            files.keySet().forEach(name -> xml.append("\n<log url=\"https://").append(HOST).append(LOGS).append('/').append(escape(name)).append("\"/>"));
            sendXml(ex, xml.append("\n</logs>"));
        } else if (path.startsWith(LOGS + "/") && files.containsKey(path.substring(LOGS.length() + 1))) {
            String name = path.substring(LOGS.length() + 1);
            if (method.equals("DELETE")) {
                files.remove(name);
                CloudStandIn.send(ex, 200, "text/plain", new byte[0]);
            } else {
                ByteArrayOutputStream gz = new ByteArrayOutputStream();
                try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
                    for (String line : files.get(name)) {
                        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    }
                }
                CloudStandIn.send(ex, 200, "application/gzip", gz.toByteArray());
            }
        } else {
            CloudStandIn.send(ex, 404, "text/plain", ("no " + method + " " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void sendXml(HttpExchange ex, StringBuilder xml) throws IOException {
        CloudStandIn.send(ex, 200, "application/xml", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
