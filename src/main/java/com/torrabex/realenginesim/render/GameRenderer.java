package com.torrabex.realenginesim.render;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

import com.torrabex.realenginesim.ChickenRaceFragment;
import com.torrabex.realenginesim.audio.ScreenScale;

public  class GameRenderer implements GLSurfaceView.Renderer
{
	float cameraOffset;
	public static Context appContext;
    public ChickenRaceFragment game;
	/**
	 * Of these constants, only nearPlane, farPlane and unit are used in the shown code.
	 */
	final float yardToMetre = 0.9144f;
	final float inchToCm = 2.54f;
	final float nearPlane = 3.f;
	final float farPlane = 601f;
	final float halfUnit = 0.5f;
	final float unit = 1.f;
	final float tenUnits = 10.f;
	final float maxSpeed = 200.f;
	final float tenUnitsB = 10.f;
	final float twoUnits = 2.f;
	final float negUnit = -1.f;
	final float twoUnitsB = 2.f;
	final float tenthUnit = 0.1f;
	final float tenUnitsC = 10;
	final float maxDistance = 600;
	final float sevenUnits = 7;
	final float elevenUnits = 11;
	final float maxTime = 2000;
	final float twentyUnits = 20;
	final float twoUnitsC = 2;
    public GameHost host = null;
    public boolean renderEnabled = true;
    public boolean ready = false;
	public boolean paused = false;
	public GameRenderer(ChickenRaceFragment game){
		this.game = game;
	}
	
	private void setupProjection(GL10 gl, int Width, int Height){
		GL11ExtensionPack gl_ext = (GL11ExtensionPack)gl;
		gl.glViewport(0, 0, Width, Height);
		// Enable depth testing. Used for 3d view
	    gl.glEnable(GL10.GL_DEPTH_TEST);
	    // The frustum's horizontal extent follows the aspect ratio. For example, 1920 by 1080
	    // gives about ±1.78 with a vertical extent of ±1.
	    float ratio = (float) Width / Height;
	    // Go to projection matrix.
	    gl.glMatrixMode(GL10.GL_PROJECTION);
	    // Set frustum. This matrix describes the view of our screen.
	    gl.glFrustumf(-ratio, ratio, -unit, unit, nearPlane, farPlane);
	    // Next, perform transformations to the scene.
	    gl.glMatrixMode(GL10.GL_MODELVIEW);
		// This translate goes into the modelview matrix, and applyCamera later resets that matrix
		// with an identity load.
		gl.glTranslatef(0, 0.f, -7.f);
	    // Set the background color
	   gl.glClearColor(0.3f,.0f,.0f,unit);
	}

	void setCameraOffset(float offset)
	{
		cameraOffset = offset;
	}
	
	public void applyCamera(GL10 gl)
	{

	    gl.glMatrixMode(GL10.GL_PROJECTION);
	    // Load identity matrix.
	    gl.glLoadIdentity();
		// Set the drawing color.
		 gl.glColor4f(unit,unit,unit,unit);
	    // The view is asymmetric vertically, spanning from -3.73 to 0.77 at the near plane.
	    // cameraOffset shifts the window, so a larger offset looks further down.
	    gl.glFrustumf( -nearPlane, nearPlane,
	    		     -3.73f - cameraOffset,
	    		     0.77f - cameraOffset,
	    		     nearPlane, farPlane);


	    // This translate is applied to the projection matrix, so it shifts the whole view rather
	    // than single objects.
	    gl.glTranslatef(0, -1.2f, 0);
	    gl.glMatrixMode(GL10.GL_MODELVIEW);
	    gl.glLoadIdentity();
	    gl.glEnable(GL10.GL_DEPTH_TEST);
	    gl.glEnable(GL10.GL_TEXTURE_2D);

	}


	

	
	public void setupOverlay(GL10 gl) {
	    // Disable depth testing. 2d has no need for this
	    gl.glDisable(GL10.GL_DEPTH_TEST);
	    // Goto projection matrix
	    gl.glMatrixMode(GL10.GL_PROJECTION);
	    // Reset to the base matrix. Just like going to the origin in ortho mode
	    gl.glLoadIdentity();
	    // Find the proper aspect ratio
	    float ratio = ScreenScale.designWidth / ScreenScale.designHeight;

		// The overlay spans the scene's viewport in pixels, y down, as the HUD, the controls and
		// the touches use it.
		Display display = ((WindowManager)(appContext.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
		Point p = new Point();
		display.getSize(p);

		String x = "Width = "+p.x;
		String y = "Height = "+p.y;
	    float scale = (float)p.x/p.y;
	    // Set the ortho matrix
	    gl.glOrthof(0.f, ScreenScale.designWidth * ScreenScale.uiScale, ScreenScale.designHeight * ScreenScale.uiScale, 0.f, 0.f, 1.f);
	    // Switch to model matrix
	    gl.glMatrixMode(GL10.GL_MODELVIEW);
	    // Load the base matrix
	    gl.glLoadIdentity();
	    // Enable blending
	    gl.glEnable(GL10.GL_BLEND);
	    // Blend function defines how pixels stack on top of each other
	    gl.glBlendFunc(GL10.GL_ONE, 	GL10.GL_ONE_MINUS_SRC_ALPHA);
	    // Enable texturing
	     gl.glEnable(GL10.GL_TEXTURE_2D);
	}
	public void clearScreen(GL10 gl)
	{
			 gl.glClear(GL10.GL_COLOR_BUFFER_BIT // Color buffer
					| GL10.GL_DEPTH_BUFFER_BIT); // Depth buffer
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GameStatus status = host.getStatus();
			// The NONE phase only draws; every other phase also advances the clock and the logic
			// first.
			switch(status){
			case GAME_STATUS_NONE:
                host.drawAll(gl);
				 break;
			case GAME_STATUS_WAIT:
			case GAME_STATUS_PLAY:
			case GAME_STATUS_END_PROT:
			case GAME_STATUS_END:
            host.update();
            host.renderIfReady(gl);
			break;
			}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.i("Res", "RendererChickenRace onSurfaceChanged");
        ScreenScale.setScreenSize(width, height);
        // The host is created only on the first surface change, so later size changes update
        // ScreenScale but not the projection.
        if(host == null)
        {
            host = new GameHost(gl);
			host.game = game;
			host.renderer = this;
			game.gameEngine =  host;
			this.setupProjection(gl, width, height);
        }

	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}
	
}
