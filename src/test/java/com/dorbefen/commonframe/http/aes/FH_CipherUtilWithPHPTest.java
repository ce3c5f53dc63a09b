/*
 * Encrypts a small JSON payload into a URL-safe Base64 envelope that wraps a JSON object, and
 * checks the payload round-trips under an equal key. It also checks that decrypt gives null rather
 * than throwing when the key differs or when the envelope has been edited.
 */
package com.dorbefen.commonframe.http.aes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.SecureRandom;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FH_CipherUtilWithPHPTest {

    /**
     * Each call draws 32 fresh random bytes, so every key in the test is independent of the
     * others.
     */
    private static byte[] newKey() {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        return key;
    }

    @Test
    public void envelopeRoundTripsAndRejectsTamperingOrOtherKey() throws Exception {
        byte[] key = newKey();
        byte[] plain = "{\"uid\":\"42\"}".getBytes();
        FH_CipherUtilWithPHP cipher = new com.green.mainlibrary.aes.FH_CipherUtilWithPHP(key);
        String envelope = cipher.encrypt(plain);

        assertArrayEquals(plain, new FH_CipherUtilWithPHP(key).decrypt(envelope));
        // A second, independently drawn key must make decrypt report failure as null.
        assertNull(new FH_CipherUtilWithPHP(newKey()).decrypt(envelope));

        // Since the envelope is Base64 over JSON, it can be decoded and edited field by field.
        JSONObject json = new JSONObject(new String(Base64.decode(envelope, Base64.URL_SAFE)));
        JSONObject other = new JSONObject(new String(Base64.decode(cipher.encrypt("{}".getBytes()), Base64.URL_SAFE)));
        // Only "value" is swapped, for one from an encryption of "{}" under the same key, so every
        // other field still belongs to the first envelope and the mix must be refused.
        json.put("value", other.getString("value"));
        // NO_WRAP keeps the re-encoded envelope on one line, like the one encrypt returned.
        String tampered = Base64.encodeToString(json.toString().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        assertNull(cipher.decrypt(tampered));
    }
}
