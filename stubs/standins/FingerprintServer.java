// Stand-in for the fingerprint (UDI) service that FingerprintCommunication calls: POST fingerprint with the device's
// identifiers as JSON. It finds a stored device of the same platform and model that shares any identifier value, or
// else mints a new UDI and stores the device, and answers {"payload":{"_id":..,"value":udi}}. Devices live in memory.
package standins;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Only the six keys in IDENTIFIERS count toward a match, and a match merges the request's
 * identifiers into the stored device, so a later request can match on a value learned earlier; a
 * request that is not POST gets 405, and one without platform or model gets 400.
 */
public class FingerprintServer extends StandInServer {

    private static final String[] IDENTIFIERS = {"imei", "meid", "serial", "androidId", "wifiMac", "bluetoothMac"};

    private static class Device {
        String id = UUID.randomUUID().toString();
        String udi = UUID.randomUUID().toString();
        Map<String, String> identifiers = new HashMap<>();
    }

    private final List<Device> devices = new ArrayList<>();

    @Override
    protected void register(HttpServer server) {
        server.createContext("/fingerprint", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                respond(exchange, 405, "text/plain", "POST only");
                return;
            }
            Map<String, String> identifiers = new HashMap<>();
            try {
                JsonObject pairs = new JsonParser().parse(readBody(exchange)).getAsJsonObject().getAsJsonObject("keyValuePairs");
                pairs.entrySet().forEach(e -> identifiers.put(e.getKey(), e.getValue().getAsString()));
            } catch (RuntimeException e) {
                respond(exchange, 400, "text/plain", "keyValuePairs expected");
                return;
            }
            if (identifiers.get("platform") == null || identifiers.get("model") == null) {
                respond(exchange, 400, "text/plain", "platform and model are required");
                return;
            }
            Device device = findOrAdd(identifiers);
            Map<String, String> payload = new HashMap<>();
            payload.put("_id", device.id);
            payload.put("value", device.udi);
            respond(exchange, 200, "application/json", new Gson().toJson(Map.of("payload", payload)));
        });
    }

    private synchronized Device findOrAdd(Map<String, String> identifiers) {
        for (Device device : devices) {
            if (device.identifiers.get("platform").equals(identifiers.get("platform"))
                    && device.identifiers.get("model").equals(identifiers.get("model")) && sharesIdentifier(device, identifiers)) {
                device.identifiers.putAll(identifiers);
                return device;
            }
        }
        Device device = new Device();
        device.identifiers.putAll(identifiers);
        devices.add(device);
        return device;
    }

    private static boolean sharesIdentifier(Device device, Map<String, String> identifiers) {
        for (String key : IDENTIFIERS) {
            if (identifiers.get(key) != null && Objects.equals(device.identifiers.get(key), identifiers.get(key))) {
                return true;
            }
        }
        return false;
    }
}
