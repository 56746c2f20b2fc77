// Stand-in for the PDM service that PDMCommunication calls, which holds the aftersales sessions. A session has an id, a
// pairing code, a status ("open" or "closed"), its configurations (test definitions and test suites XML) and the
// results sent for it. Sessions live in memory, numbered from 1: the service's operator creates and closes them.
//   GET sessions?pairingCode=..  and  GET sessions/{id}: the session as {"id":..,"status":..}; 404 when unknown
//   GET sessions/{id}/configs: a zip of android/test_definitions.xml and android/test_suite.xml
//   POST sessions/{id}/results: stores the results XML; an unknown or closed session is refused with the name of the
//   rule that it breaks (validation.session.id, validation.session.status)
package standins;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PDMServer extends StandInServer {

    public static class Session {
        public final String id;
        private final String pairingCode;
        private final String testDefinitionsXml;
        private final String testSuiteXml;
        private volatile String status = "open";
        /** The results XML sent for the session, in order. */
        public final List<String> results = Collections.synchronizedList(new ArrayList<>());

        Session(String id, String pairingCode, String testDefinitionsXml, String testSuiteXml) {
            this.id = id;
            this.pairingCode = pairingCode;
            this.testDefinitionsXml = testDefinitionsXml;
            this.testSuiteXml = testSuiteXml;
        }
    }

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    public synchronized Session createSession(String pairingCode, String testDefinitionsXml, String testSuiteXml) {
        Session session = new Session(Integer.toString(sessions.size() + 1), pairingCode, testDefinitionsXml, testSuiteXml);
        sessions.put(session.id, session);
        return session;
    }

    public void closeSession(Session session) {
        session.status = "closed";
    }

    @Override
    protected void register(HttpServer server) {
        server.createContext("/sessions", exchange -> {
            // sessions, sessions/{id}, sessions/{id}/configs or sessions/{id}/results
            String[] path = exchange.getRequestURI().getPath().replaceAll("/+$", "").split("/");
            boolean get = "GET".equals(exchange.getRequestMethod());
            if (path.length == 2 && get) {
                String pairingCode = queryParameter(exchange, "pairingCode");
                Session session = sessions.values().stream().filter(s -> s.pairingCode.equals(pairingCode)).findFirst().orElse(null);
                answerSession(exchange, session);
                return;
            }
            Session session = path.length >= 3 ? sessions.get(path[2]) : null;
            if (path.length == 3 && get) {
                answerSession(exchange, session);
            } else if (path.length == 4 && path[3].equals("configs") && get) {
                if (session == null) {
                    respond(exchange, 404, "text/plain", "validation.session.id");
                    return;
                }
                byte[] zip = zip(session);
                exchange.getResponseHeaders().set("Content-Type", "application/zip");
                exchange.sendResponseHeaders(200, zip.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(zip);
                }
            } else if (path.length == 4 && path[3].equals("results") && "POST".equals(exchange.getRequestMethod())) {
                if (session == null) {
                    respond(exchange, 404, "application/json", "{\"error\":\"validation.session.id\"}");
                } else if (!session.status.equals("open")) {
                    respond(exchange, 409, "application/json", "{\"error\":\"validation.session.status\"}");
                } else {
                    session.results.add(readBody(exchange));
                    respond(exchange, 200, "application/json", "{}");
                }
            } else {
                respond(exchange, 404, "text/plain", "no such path");
            }
        });
    }

    private static void answerSession(HttpExchange exchange, Session session) throws IOException {
        if (session == null) {
            respond(exchange, 404, "text/plain", "no such session");
        } else {
            respond(exchange, 200, "application/json", new Gson().toJson(Map.of("id", session.id, "status", session.status)));
        }
    }

    private static byte[] zip(Session session) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("android/test_definitions.xml"));
            zip.write(session.testDefinitionsXml.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("android/test_suite.xml"));
            zip.write(session.testSuiteXml.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static String queryParameter(HttpExchange exchange, String name) {
        return decodePairs(exchange.getRequestURI().getRawQuery()).getOrDefault(name, "");
    }
}
