package com.torrabex.bundle;

/**
 * Stand-in for the bundle cipher, which is not in this code: it hands the bytes on unchanged, so
 * the bundles that ship with the app are stored plain and the key is not used.
 */
public class Decryptor {

    /**
     * Returns the same array it was given, not a copy, and ignores the key.
     */
    public byte[] decrypt(byte[] data, String key) {
        return data;
    }
}
