/*
 * Requests reach handle through the loopback HttpServer made by start. handle decodes the Base64
 * body with the MIME decoder and passes the JSON to answer, which is synchronized so that one
 * request at a time touches the in-memory maps. A pin gets a numbered challenge and a start date
 * once, and every connect gets a fresh random connect id tied to that challenge. Log requests keep
 * one entry per date in a sorted map: store merges the sent arrays, and the newer or equal
 * timestamp wins. The reply always holds the whole stored log for that type, in key order of the
 * date strings.
 */
package stubs.webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the web challenge service that com.oblanex.library.api.ApiConnector and WebSyncTask
 * talk to (the real service cannot be had here). An HTTP server on 127.0.0.1 that takes a POST on
 * any path whose body is Base64 of a JSON object, picks the request by the key it carries
 * (mobile_pin_connect, is_connected_connect_id, get_/update_&lt;type&gt;_connect_id,
 * get_/set_goals_connect_id, challenge_id_connect_id, challenge_start_date_connect_id) and answers
 * Base64 of a JSON object. All state is held in memory.
 * Start by hand: java -cp &lt;android-all jar&gt; ChallengeServer.java [port]
 */
public class ChallengeServer {

    private static class Entry {
        final long timestamp;
        final String value;

        Entry(long timestamp, String value) {
            this.timestamp = timestamp;
            this.value = value;
        }
    }

    private static class Connection {
        final String challengeId;
        final Map<String, TreeMap<String, Entry>> logs = new HashMap<>();
        JSONObject goals = new JSONObject();

        Connection(String challengeId) {
            this.challengeId = challengeId;
        }
    }

    private final Map<String, Connection> connections = new HashMap<>();
    private final Map<String, String> challengeByPin = new HashMap<>();
    private final Map<String, String> challengeStartDates = new HashMap<>();

    public static HttpServer start(int port) throws IOException {
        ChallengeServer service = new ChallengeServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", service::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Challenge service stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject reply;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                reply = new JSONObject().put("error", "POST only");
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reply = answer(new JSONObject(new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8)));
                if (reply.has("error")) status = 400;
            }
        } catch (IllegalArgumentException | JSONException e) {
            status = 400;
            reply = new JSONObject(Map.of("error", "body is not Base64 of a JSON object"));
        }
        byte[] out = Base64.getEncoder().encode(reply.toString().getBytes(StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized JSONObject answer(JSONObject request) throws JSONException {
        if (request.has("mobile_pin_connect")) {
            return connect(request.getString("mobile_pin_connect"));
        }
        if (request.has("is_connected_connect_id")) {
            return new JSONObject().put("is_connected",
                    connections.containsKey(request.getString("is_connected_connect_id")) ? 1 : 0);
        }
        for (String key : request.keySet()) {
            if (!key.endsWith("_connect_id")) continue;
            Connection connection = connections.get(request.getString(key));
            if (connection == null) {
                return new JSONObject().put("error", "unknown connect_id");
            }
            switch (key) {
                case "get_goals_connect_id":
                    return connection.goals;
                case "set_goals_connect_id":
                    JSONObject goals = new JSONObject(request.toString());
                    goals.remove(key);
                    connection.goals = goals;
                    return goals;
                case "challenge_id_connect_id":
                    return new JSONObject().put("challenge_id", connection.challengeId);
                case "challenge_start_date_connect_id":
                    return new JSONObject().put("challenge_start_date", challengeStartDates.get(connection.challengeId));
            }
            if (key.startsWith("get_") || key.startsWith("update_")) {
                String type = key.substring(key.indexOf('_') + 1, key.length() - "_connect_id".length());
                TreeMap<String, Entry> logs = connection.logs.computeIfAbsent(type, t -> new TreeMap<>());
                store(request, type, logs);
                return logsReply(type, logs);
            }
        }
        return new JSONObject().put("error", "unknown request");
    }

    private JSONObject connect(String pin) throws JSONException {
        if (pin.isEmpty()) {
            return new JSONObject().put("error", "empty pin");
        }
        String challengeId = challengeByPin.get(pin);
        if (challengeId == null) {
            challengeId = String.valueOf(challengeByPin.size() + 1);
            challengeByPin.put(pin, challengeId);
            challengeStartDates.put(challengeId, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(System.currentTimeMillis()));
        }
        String connectId = UUID.randomUUID().toString();
        connections.put(connectId, new Connection(challengeId));
        return new JSONObject().put("connect_id", connectId).put("token", UUID.randomUUID().toString());
    }

    /** Stores the date, modified_timestamp and type arrays if sent; per date the newer timestamp wins. */
    private void store(JSONObject request, String type, Map<String, Entry> logs) throws JSONException {
        if (!request.has("date")) return;
        JSONArray dates = request.getJSONArray("date");
        JSONArray times = request.getJSONArray("modified_timestamp");
        JSONArray values = request.getJSONArray(type);
        for (int i = 0; i < dates.length(); i++) {
            long time = Long.parseLong(times.getString(i));
            Entry old = logs.get(dates.getString(i));
            if (old == null || time >= old.timestamp) {
                logs.put(dates.getString(i), new Entry(time, values.getString(i)));
            }
        }
    }

    private JSONObject logsReply(String type, TreeMap<String, Entry> logs) throws JSONException {
        JSONArray dates = new JSONArray();
        JSONArray times = new JSONArray();
        JSONArray values = new JSONArray();
        for (Map.Entry<String, Entry> e : logs.entrySet()) {
            dates.put(e.getKey());
            times.put(e.getValue().timestamp);
            values.put(e.getValue().value);
        }
        return new JSONObject().put("date", dates).put("modified_timestamp", times).put(type, values);
    }
}
