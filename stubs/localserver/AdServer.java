// Loopback replacement of the ad library's server (AdvertConfig.GENERAL_HOST_BUSS), not the real
// one: it serves no ads, the ad-free time from ad-settings.json, and records the show/click calls.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * GET Api/AppApi/GetAllAdList answers an empty list, Api/AppApi/GetAppSet the FreeTimeModel of
 * ad-settings.json, Api/AppApi/GetInfoView stores the record sent (guid, AdMonitorType,
 * F_AdErrorCode, package...); all as FhAd_BaseEntity JSON {code, msg, data}.
 */
public class AdServer extends LoopbackServer {

    private final JsonObject settings = loadJson("ad-settings.json").getAsJsonObject();
    private final List<Map<String, String>> records = new ArrayList<>();

    public AdServer() {
        this(0);
    }

    public AdServer(int port) {
        super(port);
    }

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println(server.url());
    }

    public synchronized List<Map<String, String>> records() {
        return new ArrayList<>(records);
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        switch (path) {
            case "/Api/AppApi/GetAllAdList":
                sendJson(exchange, 200, entity(200, "success", new JsonArray()));
                break;
            case "/Api/AppApi/GetAppSet":
                sendJson(exchange, 200, entity(200, "success", settings.get("freeTime")));
                break;
            case "/Api/AppApi/GetInfoView":
                Map<String, String> record = query(exchange);
                if (record.get("guid") == null || record.get("AdMonitorType") == null) {
                    sendJson(exchange, 200, entity(400, "guid and AdMonitorType are required", null));
                    break;
                }
                synchronized (this) {
                    records.add(record);
                }
                sendJson(exchange, 200, entity(200, "success", null));
                break;
            default:
                send(exchange, 404, "text/plain", ("no such endpoint: " + path).getBytes());
        }
    }

    private static String entity(int code, String msg, JsonElement data) {
        JsonObject entity = new JsonObject();
        entity.addProperty("code", code);
        entity.addProperty("msg", msg);
        entity.add("data", data);
        return entity.toString();
    }
}
