package com.torrabex.stubs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the platform's pending results (Robolectric's Activity.createPendingResult returns
 * null). The pending intent it hands out is delivered back by ShadowResultIntent.send.
 */
@Implements(Activity.class)
public class ShadowResultActivity extends ShadowActivity {

	@Implementation
	protected PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
		// The flags are ignored here, unlike the platform, which applies them.
		return ShadowResultIntent.create(realActivity, requestCode, data);
	}
}
