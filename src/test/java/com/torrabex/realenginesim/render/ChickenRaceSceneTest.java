package com.torrabex.realenginesim.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.torrabex.realenginesim.ChickenRaceFragment;
import com.torrabex.realenginesim.ClutchMode;
import com.torrabex.realenginesim.MainActivity;
import com.torrabex.stubs.StubGL;
import com.torrabex.vehicle.config.CarModel;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChickenRaceSceneTest {

	/** The activity receives a result code, as the screens send it. */
	public static void send(MainActivity activity, int code) throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		activity.createPendingResult(0, new Intent(), PendingIntent.FLAG_ONE_SHOT).send(code);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The renderer that the fragment handed to the GL view in its layout draws on the stand-in:
	 * the surface changes once, then the frames follow.
	 */
	public static void drawFrames(View view, int frames) {
		GLSurfaceView.Renderer renderer = rendererOf(view);
		GL10 gl = StubGL.create();
		renderer.onSurfaceChanged(gl, 1136, 640);
		for (int frame = 0; frame < frames; frame++) {
			renderer.onDrawFrame(gl);
		}
	}

	static GLSurfaceView.Renderer rendererOf(View view) {
		if (view instanceof GLSurfaceView) {
			return ReflectionHelpers.getField(view, "mRenderer");
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			GLSurfaceView.Renderer renderer = rendererOf(((ViewGroup) view).getChildAt(i));
			if (renderer != null) {
				return renderer;
			}
		}
		return null;
	}

	@Test
	public void theRaceDrawsFramesOnTheStandInWithItsCarLoaded() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		send(activity, 2);
		send(activity, 6);
		activity.settings = CarModel.CAR_MODEL_MINI;
		activity.gameState = ClutchMode.MANUAL_CLUTCH;
		send(activity, 13);
		ChickenRaceFragment race = (ChickenRaceFragment) activity.getSupportFragmentManager().findFragmentByTag("chickenracegame");

		drawFrames(race.getView(), 3);

		RaceScene scene = race.gameEngine.logic;
		assertTrue(scene.isReady());
		assertEquals(GameStatus.GAME_STATUS_NONE, race.gameEngine.getStatus());
		// The textures were decoded and handed to the GPU.
		assertTrue(scene.uiTexture.textureId > 0 && scene.getTileTexture(1).textureId > 0);
	}
}
