/*
 * A large box that stays inactive until activate gives it a position, plane and rotation. After
 * that, each update moves it toward the camera by the scene's speed, and it draws three texture
 * widths of its batch. The static director has to be set before construction, because the
 * constructor reads its distance for the spawn z.
 */
package com.torrabex.realenginesim.render;

import javax.microedition.khronos.opengles.GL10;

public class Tractor {
	public Vertex3 position;
	float width, depth;
	float halfWidth, halfDepth;
	TextureBatch drawer;
	static RaceScene director;
	public boolean active;
	static float spawnOffset;
	float limitZ;
	boolean visible;
	PlaneType planeType;
	float rotation;

	public Tractor() {
		position = new Vertex3();
		position.x = 0;
		position.y = 0;
		position.z = nextSpawnZ();
		active = false;
		// Width 400 and depth 1200. The drawn box uses the width for both of its first two sizes.
		setSize(400, 400, 1200);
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
		Tractor.director = director;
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
			drawer.addBox(gl, position, width, width, depth, 0, 0,
					drawer.getTextureWidth() * 3, drawer.getTextureHeight(),
					planeType, rotation);

		}
	}
}
