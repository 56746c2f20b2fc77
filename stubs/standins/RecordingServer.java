// Stand-in for the results recording service that RecordingCommunication calls: POST results with a results XML
// (text/xml) as the body. A body that is not a DeviceTestService document is refused with 400; anything else is
// stored in memory and answered with 200.
package standins;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

public class RecordingServer extends StandInServer {

    private final List<String> results = new ArrayList<>();

    @Override
    protected void register(HttpServer server) {
        server.createContext("/results", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                respond(exchange, 405, "text/plain", "POST only");
                return;
            }
            String xml = readBody(exchange);
            if (!xml.contains("DeviceTestService")) {
                respond(exchange, 400, "text/plain", "results XML expected");
                return;
            }
            synchronized (results) {
                results.add(xml);
            }
            respond(exchange, 200, "text/plain", "stored");
        });
    }

    /** The results stored so far, oldest first. */
    public List<String> getResults() {
        synchronized (results) {
            return new ArrayList<>(results);
        }
    }
}
