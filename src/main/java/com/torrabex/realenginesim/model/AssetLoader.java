package com.torrabex.realenginesim.model;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the text of an asset through the context it was given.
 */
public class AssetLoader {
	private static Context context;

	/**
	 * Must run before readText, which dereferences the context.
	 */
	public static void init(Context ctx) {
		context = ctx;
	}

	/**
	 * Returns the asset's text, or an empty string when it cannot be read.
	 */
	public static String readText(String assetPath) {
		// try-with-resources closes the stream on every path.
		try (InputStream in = context.getAssets().open(assetPath)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			// An unreadable asset and an empty one both give "".
			return "";
		}
	}
}
