/*
 * Encrypts and decrypts payloads with AES-CBC and authenticates them with HMAC-SHA256, using one
 * key for both. encrypt draws a random 16-byte IV, ciphers the data, and wraps IV, ciphertext and
 * a hex MAC in a Message, which is serialized as JSON inside URL-safe Base64. decrypt reverses
 * this: it unwraps the Base64 JSON, checks the MAC, and only then deciphers. The key is either
 * decoded from the built-in Base64 string or passed in raw, and the inner Message class reads it
 * from the enclosing instance.
 */
package apache.rio.kluas_update.retrofit;

import android.util.Base64;
import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http加密使用的工具类，各个项目所使用的base64key是不一样的，因此能够手动设置密钥
*/
public class UpCipherUtilWithPHP {

    final private static String base64Key = "BASE64_KEY_PLACEHOLDER";

    private static final String AES_MODE = "AES/CBC/PKCS5PADDING";
    private byte[] mKey;
    private static final String TAG = "UpCipherUtilWithPHP";

    public UpCipherUtilWithPHP() {
        // The key is decoded with NO_WRAP Base64. AES needs a key of 16, 24 or 32 bytes; any other
        // length makes aesCipher fail at init and return null.
        mKey = decode(base64Key);
    }

    public UpCipherUtilWithPHP(byte[] secretKey) {
        // The array is stored without copying, so later changes by the caller change the key used
        // here.
        this.mKey = secretKey;
    }

    public String encrypt(byte[] cleartext) {
        byte[] rawIv = getRandomIV();
        byte[] encryptedText = aesCipher(Cipher.ENCRYPT_MODE, cleartext, this.mKey, rawIv);
        Message message = new Message(rawIv, encryptedText);
        return message.getRequestData();
    }

    public byte[] decrypt(String result) {
        try {
            JSONObject json = new JSONObject(
            		new String(Base64.decode(result, Base64.URL_SAFE)));
            Message message = new Message(json.getString("iv"), json.getString("value"), json.getString("mac"));
            // The MAC is checked before deciphering, so altered input never reaches the cipher and
            // the method returns null instead.
            if (!message.validMac()) {
                Log.d(TAG, "decrypt: validMac false");
                return null;
            }
            // The inner iv and value fields use standard NO_WRAP Base64, unlike the URL-safe outer
            // layer.
            byte[] encryptedText = decode(message.value);
            byte[] rawIv = decode(message.iv);

            byte[] clearText = aesCipher(Cipher.DECRYPT_MODE, encryptedText, this.mKey, rawIv);
            return clearText;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates a new Cipher on each call. Any JCE exception is printed and null is returned, so a
     * wrong key length, an IV that is not 16 bytes, or bad padding on decrypt all surface to the
     * caller as null.
     */
    private byte[] aesCipher(int mode, byte[] text, byte[] entityKey, byte[] rawIv) {
        try {
            Cipher ciph = Cipher.getInstance(AES_MODE);
            SecretKey entityKeySpec = new SecretKeySpec(entityKey, ciph.getAlgorithm());
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(rawIv);
            ciph.init(mode, entityKeySpec, paramSpec);
            return ciph.doFinal(text);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return null;
    }

    private byte[] getRandomIV() {
        SecureRandom srand = new SecureRandom();

        // CBC needs an IV of exactly one AES block, which is 16 bytes.
        byte[] iv = new byte[16];
        srand.nextBytes(iv);
        return iv;
    }

    /**
     * Returns the 32-byte HMAC-SHA256 of data, or null if the algorithm or key is rejected.
     */
    private byte[] getMAC(byte[] data, byte[] entityKey) {
        try {
            Mac sha256_Hmac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(entityKey,
                    sha256_Hmac.getAlgorithm());
            sha256_Hmac.init(secret_key);
            return sha256_Hmac.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }


    private String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    /**
     * Turns each byte into two lowercase hex digits, so {0x0A, 0xFF} gives "0aff"; a null input
     * gives "".
     */
    private String toLowerCaseHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask maps a signed byte to 0..255, so -1 prints as "ff" rather than "ffffffff".
            int v = b & 0xff;
            // Values below 16 print as a single hex digit, so a leading zero keeps every byte at
            // two characters.
            if (v < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }


    //序列化格式
    public class Message {
        String iv;
        String value;
        String mac;

        public Message(byte[] rawIv, byte[] encryptedText) {
            this.iv = encode(rawIv);
            this.value = encode(encryptedText);
            //compute mac
            byte[] macText = getMAC((this.iv + this.value).getBytes(), mKey);
            this.mac = toLowerCaseHexString(macText);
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
                String req = json.toString();
                // URL_SAFE writes '-' and '_' in place of '+' and '/', and NO_WRAP leaves out line
                // breaks, so the result can be sent as one token.
                return Base64.encodeToString(req.getBytes(),
                        Base64.URL_SAFE| Base64.NO_WRAP);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        // 用随机密钥对两个mac再做一次HMAC后比较
        public boolean validMac() {
            // The expected MAC is hex-encoded the same way as the sender's before both are hashed
            // again. A received mac written in uppercase hex therefore never matches.
            byte[] macText = getMAC((this.iv + this.value).getBytes(), mKey);
            byte[] bytes = getRandomIV();
            boolean valid = false;
            byte[] bcurrent = getMAC(toLowerCaseHexString(macText).getBytes(), bytes);
            byte[] bmac = getMAC(mac.getBytes(), bytes);
            valid = MessageDigest.isEqual(bcurrent, bmac);
            return valid;
        }
    }

}
