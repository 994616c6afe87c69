/*
 * A small marker box that each update moves toward the camera by the scene's speed and deactivates
 * once its z passes limitZ. drawSlot takes the texture column at u 330 in mph and u 421 otherwise.
 * Slot 0 uses the row at v 479, and each higher slot sits 34 pixels lower.
 */
package com.torrabex.realenginesim.render;

import javax.microedition.khronos.opengles.GL10;

public class Meter {
	Vertex3 position;
	float width, depth;
	float halfWidth, halfDepth;
	TextureBatch drawer;
	static RaceScene director;
	boolean active;
	static float spawnOffset;
	float limitZ;
	boolean visible;
	PlaneType planeType;
	float scale;

	public Meter() {
		position = new Vertex3();
		position.x = 0;
		position.y = 0;
		// The static director has to be set through setDirector before any Meter is built. Each
		// default Meter spawns 2 units behind the previous one.
		position.z = nextSpawnZ();
		active = true;
		setSize(2.84f, 1.f, 1.f);
		visible = true;
	}

	public Meter(float w, float h, float d) {
		position = new Vertex3();
		position.x = 0;
		position.y = d;
		position.z = -3.f + director.getDistance();
		active = true;
		// The h argument becomes the depth and 0 goes in as the height, so limitZ is -3 + h.
		setSize(w, 0, h);
		visible = false;
	}

	private void setSize(float w, float h, float d) {
		width = w;
		halfWidth = width / 2;
		depth = d;
		halfDepth = depth / 2;
		limitZ = -3.f + d;
	}

	public static void setDirector(RaceScene director) {
		Meter.director = director;
	}

	private float nextSpawnZ() {
		float pos = -3.f - spawnOffset + director.getDistance();
		spawnOffset += 2.f;
		return pos;
	}

	public void update() {
		if (active) {
			position.z += director.getSpeed();
			if (position.z > limitZ) {
				active = false;
			}
		}
	}

	public void setDrawer(TextureBatch textureBatch) {
		drawer = textureBatch;
	}

	public void activate(Vertex3 pos, PlaneType plane, float s) {
		position.x = pos.x;
		position.y = pos.y;
		position.z = pos.z;
		scale = s;
		active = true;
		planeType = plane;
		visible = true;
	}

	public void drawSlot(GL10 gl, int slot) {
		if(active && visible)
		drawer.addBox(
				gl,
				position, 0,
				depth, width, (director.usesMph() ? 0 : 91) + 330,
				6 * 34 + 275 - slot * 34, 91, 34, PlaneType.TYPE_YZ, 90);
	}
}
