// Stand-in for the IVR service and the outbound email service, which cannot be had here. It runs the
// scripts of scripts.json for real over HTTP, in the JSON shapes the interaction service reads.
// Run: java -cp <org.json class path> stubs/ivr/IvrStandIn.java [port] [scripts.json]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class IvrStandIn {
    private static final String BASE = "/ivr/v1/domains";
    private static final Pattern CREATE = Pattern.compile(BASE + "/(\\d+)/campaigns/(-?\\d+)/(\\w+)/create_session");
    private static final Pattern SESSION = Pattern.compile(BASE + "/(\\d+)/sessions/([\\w-]+)(?:/stages/(\\d+)/action)?");
    private static final Pattern EMAIL = Pattern.compile("/outbound-email/v1/email/domains/(\\d+)/interactions/([^/]+)");

    /** A session runs one script: its campaign, its modules and its variables. */
    record Session(String id, String domain, String campaign, JSONObject script, JSONObject variables) {
    }

    private final JSONObject scripts;
    private final String host;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    IvrStandIn(JSONObject scripts, String host) {
        this.scripts = scripts;
        this.host = host;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path scriptsFile = Path.of(args.length > 1 ? args[1] : "stubs/ivr/scripts.json");
        IvrStandIn standIn = new IvrStandIn(new JSONObject(Files.readString(scriptsFile)), "http://127.0.0.1:" + port);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", standIn::handle);
        server.start();
        log("listening on port " + port + " with the scripts of campaigns " + standIn.scripts.keySet());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject answer;
        Matcher m;
        if (path.equals("/ivr/v1/test")) {
            answer = new JSONObject().put("status", "UP");
        } else if ((m = CREATE.matcher(path)).matches() && method.equals("POST")) {
            answer = createSession(m.group(1), m.group(2), m.group(3), new JSONObject(body));
        } else if ((m = SESSION.matcher(path)).matches()) {
            answer = session(method, m.group(2), m.group(3), body);
        } else if ((m = EMAIL.matcher(path)).matches() && method.equals("POST")) {
            JSONObject email = new JSONObject(body);
            log("outbound email for domain " + m.group(1) + " interaction " + m.group(2) + ": subject["
                    + email.optString("subject") + "] body[" + email.optString("body") + "]");
            answer = new JSONObject().put("status", "SENT");
        } else {
            answer = error(404, "No route for " + method + " " + path);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A campaign without a script is not started; a script at its maxSessions refuses more. */
    private synchronized JSONObject createSession(String domain, String campaign, String channel, JSONObject variables) {
        JSONObject script = scripts.optJSONObject(campaign);
        if (script == null) {
            log("create_session refused: campaign " + campaign + " has no script");
            return error(500, "Campaign is not started");
        }
        long open = sessions.values().stream().filter(s -> s.campaign().equals(campaign)).count();
        if (open >= script.optInt("maxSessions", Integer.MAX_VALUE)) {
            log("create_session refused: campaign " + campaign + " has " + open + " open sessions");
            return error(503, "Failed to create session");
        }
        Session session = new Session(UUID.randomUUID().toString(), domain, campaign, script, variables);
        sessions.put(session.id(), session);
        log("session " + session.id() + " created for campaign " + campaign + " on channel " + channel
                + " with variables " + variables);
        return item(session, 0);
    }

    /** GET starts the script at stage 1, POST of stage n runs its action and answers stage n+1, DELETE ends it. */
    private JSONObject session(String method, String id, String stage, String body) {
        Session session = sessions.get(id);
        if (session == null) {
            log(method + " for unknown session " + id);
            return error(404, "Session " + id + " not found");
        }
        if (method.equals("DELETE")) {
            sessions.remove(id);
            log("session " + id + " deleted");
            return new JSONObject().put("error", JSONObject.NULL).put("items", new JSONArray());
        }
        if (stage == null) {
            return item(session, 1);
        }
        JSONObject args = new JSONObject(body).optJSONObject("args");
        if (args != null) {
            args.keySet().forEach(key -> session.variables().put(key, args.get(key)));
        }
        log("session " + id + " stage " + stage + " action " + body);
        return item(session, Integer.parseInt(stage) + 1);
    }

    /** Stage n shows module n of the script; stage 0 shows none. */
    private JSONObject item(Session session, int stage) {
        JSONArray modules = session.script().getJSONArray("modules");
        JSONObject item = new JSONObject()
                .put("id", session.id())
                .put("stage", stage)
                .put("isFinal", stage >= modules.length())
                .put("moduleId", "module-" + stage)
                .put("scriptId", session.script().getString("scriptId"))
                .put("sessionURL", host + BASE + "/" + session.domain() + "/sessions/" + session.id())
                .put("variables", session.variables());
        if (stage > 0 && stage <= modules.length()) {
            item.put("moduleDescription", modules.getJSONObject(stage - 1));
        }
        return new JSONObject().put("error", JSONObject.NULL).put("items", new JSONArray().put(item));
    }

    private static JSONObject error(int code, String message) {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }

    private static void log(String line) {
        System.out.println("IVR stand-in: " + line);
        System.out.flush();
    }
}
