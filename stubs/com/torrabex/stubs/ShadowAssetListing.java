package com.torrabex.stubs;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the device's asset listing. Robolectric's AssetManager.list lists every file below
 * the folder by its path, where a device lists the folder's own entries; this keeps the first part
 * of each path, so list("") gives the top-level folders as on a device.
 */
@Implements(AssetManager.class)
public class ShadowAssetListing extends ShadowArscAssetManager14 {

	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		String[] paths = ShadowArscAssetManager14.nativeList(ptr, path);
		if (paths == null) {
			return null;
		}
		Set<String> entries = new LinkedHashSet<String>();
		for (String entry : paths) {
			entries.add(entry.split("/")[0]);
		}
		return entries.toArray(new String[0]);
	}
}
