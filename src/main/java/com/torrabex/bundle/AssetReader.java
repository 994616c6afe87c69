package com.torrabex.bundle;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Reads files out of the app's assets. The context is set by BundleInitializer.
 */
public class AssetReader {

    /**
     * Set by BundleInitializer.initialize, and readBytes dereferences it without a check.
     */
    public static Context context;

    /**
     * Returns the bytes of the asset at the given path, or null when it cannot be read.
     */
    public static byte[] readBytes(String assetPath) {
        try {
            InputStream stream = context.getAssets().open(assetPath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n = stream.read(buf); n > 0; n = stream.read(buf)) {
                out.write(buf, 0, n);
            }
            stream.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public static String readText(String assetPath) {
        byte[] bytes = readBytes(assetPath);
        try {
            // Null when the asset could not be read, as readBytes reports.
            return bytes == null ? null : new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
