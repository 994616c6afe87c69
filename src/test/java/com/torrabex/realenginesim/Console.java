/*
 * Reads commands from standard input and runs each through command, then settle and show, until
 * quit or the end of input; a RuntimeException is printed with "!" and the loop goes on. Time
 * moves only in passTime, which draws GL frames on one worker thread and advances the main looper
 * by the real time that has passed. settle keeps the renderer field on the renderer of the shown
 * GL view and calls its surface methods when a new one appears. drawFrame draws through that
 * field, so frames reach whichever game screen is current.
 */
package com.torrabex.realenginesim;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrabex.stubs.StubGL;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start: MainActivity under Robolectric on a landscape screen, driven by one command a line on
 * standard input, printing the screen after each. It is the device, not part of the app: show,
 * tap idName, item n, code n [vehicle], press x y, move x y, release, wait ms, shot file.png, quit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1136dp-h640dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Console {

	/**
	 * About 60 frames a second, and also the time that a press, move or release takes.
	 */
	private static final int FRAME_MS = 16;

	private MainActivity activity;
	private Device device;
	/**
	 * Every renderer call runs on this one thread in turn, and get() blocks until it ends; an
	 * exception there comes back as an ExecutionException, which the loop's RuntimeException catch
	 * does not take, so it ends run.
	 */
	private final ExecutorService glThread = Executors.newSingleThreadExecutor();
	private final GL10 gl = StubGL.create();
	private GLSurfaceView.Renderer renderer;
	/**
	 * Kept from the last press or move, because release takes no coordinates.
	 */
	private float fingerX, fingerY;

	public static void main(String[] args) {
		// Running through JUnitCore lets the Robolectric runner set up the Android environment;
		// the exit code is 0 on success and 1 otherwise.
		Result result = new JUnitCore().run(Console.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// Every media source reports a duration of 3600000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		// Animations run at once, as with a device's animator duration scale off: Robolectric would
		// otherwise run each to its end in one idle, and so jump the clock over the frames between.
		ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale",
				ClassParameter.from(float.class, 0f));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		device = new Device(activity);
		// A GL view that is already shown after setup gets its surface before the first command.
		settle();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split("\\s+");
			// A blank line splits to a single empty word, so it is skipped, as is a line whose
			// first word starts with '#'.
			if (words[0].isEmpty() || words[0].startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			try {
				// Only quit returns false; the loop then breaks without a final settle or show.
				if (!command(words)) {
					break;
				}
			} catch (RuntimeException e) {
				System.out.println("! " + e);
			}
			settle();
			show();
		}
		glThread.shutdownNow();
	}

	private boolean command(String[] words) throws Exception {
		switch (words[0]) {
		case "show":
			break;
		case "tap":
			device.tap(words[1]);
			break;
		case "item":
			device.item(Integer.parseInt(words[1]));
			break;
		case "code":
			if (words.length > 2) {
				// The vehicle is set before the code is sent, so the activity handles the code
				// with it.
				activity.selectedVehicle = Integer.parseInt(words[2]);
			}
			device.code(Integer.parseInt(words[1]));
			break;
		case "press":
		case "move":
			// A finger's step takes a frame.
			passTime(FRAME_MS);
			fingerX = Float.parseFloat(words[1]);
			fingerY = Float.parseFloat(words[2]);
			// The touch goes to the decor view, so x and y are window coordinates.
			device.touch(device.root(), words[0].equals("press") ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					fingerX, fingerY);
			break;
		case "release":
			passTime(FRAME_MS);
			device.touch(device.root(), MotionEvent.ACTION_UP, fingerX, fingerY);
			break;
		case "wait":
			passTime(Long.parseLong(words[1]));
			break;
		case "shot":
			shot(words[1]);
			break;
		case "quit":
			return false;
		default:
			// An unknown command prints the usage and still returns true, so the screen is
			// printed.
			System.out.println("? show | tap idName | item n | code n [vehicle] | press x y | move x y"
					+ " | release | wait ms | shot file.png | quit");
		}
		return true;
	}

	/**
	 * Time passes for the main looper and the app's threads alike (the real time that the game's
	 * clock and Timers read), with GL frames at 60 a second.
	 */
	private void passTime(long millis) throws Exception {
		long start = System.currentTimeMillis();
		// A wait of 0 draws no frame. For wait 40: the first step idles about 17 ms and the second
		// about 17 ms; the third is capped at 40 and idles the last 6, so the looper advances
		// exactly 40 ms in all.
		for (long done = 0; done < millis;) {
			drawFrame();
			Thread.sleep(FRAME_MS);
			long now = Math.min(millis, System.currentTimeMillis() - start);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - done));
			done = now;
			// A GL view that appears during the wait gets its surface before the next frame.
			settle();
		}
	}

	/** Runs what is due on the main looper and hands a newly shown game view its surface. */
	private void settle() throws Exception {
		device.idle();
		GLSurfaceView glView = null;
		// The last GL view in drawing order is the one that counts.
		for (View view : device.views(device.root())) {
			if (view instanceof GLSurfaceView) {
				glView = (GLSurfaceView) view;
			}
		}
		final GLSurfaceView.Renderer shown = glView == null ? null
				: (GLSurfaceView.Renderer) ReflectionHelpers.getField(glView, "mRenderer");
		// The surface methods run once for each new renderer, with a null config.
		if (shown != null && shown != renderer) {
			final int width = glView.getWidth(), height = glView.getHeight();
			glThread.submit(() -> {
				shown.onSurfaceCreated(gl, null);
				shown.onSurfaceChanged(gl, width, height);
			}).get();
			// Idles again for what the surface methods posted to the main looper.
			device.idle();
		}
		// This is null when no GL view is shown, so drawFrame draws nothing.
		renderer = shown;
	}

	private void drawFrame() throws Exception {
		final GLSurfaceView.Renderer current = renderer;
		if (current != null) {
			glThread.submit(() -> current.onDrawFrame(gl)).get();
		}
	}

	private void show() {
		Object current = activity.currentFragment;
		System.out.println("screen: " + (current == null ? "none" : current.getClass().getSimpleName()));
		for (View view : device.screen()) {
			String name = device.idName(view);
			// Only views with the app's own ids are listed, by the name after '/':
			// "com.torrabex.realenginesim:id/foo" prints as "foo".
			if (name != null && name.startsWith("com.torrabex.realenginesim:")) {
				System.out.println("  " + name.substring(name.indexOf('/') + 1) + " "
						+ view.getClass().getSimpleName() + describe(view));
			}
			if (view instanceof ListView) {
				Adapter adapter = ((ListView) view).getAdapter();
				for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
					// Each row is built anew with no view to reuse, so every adapter item prints,
					// including items scrolled out of sight.
					System.out.println("    item " + i + ":" + texts(adapter.getView(i, null, (ViewGroup) view)));
				}
			}
		}
		if (device.dialog() != null) {
			System.out.println("  dialog:" + texts(device.dialog().getWindow().getDecorView()));
		}
	}

	private String describe(View view) {
		if (view instanceof CompoundButton) {
			// CompoundButton is checked before TextView because it is a TextView too.
			return " \"" + ((TextView) view).getText() + "\" " + (((CompoundButton) view).isChecked() ? "on" : "off");
		} else if (view instanceof TextView) {
			return " \"" + ((TextView) view).getText() + "\"";
		} else if (view instanceof ViewPager) {
			// The page number is shown from 1, as "page 2/5".
			return " page " + (((ViewPager) view).getCurrentItem() + 1) + "/" + ((ViewPager) view).getAdapter().getCount();
		} else if (view instanceof ProgressBar) {
			return " " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax();
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			// An id of 0 or less means the drawable was not created from a resource.
			return id > 0 ? " @" + activity.getResources().getResourceEntryName(id) : " (image)";
		}
		return "";
	}

	private String texts(View view) {
		StringBuilder text = new StringBuilder();
		for (View child : device.views(view)) {
			if (child instanceof TextView && ((TextView) child).getText().length() > 0) {
				text.append(" \"").append(((TextView) child).getText()).append('"');
			}
		}
		return text.toString();
	}

	private void shot(String file) throws Exception {
		View top = device.root();
		Bitmap bitmap = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		top.draw(canvas);
		if (device.dialog() != null) {
			View window = device.dialog().getWindow().getDecorView();
			// The dialog window is drawn centred over the activity, offset by half the difference
			// in size.
			canvas.translate((top.getWidth() - window.getWidth()) / 2f, (top.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 100 does not matter for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}
}
