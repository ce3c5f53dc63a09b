// Loopback replacement of the app-update server (MyServiceConfig.NanJing_BASE_URL), not the real
// one: it answers /Browser/AppData/GetAppUpdate from update-version.json and serves the package
// file that names, with its real MD5.
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

/**
 * GET /Browser/AppData/GetAppUpdate?appname=&channel= answers DataModel<AppBean> JSON (plain, as
 * UpdateRetrofit reads it) for the package named appname; its AppUrl points at
 * /Browser/AppData/GetNewapk/FILE on this server and Md5 is the MD5 of that file's bytes.
 */
public class UpdateServer extends LoopbackServer {

    static final String PACKAGE_PATH = "/Browser/AppData/GetNewapk/";

    private final JsonObject versions = loadJson("update-version.json").getAsJsonObject();

    public UpdateServer() {
        this(0);
    }

    public UpdateServer(int port) {
        super(port);
    }

    public static void main(String[] args) throws IOException {
        UpdateServer server = new UpdateServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println(server.url());
    }

    /**
     * Publishes a version of an app (the fields of AppBean, plus File: a package file shipped
     * beside this class), replacing the one it had.
     */
    public synchronized void publish(String appName, JsonObject version) {
        versions.add(appName, version.deepCopy());
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/Browser/AppData/GetAppUpdate")) {
            Map<String, String> query = query(exchange);
            JsonElement version;
            synchronized (this) {
                version = versions.get(String.valueOf(query.get("appname")));
            }
            if (version == null) {
                sendJson(exchange, 200, dataModel(404, "no version published for " + query.get("appname"), JsonNull.INSTANCE));
                return;
            }
            JsonObject app = version.getAsJsonObject().deepCopy();
            String file = app.remove("File").getAsString();
            app.addProperty("AppUrl", url() + PACKAGE_PATH.substring(1) + file);
            app.addProperty("Md5", md5(loadBytes(file)));
            sendJson(exchange, 200, dataModel(200, "success", app));
        } else if (path.startsWith(PACKAGE_PATH) && isPublished(path.substring(PACKAGE_PATH.length()))) {
            send(exchange, 200, "application/vnd.android.package-archive", loadBytes(path.substring(PACKAGE_PATH.length())));
        } else {
            send(exchange, 404, "text/plain", ("no such file: " + path).getBytes());
        }
    }

    private synchronized boolean isPublished(String file) {
        for (Map.Entry<String, JsonElement> entry : versions.entrySet()) {
            if (file.equals(entry.getValue().getAsJsonObject().get("File").getAsString())) return true;
        }
        return false;
    }

    private static String dataModel(int code, String msg, JsonElement data) {
        JsonObject model = new JsonObject();
        model.addProperty("error_code", code);
        model.addProperty("msg", msg);
        model.add("data", data);
        return model.toString();
    }
}
