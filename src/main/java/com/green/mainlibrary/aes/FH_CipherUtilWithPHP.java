package com.green.mainlibrary.aes;

/**
 * The PHP-compatible cipher envelope of the main library: the same {iv, value, mac} envelope as
 * com.dorbefen.commonframe.http.aes.FH_CipherUtilWithPHP.
 */
public class FH_CipherUtilWithPHP extends com.dorbefen.commonframe.http.aes.FH_CipherUtilWithPHP {

    public FH_CipherUtilWithPHP() {
        super();
    }

    public FH_CipherUtilWithPHP(byte[] decodedKey) {
        super(decodedKey);
    }
}
