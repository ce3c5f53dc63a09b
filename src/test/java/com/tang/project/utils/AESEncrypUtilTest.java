/*
 * Checks the AES helper against the request and response protocol. A fixed plaintext must give a
 * fixed Base64 ciphertext, and a request bean must survive an encrypt, decrypt and JSON round
 * trip. A response's encrypted data field, read from its Gson envelope, must decrypt back to the
 * original JSON. Decrypting with another key must give null.
 */
package com.tang.project.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.tang.project.bean.BaseEntity;
import com.tang.project.bean.request.UserRequestBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AESEncrypUtilTest {

    /**
     * The key MethodsRequest and RetrofitFactory_Buss give the protocol.
     */
    private static final String KEY = "abc0123456789abc";

    @Test
    public void requestContentMatchesAesEcbPkcs5Base64() {
        UserRequestBean bean = new UserRequestBean();
        bean.setUserId(7);
        // These 12 bytes pad under PKCS5 to one 16-byte block, so the Base64 below is 24
        // characters ending in "==".
        String plain = "{\"userId\":7}";
        // openssl enc -aes-128-ecb -K hex(KEY) | base64
        assertEquals("IrMkKuqmdgFhMh8iFkx3JA==", AESEncrypUtil.Encrypt(plain, KEY));
        // Only userId is compared, so the round trip holds however the bean's toString lays out
        // its other fields.
        assertEquals(bean.getUserId(), new Gson().fromJson(AESEncrypUtil.Decrypt(AESEncrypUtil.Encrypt(bean.toString(), KEY), KEY), UserRequestBean.class).getUserId());
    }

    @Test
    public void responseDataDecryptsIntoTheEnvelope() {
        // The non-ASCII nickname makes the round trip check the character encoding as well as the
        // cipher.
        String data = AESEncrypUtil.Encrypt("{\"nickname\":\"班长\",\"vip\":1}", KEY);
        // BaseEntity is read as a raw type, so Gson leaves the JSON string in data as a String and
        // the cast below holds.
        BaseEntity<?> entity = new Gson().fromJson("{\"status\":200,\"data\":\"" + data + "\"}", BaseEntity.class);
        assertEquals("{\"nickname\":\"班长\",\"vip\":1}", AESEncrypUtil.Decrypt((String) entity.getData(), KEY));
        // The test expects a wrong key to make Decrypt return null rather than throw.
        assertNull(AESEncrypUtil.Decrypt(data, "0123456789abcdef"));
    }
}
