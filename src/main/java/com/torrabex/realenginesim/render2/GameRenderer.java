/*
 * OpenGL ES 1.x renderer that builds the game scene once the surface has a size and then drives it
 * every frame. On the first onSurfaceChanged it creates a GameScene, links it both ways with the
 * fragment and this renderer, and applies a perspective projection. onDrawFrame then switches on
 * the scene's status: it calls initGl while the status is NONE, and calls update then drawFrame
 * for the wait, play and end states. onDrawFrame reads scene without a null check, so it relies on
 * GLSurfaceView calling onSurfaceChanged first.
 */
package com.torrabex.realenginesim.render2;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.torrabex.realenginesim.TimeTrialFragment;
import com.torrabex.realenginesim.audio.ScreenScale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class GameRenderer implements GLSurfaceView.Renderer {
	public static Context appContext;
	
    final float metersPerYard = 0.9144f;
    final float centimetersPerInch = 2.54f;
    final float nearClip = 3.0f;
    /**
     * Far plane distance: 5 * 120 + 1 = 601.
     */
    final float farClip = 5.0f * 120.0f + 1.0f;
    final float halfUnit = 0.5f;
    final float unitOne = 1.0f;
    final float tenUnits = 10.0f;
    final float twoHundred = 200.0f;
    final float tenUnitsAlt = 10.0f;
    final float twoUnits = 2.0f;
    final float negativeOne = -1.0f;
	final float twoUnitsAlt = 2.0f;
	final float tenth = 0.1f;
	final float tenUnitsMax = 10.0f;
	final float sixHundred = 600.0f;
	final float cameraDistance = 7.0f;
	final float elevenUnits = 11.0f;
	final float twoThousand = 2000.0f;
	final float twentyUnits = 20.0f;
	final float twoUnitsMin = 2.0f;
	
	
	public TimeTrialFragment game;
	public boolean initializing = false;
	public GameScene scene;
    public boolean running;
    public boolean paused;
    public boolean dirty;
    
	public GameRenderer(TimeTrialFragment game) {
    	super();
    	this.running = true;
    	this.paused = false;
    	this.dirty = false;
    	this.game = game;
    	this.scene = null;
    }

	private void setupPerspective(GL10 gl, int width, int height){
		GL11ExtensionPack extensionPack = (GL11ExtensionPack) gl;
		gl.glViewport(0, 0, width, height);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		
		// For a 1136x640 surface the ratio is 1.775, so the frustum spans x -1.775..1.775 and y
		// -1..1 at the near plane, with depth 3..601.
		float ratio = (float) width / height;
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glFrustumf(-ratio, ratio, -1.0f, 1.0f, this.nearClip, this.farClip);
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		// Moves the view back 7 units, so geometry near the origin lies inside the 3..601 depth
		// range.
		gl.glTranslatef(0.0f, 0.0f, -this.cameraDistance);

		gl.glClearColor(0.3f,0,0,1);
	}
	
	// Orthographic projection over a fixed 1136x640 virtual screen, origin at top left
	public void setup2D(GL10 gl) {
		// With depth testing off, 2D items cover each other in the order they are drawn.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Bottom 640 and top 0 make y grow downward.
		gl.glOrthof(
			0.0f,
			1136.0f,
			640.0f,
			0.0f,
			0.0f,
			1.0f
		);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glEnable(GL10.GL_BLEND);
		// ONE / ONE_MINUS_SRC_ALPHA blending expects textures with premultiplied alpha.
		gl.glBlendFunc (GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}
	
	public void clearScreen(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
	}

	@Override
	public void onDrawFrame(GL10 gl) {
        // Any status without a case draws nothing for that frame.
        switch (scene.getStatus()) {
        case GAME_STATUS_NONE:
        	scene.initGl(gl);
        	break;
        case GAME_STATUS_WAIT:
        case GAME_STATUS_PLAY:
        case GAME_STATUS_END_PROT:
        case GAME_STATUS_END: {
        	scene.update();
        	scene.drawFrame(gl);
        	break;
        }
        default:
        }
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		initializing = false;
		// The screen size is passed on at every surface change, but the scene and its projection
		// are set up only once.
		ScreenScale.setScreenSize(width, height);
		
		if (scene == null) {
			scene = new GameScene(gl);
			scene.game = game;
			scene.renderer = this;
			game.raceEngine = scene;
			setupPerspective(gl, width,height);
		}
		initializing = false;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig arg1) {
	}

}
