package com.torrabex.realenginesim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The hands and eyes on MainActivity under Robolectric that the start's console and the screen
 * tests share: the shown views by id name, a touch, a tap, a dialog or list item, a result code.
 * A tap, an item and a code run what they cause on the main looper.
 */
class Device {

	final MainActivity activity;
	private long downTime;

	Device(MainActivity activity) {
		this.activity = activity;
	}

	View root() {
		return activity.getWindow().getDecorView();
	}

	Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the latest dialog, and only while it is showing.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The shown views under top, in drawing order. */
	List<View> views(View top) {
		List<View> shown = new ArrayList<>();
		collect(top, shown);
		return shown;
	}

	/** What is seen: the topmost screen in the container, and a shown dialog's views last. */
	List<View> screen() {
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
		List<View> shown = container.getChildCount() == 0 ? new ArrayList<View>()
				: views(container.getChildAt(container.getChildCount() - 1));
		if (dialog() != null) {
			collect(dialog().getWindow().getDecorView(), shown);
		}
		return shown;
	}

	void collect(View view, List<View> shown) {
		// A detached view counts as shown if it is VISIBLE itself; an attached one needs all of
		// its ancestors visible too.
		if (view.getVisibility() != View.VISIBLE || view.isAttachedToWindow() && !view.isShown()) {
			return;
		}
		shown.add(view);
		// A list's rows are not walked; Console prints them from the adapter.
		if (view instanceof ViewGroup && !(view instanceof ListView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				// A pager shows only the page it is scrolling to.
				if (!(view instanceof ViewPager) || Math.abs(child.getLeft()
						- ((ViewPager) view).getCurrentItem() * view.getWidth()) < view.getWidth() / 2) {
					collect(child, shown);
				}
			}
		}
	}

	String idName(View view) {
		try {
			// Ids of 0 or below have no name, and an id without a resource throws, which also
			// gives null.
			return view.getId() <= 0 ? null : activity.getResources().getResourceName(view.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The topmost shown view with the app's id name. */
	View find(String name) {
		View found = null;
		for (View view : screen()) {
			if (("com.torrabex.realenginesim:id/" + name).equals(idName(view))) {
				// The last match wins; views come in drawing order with the dialog last, so this
				// is the topmost.
				found = view;
			}
		}
		if (found == null) {
			throw new IllegalArgumentException("no view " + name + " is shown");
		}
		return found;
	}

	void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			// Later events of the gesture reuse this down time, as a real touch stream does.
			downTime = now;
		}
		// x and y are in the coordinates of the view the event is dispatched to.
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A touch down and up in the middle of the shown view with that id name. */
	void tap(String name) {
		View view = find(name);
		touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
		touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
		idle();
	}

	ListView list() {
		ListView list = null;
		for (View view : views(root())) {
			if (view instanceof ListView) {
				list = (ListView) view;
			}
		}
		return list;
	}

	/** The n-th item of the open dialog, or else of the shown list. */
	void item(int n) {
		Dialog dialog = dialog();
		ListView list = dialog != null ? ReflectionHelpers.callInstanceMethod(dialog, "getListView") : list();
		if (list == null) {
			throw new IllegalArgumentException("no dialog or list is shown");
		}
		// The item's view is built afresh by the adapter; an n out of range fails in the adapter.
		list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getItemIdAtPosition(n));
		idle();
	}

	/** The activity receives the result code, as a screen or the store flow sends it. */
	void code(int code) throws PendingIntent.CanceledException {
		// Arrives in onActivityResult with request code 0 and this number as the result code.
		activity.createPendingResult(0, new Intent(), PendingIntent.FLAG_ONE_SHOT).send(code);
		idle();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
