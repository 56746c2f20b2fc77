// Stand-in for the mobile recording service that MobileRecordingCommunication calls: POST results with the form fields
// clientId and xml. It stores each results XML that it receives under its client id, in memory, and answers 200; a
// request without both fields gets 400.
package standins;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileRecordingServer extends StandInServer {

    private final Map<String, List<String>> resultsByClient = new HashMap<>();

    @Override
    protected void register(HttpServer server) {
        server.createContext("/results", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                respond(exchange, 405, "text/plain", "POST only");
                return;
            }
            Map<String, String> form = decodePairs(readBody(exchange));
            if (form.get("clientId") == null || form.get("xml") == null) {
                respond(exchange, 400, "text/plain", "clientId and xml are required");
                return;
            }
            synchronized (this) {
                resultsByClient.computeIfAbsent(form.get("clientId"), id -> new ArrayList<>()).add(form.get("xml"));
            }
            respond(exchange, 200, "text/plain", "stored");
        });
    }

    /** The results XMLs received for the client, oldest first. */
    public synchronized List<String> getResults(String clientId) {
        return new ArrayList<>(resultsByClient.getOrDefault(clientId, new ArrayList<>()));
    }
}
