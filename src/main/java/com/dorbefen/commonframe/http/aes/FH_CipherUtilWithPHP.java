/*
 * Encrypts request bytes with AES-CBC under one fixed key and a fresh random IV. It wraps the
 * Base64 IV, the Base64 ciphertext and an HMAC-SHA256 tag into a JSON envelope, which is itself
 * URL-safe Base64 encoded. decrypt unwraps that envelope and checks the tag before decrypting. The
 * same mKey serves as both the AES key and the HMAC key. The tag covers the Base64 text of iv
 * followed by that of value, written as lowercase hex. Crypto and JSON failures print a stack
 * trace and yield null instead of throwing.
 */
package com.dorbefen.commonframe.http.aes;

import android.util.Base64;
import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class FH_CipherUtilWithPHP {

    private static final String TAG = "FH_CipherUtilWithPHP";
    private static final String AES_MODE = "AES/CBC/PKCS5PADDING";
    private static final String base64Key = "YOUR_BASE64_AES_KEY";
    private byte[] mKey;

    /**
     * The decoded key must be 16, 24 or 32 bytes for AES, or cipher init fails and aesCipher
     * returns null.
     */
    public FH_CipherUtilWithPHP() {
        mKey = decode(base64Key);
    }
    public FH_CipherUtilWithPHP(byte[] decodedKey) {
        mKey = decodedKey;
    }

    //data is your JSONObject byte
    public String encrypt(byte[] data){
        // A new IV per call means the same JSON encrypts to different text each time.
        byte[] mCipherIV = getRandomIV();
        byte[] encryptedData = aesCipher(Cipher.ENCRYPT_MODE, data, mKey,mCipherIV);
        Message m = new Message(mCipherIV, encryptedData);
        return m.getRequestData();
    }

    public byte[] decrypt(String data){
        Message m = null;
        try {
            // The outer layer uses URL_SAFE to match getRequestData; the inner fields are standard
            // Base64 and are decoded with NO_WRAP.
            JSONObject json = new JSONObject(new String(Base64.decode(data,Base64.URL_SAFE)));
            m = new Message(json.getString("iv"), json.getString("value"), json.getString("mac"));
            // Decryption happens only after the tag matches; a mismatch logs and falls through to
            // return null.
            if(m.validMac())
                return aesCipher(Cipher.DECRYPT_MODE, decode(m.value), mKey,decode(m.iv));
            else
                Log.d(TAG,"decrypt: validMac false");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private byte[] aesCipher(int model , byte[] data, byte[] key, byte[] aesIv) {
        try {
            Cipher ciper = Cipher.getInstance(AES_MODE);
            SecretKeySpec secretKey = new SecretKeySpec(key, ciper.getAlgorithm());
            // The IV must be 16 bytes, one AES block.
            ciper.init(model, secretKey, new IvParameterSpec(aesIv));
            // PKCS5 padding rounds up to whole blocks and always adds at least one byte, e.g. 20
            // input bytes become 32, and 32 become 48.
            return ciper.doFinal(data);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return null;
    }

    private byte[] getRandomIV() {
        final SecureRandom random = new SecureRandom();
        // 16 bytes matches the AES block size; validMac also uses this as a throwaway HMAC key.
        byte bytes[] = new byte[16];
        random.nextBytes(bytes);
        return bytes;
    }


    private byte[] getMAC(byte[] data, byte[] key) {
        try {
            // HmacSHA256 gives 32 bytes, which toLowerCaseHexString turns into 64 characters.
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret = new SecretKeySpec(key, mac.getAlgorithm());
            mac.init(secret);
            return mac.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String encode(byte[] data){
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private byte[] decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }


    private String toLowerCaseHexString(byte[] bytes) {
        // An empty string comes back when getMAC failed and returned null.
        if (bytes == null) {
            return "";
        } else {
            StringBuilder hexString = new StringBuilder(2 * bytes.length);

            for(int i = 0; i < bytes.length; ++i) {
                // Masking turns the signed byte into 0..255, e.g. -1 becomes 255 giving "ff", and
                // 10 gives "a", padded to "0a" by the check below.
                int value = bytes[i] & 255;
                if (value < 16) {
                    hexString.append('0');
                }

                hexString.append(Integer.toHexString(value));
            }

            return hexString.toString();
        }
    }

    /**
     * An inner class, so it shares the outer mKey and the encode and getMAC helpers.
     */
    public class Message {
        String iv;
        String value;
        String mac;

        public Message(byte[] iv, byte[] value) {
            this.iv = encode(iv);
            this.value = encode(value);
            // The tag is computed over the Base64 strings, not the raw bytes. Base64 text is
            // ASCII, so getBytes gives the same bytes under any default charset.
            this.mac = toLowerCaseHexString(getMAC(new StringBuilder().append(this.iv).append(this.value).toString().getBytes(), mKey));
        }

        public Message(String iv, String value, String mac) {
            this.iv = iv;
            this.value = value;
            this.mac = mac;
        }

        public String getRequestData() {
            JSONObject json = new JSONObject();
            try {
                json.put("iv", iv);
                json.put("value", value);
                json.put("mac", mac);
                // URL_SAFE uses '-' and '_' instead of '+' and '/', and NO_WRAP keeps it on one
                // line, so the result fits a form field as is.
                return Base64.encodeToString(json.toString().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        public boolean validMac() {
            // compare both MACs re-hashed under a random key so the comparison leaks no timing
            byte[] random = getRandomIV();
            // The expected tag is rebuilt as lowercase hex text, so a received mac in uppercase
            // hex fails the check.
            byte[] mac1 = getMAC(toLowerCaseHexString(getMAC(new StringBuilder().append(iv).append(value).toString().getBytes(), mKey)).getBytes(), random);
            byte[] mac2 = getMAC(this.mac.getBytes(), random);
            return MessageDigest.isEqual(mac1, mac2);
        }
    }
}
