// Loopback replacement of the app's business server (MyServiceConfig.BASE_URL), not the real one:
// it speaks the protocol of MethodsRequest and MGsonConverterFactory and answers from business.json
// and from what it was sent and stored (in memory).
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Requests are POST bodies {content, packageName} whose content is the request bean's JSON,
 * AES/ECB/PKCS5Padding under KEY, Base64; answers are {status, msg, data} with data encrypted the
 * same way (a JSON object or array, or a plain string). Users log in with what they send; orders
 * are created unpaid and only payOrder (a test's own call, as the payment provider's notice) pays
 * one.
 */
public class BusinessServer extends LoopbackServer {

    /** The key RetrofitFactory_Buss and MethodsRequest give for content and data. */
    public static final String KEY = "abc0123456789abc";
    static final int SUCCESS = 200;
    static final int INVALID = 401;
    static final int BAD_REQUEST = 400;

    private final JsonObject data = loadJson("business.json").getAsJsonObject();
    private final Map<Long, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, Integer> starts = new LinkedHashMap<>();
    private long lastId = 1000;

    public BusinessServer() {
        this(0);
    }

    public BusinessServer(int port) {
        super(port);
    }

    public static void main(String[] args) throws IOException {
        BusinessServer server = new BusinessServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println(server.url());
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod())) {
            sendJson(exchange, 405, envelope(BAD_REQUEST, "POST only", null));
            return;
        }
        JsonObject request;
        try {
            JsonObject body = JsonParser.parseString(readBody(exchange)).getAsJsonObject();
            request = JsonParser.parseString(decrypt(body.get("content").getAsString(), KEY)).getAsJsonObject();
        } catch (Exception e) {
            sendJson(exchange, 200, envelope(BAD_REQUEST, "content is not the encrypted request", null));
            return;
        }
        String answer;
        synchronized (this) {
            answer = answer(path, request);
        }
        if (answer == null) {
            sendJson(exchange, 404, envelope(404, "no such endpoint: " + path, null));
        } else {
            sendJson(exchange, 200, answer);
        }
    }

    private String answer(String path, JsonObject request) {
        switch (path) {
            case "/commonresource/schedule/list":
                return ok(page(data.getAsJsonArray("shifts")));
            case "/commonresource/schedule/template-list":
                return ok(page(templates()));
            case "/commonconfig/common/appStart":
                starts.merge(string(request, "deviceId"), 1, Integer::sum);
                JsonObject started = currentUser(request);
                return ok(started != null ? started : guest());
            case "/commonconfig/personal/getUserInfo":
                return userInfo(request);
            case "/commonpay/personal/login":
                return login(request);
            case "/commonconfig/personal/bind":
                return bind(request);
            case "/commonconfig/personal/cancel":
                JsonObject cancelled = currentUser(request);
                if (cancelled == null) return envelope(INVALID, "not logged in", null);
                users.remove(cancelled.get("id").getAsLong());
                return ok(guest());
            case "/commonconfig/common/getShare":
                return ok(data.get("share"));
            case "/commonconfig/common/getCsdInfog":
                return ok(data.get("csd"));
            case "/commonconfig/common/packageStatus":
                return ok(data.get("packageStatus"));
            case "/commonconfig/common/packageUpdateStatus":
                JsonObject update = data.getAsJsonObject("packageUpdate");
                boolean newer = update.get("versionSn").getAsInt() > number(request, "code");
                return ok(newer ? update : null);
            case "/commonconfig/common/addLeavingMessage":
                return leaveMessage(request);
            case "/commonpay/goods/getVipGoods":
                return ok(data.get("goods"));
            case "/commonpay/pay/getPersonalPermission":
                return ok(new JsonPrimitive(isVip(currentUser(request)) ? "1" : "0"));
            case "/commonpay/pay/createOrder":
                return createOrder(request);
            default:
                return null;
        }
    }

    private String userInfo(JsonObject request) {
        JsonObject user = currentUser(request);
        if (user != null) return ok(user);
        if (string(request, "token") != null || number(request, "userId") > 0) {
            return envelope(INVALID, "unknown user", null);
        }
        return ok(guest());
    }

    /** userType 1 logs in by mobile, 2 (WeChat) and 3 (QQ) by open id; a new account is made once. */
    private String login(JsonObject request) {
        int userType = (int) number(request, "userType");
        String idField = userType == 1 ? "mobile" : "openid";
        String accountId = string(request, idField);
        if (userType < 1 || userType > 3 || accountId == null || accountId.isEmpty()) {
            return envelope(BAD_REQUEST, "userType and " + idField + " are required", null);
        }
        JsonObject user = null;
        for (JsonObject known : users.values()) {
            if (known.get("userType").getAsInt() == userType && accountId.equals(string(known, idField))) {
                user = known;
            }
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", ++lastId);
            user.addProperty("token", UUID.randomUUID().toString());
            user.addProperty("userType", userType);
            user.addProperty(idField, accountId);
            user.addProperty("vip", 0);
            users.put(lastId, user);
        }
        copyIfSent(request, user, "nickname", "avatar");
        return ok(user);
    }

    /** Joins the sent open id or mobile to the logged-in account. */
    private String bind(JsonObject request) {
        JsonObject user = currentUser(request);
        if (user == null) return envelope(INVALID, "not logged in", null);
        copyIfSent(request, user, "openid", "mobile", "nickname", "avatar");
        return ok(user);
    }

    private String leaveMessage(JsonObject request) {
        String content = string(request, "content");
        if (content == null || content.trim().isEmpty()) return envelope(BAD_REQUEST, "content is empty", null);
        JsonObject message = new JsonObject();
        message.addProperty("id", messages.size() + 1);
        message.addProperty("userId", number(request, "userId"));
        message.addProperty("deviceId", string(request, "deviceId"));
        message.addProperty("content", content);
        messages.add(message);
        return ok(message);
    }

    /** payType 1 answers a WeChat Pay order (OrderVo), 2 an Alipay order string; both unpaid. */
    private String createOrder(JsonObject request) {
        JsonObject user = currentUser(request);
        if (user == null) return envelope(INVALID, "not logged in", null);
        JsonObject goods = goods(number(request, "goodsId"));
        long payType = number(request, "payType");
        if (goods == null || (payType != 1 && payType != 2)) return envelope(BAD_REQUEST, "no such goods or pay type", null);
        String orderNo = "LB" + System.currentTimeMillis() + (orders.size() + 1);
        JsonObject order = new JsonObject();
        order.addProperty("orderNo", orderNo);
        order.addProperty("userId", user.get("id").getAsLong());
        order.addProperty("goodsId", goods.get("id").getAsLong());
        order.addProperty("payType", payType);
        order.addProperty("amount", goods.get("disPrice").getAsString());
        order.addProperty("paid", false);
        orders.put(orderNo, order);
        if (payType == 2) {
            JsonObject alipay = data.getAsJsonObject("alipay");
            return ok(new JsonPrimitive("app_id=" + alipay.get("app_id").getAsString()
                    + "&out_trade_no=" + orderNo + "&total_amount=" + goods.get("disPrice").getAsString()
                    + "&subject=" + URLEncoder.encode(goods.get("subTitle").getAsString(), StandardCharsets.UTF_8)));
        }
        JsonObject wxpay = data.getAsJsonObject("wxpay");
        JsonObject vo = new JsonObject();
        vo.addProperty("appid", wxpay.get("appid").getAsString());
        vo.addProperty("mch_id", wxpay.get("mch_id").getAsString());
        vo.addProperty("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        vo.addProperty("package", "Sign=WXPay");
        vo.addProperty("prepay_id", orderNo);
        vo.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        String signed = "appid=" + string(vo, "appid") + "&noncestr=" + string(vo, "nonce_str")
                + "&package=Sign=WXPay&partnerid=" + string(vo, "mch_id") + "&prepayid=" + orderNo
                + "&timestamp=" + string(vo, "timeStamp");
        vo.addProperty("sign", md5(signed.getBytes(StandardCharsets.UTF_8)).toUpperCase());
        return ok(vo);
    }

    /**
     * The payment provider's notice that an order was paid: the order's user gets VIP for the
     * goods' days. Nothing in the server calls it; only a test's own call does.
     */
    public synchronized boolean payOrder(String orderNo) {
        JsonObject order = orders.get(orderNo);
        if (order == null || order.get("paid").getAsBoolean()) return false;
        JsonObject user = users.get(order.get("userId").getAsLong());
        if (user == null) return false;
        order.addProperty("paid", true);
        LocalDate from = LocalDate.now();
        if (isVip(user)) from = LocalDate.parse(user.get("vipExpireDate").getAsString());
        user.addProperty("vip", 1);
        user.addProperty("vipExpireDate", from.plusDays(goods(order.get("goodsId").getAsLong()).get("days").getAsLong()).toString());
        return true;
    }

    public synchronized List<JsonObject> orders() {
        return new ArrayList<>(orders.values());
    }

    public synchronized List<JsonObject> messages() {
        return new ArrayList<>(messages);
    }

    /** Each template lists one shift name a day; they become ScheduleBeans from the shift list. */
    private JsonArray templates() {
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("templates")) {
            JsonObject template = element.getAsJsonObject().deepCopy();
            JsonArray days = new JsonArray();
            for (JsonElement name : template.getAsJsonArray("list")) {
                days.add(shift(name.getAsString()));
            }
            template.add("list", days);
            template.addProperty("templatePeriod", days.size());
            result.add(template);
        }
        return result;
    }

    private JsonObject shift(String name) {
        for (JsonElement shift : data.getAsJsonArray("shifts")) {
            if (name.equals(string(shift.getAsJsonObject(), "scheduleName"))) return shift.getAsJsonObject().deepCopy();
        }
        throw new IllegalStateException("business.json: a template names an unknown shift " + name);
    }

    private JsonObject goods(long id) {
        for (JsonElement goods : data.getAsJsonArray("goods")) {
            if (goods.getAsJsonObject().get("id").getAsLong() == id) return goods.getAsJsonObject();
        }
        return null;
    }

    /** ThirdPageModel: the whole list on one page. */
    private static JsonObject page(JsonArray list) {
        JsonObject page = new JsonObject();
        page.addProperty("more", "0");
        page.addProperty("total", String.valueOf(list.size()));
        page.add("data", list);
        return page;
    }

    /** The user a request's token names, else its user id; null for a guest. */
    private JsonObject currentUser(JsonObject request) {
        String token = string(request, "token");
        for (JsonObject user : users.values()) {
            if (token != null && token.equals(string(user, "token"))) return user;
        }
        return users.get(number(request, "userId"));
    }

    /** A device that never logged in (userType -1, as UserVo starts). */
    private static JsonObject guest() {
        JsonObject user = new JsonObject();
        user.addProperty("id", 0);
        user.addProperty("userType", -1);
        user.addProperty("vip", 0);
        return user;
    }

    private static boolean isVip(JsonObject user) {
        if (user == null || user.get("vip").getAsInt() <= 0 || !user.has("vipExpireDate")) return false;
        return !LocalDate.parse(user.get("vipExpireDate").getAsString()).isBefore(LocalDate.now());
    }

    private static void copyIfSent(JsonObject from, JsonObject to, String... names) {
        for (String name : names) {
            String value = string(from, name);
            if (value != null && !value.isEmpty()) to.addProperty(name, value);
        }
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static long number(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? 0 : value.getAsLong();
    }

    private static String ok(JsonElement data) {
        return envelope(SUCCESS, "success", data);
    }

    /** BaseEntity's JSON, data last (MyUtils.getAssembleResult splices the decrypted data there). */
    static String envelope(int status, String msg, JsonElement data) {
        JsonObject entity = new JsonObject();
        entity.addProperty("status", status);
        entity.addProperty("msg", msg);
        if (data == null || data.isJsonNull()) {
            entity.add("data", JsonNull.INSTANCE);
        } else {
            String plain = data.isJsonPrimitive() ? data.getAsString() : data.toString();
            entity.addProperty("data", encrypt(plain, KEY));
        }
        return entity.toString();
    }

    public static String encrypt(String plain, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String base64, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }
}
