/*
 * Flat XZ-plane strips that each update moves toward the camera by the scene's speed. A shared
 * static offset spaces default-built strips 2 units apart. A strip that passes limitZ respawns
 * behind the last one, until the offset reaches 400 or the strip is invisible, and then goes
 * inactive. draw switches to tile texture 1 near 380 units and counts those draws.
 */
package com.torrabex.realenginesim.render;

import javax.microedition.khronos.opengles.GL10;

public class Vehicle {
	Vertex3 position;
	float width, depth;
	float halfWidth, halfDepth;
	TextureBatch drawer;
	static RaceScene director;
	boolean active;
	static float spawnOffset;
	float limitZ;
	boolean visible;
	static int passedCount = 0;

	public Vehicle() {
		position = new Vertex3();
		position.x = 0;
		position.y = 0;
		position.z = nextSpawnZ();
		active = true;
		setSize(10, 0, 2);
		visible = true;
	}

	public Vehicle(float w, float h, float d) {
		position = new Vertex3();
		position.x = 0;
		position.y = d;
		position.z = -3.f + director.getDistance();
		active = true;
		setSize(w, 0, h);
		setDrawer(director.getTileTexture(0));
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
		Vehicle.director = director;
	}

	public static void resetSpawnOffset() {
		spawnOffset = 0;
	}

	private float nextSpawnZ() {
		// Each call returns a position 2 units behind the previous spawn, so with getDistance at 0
		// the results are -3, -5, -7 and so on.
		float pos = -3.f - spawnOffset + director.getDistance();
		spawnOffset += 2.f;
		return pos;
	}

	public void update() {
		if (active) {
			position.z += director.getSpeed();
			if (position.z > limitZ) {
				// A strip from the sized constructor starts invisible, so its first pass retires
				// it instead of recycling it.
				if (spawnOffset >= 400.f || !visible)
					active = false;
				else
					position.z = nextSpawnZ();
			}
		}
	}

	public void setDrawer(TextureBatch textureBatch) {
		drawer = textureBatch;
	}

	public void draw(GL10 gl) {
		if (active && visible) {
			// For example, z = -10 with distance 375 gives |-8| + 375 = 383, which selects tile
			// texture 1.
			float r = position.z + 3 - 1;
			if (Math.abs(r) + director.getDistance() >= 380.f) {
				setDrawer(director.getTileTexture(1));
				// This counts every frame such a strip is drawn, not each strip once.
				passedCount += 1;
			} else
				setDrawer(director.getTileTexture(0));
			drawer.addBox(gl, position, halfWidth, 0, depth, 0, 0,
					drawer.getTextureWidth(),
					drawer.getTextureHeight(), PlaneType.TYPE_XZ, 0);
		}
	}
}
