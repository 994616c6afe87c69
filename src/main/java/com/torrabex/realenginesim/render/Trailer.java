/*
 * A large box that stays inactive until activate places it. After that, each update moves it
 * toward the camera by the scene's speed, and it draws the 128 by 176 region at u 128 of tile
 * texture 1.
 */
package com.torrabex.realenginesim.render;

import javax.microedition.khronos.opengles.GL10;

public class Trailer {
	public Vertex3 position;
	float width, depth;
	float halfWidth, halfDepth;
	TextureBatch drawer;
	static RaceScene director;
	boolean active;
	static float spawnOffset;
	float limitZ;
	boolean visible;
	PlaneType planeType;
	float rotation;

	public Trailer() {
		position = new Vertex3();
		position.x = 0;
		position.y = 0;
		position.z = nextSpawnZ();
		active = false;
		setSize(400, 400, 1200);
		// The director has to be set before construction, because the drawer comes from its tile
		// texture 1 and nextSpawnZ reads its distance.
		setDrawer(director.getTileTexture(1));
		visible = true;
	}

	private void setSize(float w, float h, float d) {
		width = w;
		halfWidth = width / 2;
		depth = d;
		halfDepth = depth / 2;
		limitZ = -3.f + d;
	}

	public static void setDirector(RaceScene director) {
		Trailer.director = director;
	}

	public static void resetSpawnOffset() {
		spawnOffset = 0;
	}

	private float nextSpawnZ() {
		float pos = -3.f - spawnOffset + director.getDistance();
		spawnOffset += 2.f;
		return pos;
	}

	public void update() {
		if (active) {
			position.z += director.getSpeed();
		}
	}

	public void setDrawer(TextureBatch textureBatch) {
		drawer = textureBatch;
	}

	public void activate(Vertex3 pos, PlaneType plane, float r) {
		position.x = pos.x;
		position.y = pos.y;
		position.z = pos.z;
		active = true;
		planeType = plane;
		rotation = r;
		visible = true;
	}

	public void draw(GL10 gl) {
		if (active) {
			drawer.addBox(gl, position, width, width, depth, 128, 0, 128, 176,
					planeType, rotation);
		}
	}
}
