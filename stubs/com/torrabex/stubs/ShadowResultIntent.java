package com.torrabex.stubs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the platform's delivery of an activity's pending result: send(code) posts to the
 * main looper, which pauses the activity, runs onActivityResult(request, code, data) and resumes
 * it, as the platform does. Other pending intents behave as Robolectric's.
 */
@Implements(PendingIntent.class)
public class ShadowResultIntent extends ShadowPendingIntent {

	private static final Map<PendingIntent, Object[]> results = new WeakHashMap<>();
	private static int created;

	@RealObject
	private PendingIntent realIntent;

	static synchronized PendingIntent create(Activity activity, int requestCode, Intent data) {
		Intent key = new Intent("pending-result:" + created++);
		PendingIntent intent = PendingIntent.getActivity(activity, requestCode, key,
				PendingIntent.FLAG_IMMUTABLE);
		results.put(intent, new Object[] { activity, requestCode, data });
		return intent;
	}

	@Implementation
	protected void send(int code) throws PendingIntent.CanceledException {
		final Object[] result;
		synchronized (ShadowResultIntent.class) {
			// Delivered once only here, and a repeat send falls through to Robolectric's shadow.
			result = results.remove(realIntent);
		}
		if (result == null) {
			super.send(code);
			return;
		}
		final Activity activity = (Activity) result[0];
		final int requestCode = (Integer) result[1];
		final Intent data = (Intent) result[2];
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (activity.isDestroyed()) {
					return;
				}
				boolean resumed = activity.isResumed();
				if (resumed) {
					ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
				}
				ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onActivityResult",
						ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, code),
						ClassParameter.from(Intent.class, data));
				if (resumed) {
					ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
							ClassParameter.from(boolean.class, false),
							ClassParameter.from(String.class, "pending result"));
				}
			}
		});
	}
}
