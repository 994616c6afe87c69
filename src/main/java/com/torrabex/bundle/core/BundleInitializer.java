package com.torrabex.bundle.core;

import android.content.Context;

import com.torrabex.bundle.AssetReader;

/**
 * Gives the bundle readers the context they read the assets through.
 */
public class BundleInitializer {

    /**
     * Must run before any AssetReader call, since readBytes dereferences the context.
     */
    public static void initialize(Context context) {
        AssetReader.context = context;
    }
}
