// Stand-in for the consumer management service that CMCommunication calls. Its licence service (POST license) always
// refuses, so it issues no licence. POST graphql answers the session query of gqlQueryGetConfigs from the sessions kept
// by pairing code, with the fields that the query selects; POST results (a form: license, pairingCode, xml, json)
// stores a session's results. An unknown pairing code gives 404; a closed session, or a licence other than the one that
// the session asks for, 403. Sessions live in memory: the service's operator creates and closes them. Every request is
// written to the access log.
package standins;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConsumerManagementServer extends StandInServer {

    private static final Pattern SESSION_QUERY = Pattern.compile("session\\s*\\([^)]*\\)\\s*\\{([^}]*)}");

    public static class Session {
        private final String license;
        private final Map<String, String> configurations = new HashMap<>();
        private volatile boolean closed;
        /** The results sent for the session, each as its form fields. */
        public final List<Map<String, String>> results = Collections.synchronizedList(new ArrayList<>());

        Session(String license, String testSuiteXml, String testDefinitionsXml) {
            this.license = license;
            configurations.put("xmlTestSuite", testSuiteXml);
            configurations.put("xmlTestDefinitions", testDefinitionsXml);
        }
    }

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    public final List<String> accessLog = Collections.synchronizedList(new ArrayList<>());

    /** Opens a session; with a null license, it asks for none. */
    public Session createSession(String pairingCode, String license, String testSuiteXml, String testDefinitionsXml) {
        Session session = new Session(license, testSuiteXml, testDefinitionsXml);
        sessions.put(pairingCode, session);
        return session;
    }

    public void closeSession(String pairingCode) {
        sessions.get(pairingCode).closed = true;
    }

    @Override
    protected void register(HttpServer server) {
        server.createContext("/license", exchange -> {
            log(exchange);
            respond(exchange, 403, "application/json", "{\"error\":\"license refused\"}");
        });
        server.createContext("/graphql", exchange -> {
            log(exchange);
            String pairingCode;
            String license;
            Matcher selection;
            try {
                JsonObject request = new JsonParser().parse(readBody(exchange)).getAsJsonObject();
                JsonObject variables = request.getAsJsonObject("variables");
                pairingCode = string(variables.get("pairingCode"));
                license = string(variables.get("license"));
                selection = SESSION_QUERY.matcher(request.get("query").getAsString());
            } catch (RuntimeException e) {
                respond(exchange, 400, "text/plain", "query and variables expected");
                return;
            }
            if (!selection.find()) {
                respond(exchange, 400, "text/plain", "only the session query is served");
                return;
            }
            Session session = sessionFor(exchange, pairingCode, license);
            if (session == null) {
                return;
            }
            Map<String, String> fields = new LinkedHashMap<>();
            for (String field : selection.group(1).trim().split("\\s+")) {
                if (!session.configurations.containsKey(field)) {
                    respond(exchange, 400, "text/plain", "no field " + field);
                    return;
                }
                fields.put(field, session.configurations.get(field));
            }
            respond(exchange, 200, "application/json",
                    new Gson().toJson(Map.of("payload", Map.of("data", Map.of("session", fields)))));
        });
        server.createContext("/results", exchange -> {
            log(exchange);
            Map<String, String> form = decodePairs(readBody(exchange));
            if (form.get("xml") == null || form.get("json") == null) {
                respond(exchange, 400, "text/plain", "xml and json expected");
                return;
            }
            Session session = sessionFor(exchange, form.get("pairingCode"), form.get("license"));
            if (session != null) {
                session.results.add(form);
                respond(exchange, 200, "application/json", "{}");
            }
        });
    }

    /** The open session of the pairing code that the license may use; else answers the refusal and returns null. */
    private Session sessionFor(HttpExchange exchange, String pairingCode, String license) throws IOException {
        Session session = pairingCode == null ? null : sessions.get(pairingCode);
        if (session == null) {
            respond(exchange, 404, "text/plain", "no session for this pairing code");
            return null;
        }
        if (session.closed || (session.license != null && !Objects.equals(session.license, license))) {
            respond(exchange, 403, "text/plain", session.closed ? "session closed" : "license not valid for this session");
            return null;
        }
        return session;
    }

    private void log(HttpExchange exchange) {
        accessLog.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
    }

    private static String string(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
