// Stand-in for WeChat's sign-in API (WxConfig.WX_OAUTH2 and WX_USERINFO), not the real service: a
// loopback server that knows the users of wechat-users.json by their auth codes.
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET sns/oauth2/access_token?code= answers {access_token, expires_in, openid, scope} for a code
 * of wechat-users.json; GET sns/userinfo?access_token=&openid= answers that user's openid,
 * nickname and headimgurl for a token it gave out. Anything else answers {errcode, errmsg}.
 */
public class WeChatServer extends LoopbackServer {

    private final Map<String, JsonObject> usersByCode = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> usersByToken = new ConcurrentHashMap<>();

    public WeChatServer() {
        this(0);
    }

    public WeChatServer(int port) {
        super(port);
        for (JsonElement user : loadJson("wechat-users.json").getAsJsonArray()) {
            // Codes stay in this map after use, so one code can be exchanged any number of times,
            // unlike WeChat, where a code works once and expires within minutes.
            usersByCode.put(user.getAsJsonObject().get("code").getAsString(), user.getAsJsonObject());
        }
    }

    public static void main(String[] args) throws IOException {
        WeChatServer server = new WeChatServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println(server.url());
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange);
        JsonObject answer = new JsonObject();
        // The appid, secret and grant_type parameters that WeChat requires are ignored here, and
        // the answer has no refresh_token; tokens also never expire here, despite expires_in.
        if (path.equals("/sns/oauth2/access_token")) {
            JsonObject user = usersByCode.get(String.valueOf(query.get("code")));
            if (user == null) {
                sendJson(exchange, 200, error(40029, "invalid code"));
                return;
            }
            String token = UUID.randomUUID().toString();
            usersByToken.put(token, user);
            answer.addProperty("access_token", token);
            answer.addProperty("expires_in", 7200);
            answer.add("openid", user.get("openid"));
            answer.addProperty("scope", "snsapi_userinfo");
        } else if (path.equals("/sns/userinfo")) {
            JsonObject user = usersByToken.get(String.valueOf(query.get("access_token")));
            if (user == null) {
                sendJson(exchange, 200, error(40001, "invalid credential, access_token is invalid"));
                return;
            }
            if (!user.get("openid").getAsString().equals(query.get("openid"))) {
                sendJson(exchange, 200, error(40003, "invalid openid"));
                return;
            }
            // Only these three fields come back, unlike WeChat's userinfo, which also gives sex,
            // province, city, country and privilege.
            answer.add("openid", user.get("openid"));
            answer.add("nickname", user.get("nickname"));
            answer.add("headimgurl", user.get("headimgurl"));
        } else {
            sendJson(exchange, 200, error(48001, "api unauthorized"));
            return;
        }
        sendJson(exchange, 200, answer.toString());
    }

    private static String error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errcode", code);
        error.addProperty("errmsg", message);
        return error.toString();
    }
}
