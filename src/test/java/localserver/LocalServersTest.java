package localserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import apache.rio.kluas_update.bean.AppBean;
import apache.rio.kluas_update.bean.DataModel;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The loopback servers answer the app's protocols: the app's client classes don't compile yet, so
 * requests are built as MethodsRequest, UpdateManager and Fhad_HttpMethodUtils build them.
 */
public class LocalServersTest {

    /** The business protocol: login, the stored user, an unpaid order, cancel. */
    @Test
    public void businessServerKeepsUsersAndLeavesOrdersUnpaid() throws Exception {
        BusinessServer server = new BusinessServer();
        server.start();
        try {
            JsonObject login = call(server, "/commonpay/personal/login",
                    "{\"deviceId\":\"d1\",\"deviceType\":2,\"userId\":0,\"userType\":2,\"openid\":\"wx-open-1\",\"nickname\":\"Ann\"}");
            assertEquals(200, login.get("status").getAsInt());
            JsonObject user = JsonParser.parseString(BusinessServer.decrypt(login.get("data").getAsString(), BusinessServer.KEY)).getAsJsonObject();
            assertEquals("Ann", user.get("nickname").getAsString());
            String token = "\"token\":\"" + user.get("token").getAsString() + "\"";

            JsonObject order = call(server, "/commonpay/pay/createOrder", "{" + token + ",\"goodsId\":2,\"payType\":1}");
            assertEquals(200, order.get("status").getAsInt());
            assertFalse(server.orders().get(0).get("paid").getAsBoolean());
            JsonObject permission = call(server, "/commonpay/pay/getPersonalPermission", "{" + token + "}");
            assertEquals("0", BusinessServer.decrypt(permission.get("data").getAsString(), BusinessServer.KEY));

            assertEquals(200, call(server, "/commonconfig/personal/cancel", "{" + token + "}").get("status").getAsInt());
            assertEquals(401, call(server, "/commonconfig/personal/getUserInfo", "{" + token + "}").get("status").getAsInt());
        } finally {
            server.stop();
        }
    }

    /** GetAppUpdate answers the version file, and its AppUrl serves a file with the given MD5. */
    @Test
    public void updateServerServesThePackageItNames() throws Exception {
        UpdateServer server = new UpdateServer();
        server.start();
        try {
            DataModel<AppBean> answer = new Gson().fromJson(get(server.url() + "Browser/AppData/GetAppUpdate?appname=cn.suoqingning.db&channel=official"),
                    new TypeToken<DataModel<AppBean>>() { }.getType());
            assertTrue(answer.isSuccess());
            assertEquals(2, answer.getData().getVersionCode());
            try (InputStream file = new URL(answer.getData().getAppUrl()).openStream()) {
                assertEquals(answer.getData().getMd5(), LoopbackServer.md5(file.readAllBytes()));
            }
            DataModel<AppBean> unknown = new Gson().fromJson(get(server.url() + "Browser/AppData/GetAppUpdate?appname=other&channel=official"),
                    new TypeToken<DataModel<AppBean>>() { }.getType());
            assertFalse(unknown.isSuccess());
            assertNull(unknown.getData());
        } finally {
            server.stop();
        }
    }

    /** No ads, and the show/click records are kept. */
    @Test
    public void adServerServesNoAdsAndKeepsRecords() throws Exception {
        AdServer server = new AdServer();
        server.start();
        try {
            JsonObject ads = JsonParser.parseString(get(server.url() + "Api/AppApi/GetAllAdList?location=&package=cn.suoqingning.db")).getAsJsonObject();
            assertEquals(0, ads.getAsJsonArray("data").size());
            get(server.url() + "Api/AppApi/GetInfoView?guid=g1&AdMonitorType=2&F_AdErrorCode=001&package=cn.suoqingning.db");
            assertEquals("2", server.records().get(0).get("AdMonitorType"));
        } finally {
            server.stop();
        }
    }

    /** POSTs ContentRequestBean{content = AES(bean JSON), packageName} as MethodsRequest does. */
    private static JsonObject call(BusinessServer server, String path, String beanJson) throws IOException {
        String body = "{\"content\":\"" + BusinessServer.encrypt(beanJson, BusinessServer.KEY) + "\",\"packageName\":\"cn.suoqingning.db\"}";
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path.substring(1)).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
