package com.torrabex.realenginesim.render2;

import com.torrabex.realenginesim.render.Vector2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The trace of the car's speed: a line through the points added at the current line, which
 * scroll left with the distance driven. Points that leave the screen on the left are dropped.
 */
public class TrailRenderer {
	/**
	 * At most 2048 points of two floats each; the buffer holds 2048 * 2 * 4 bytes.
	 */
	final int capacity = 2048;
	float[] points = new float[capacity * 2];
	int count;
	FloatBuffer buffer;

	public TrailRenderer() {
		// A direct buffer in native byte order, as the GL ES vertex array calls require.
		buffer = ByteBuffer.allocateDirect(capacity * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		count = 0;
	}

	public void scrollPoints(float dx) {
		int kept = 0;
		for (int i = 0; i < count; i++) {
			float x = points[i * 2] - dx;
			// Points left of x 0 are dropped; the order of the rest is kept.
			if (x >= 0) {
				points[kept * 2] = x;
				points[kept * 2 + 1] = points[i * 2 + 1];
				kept++;
			}
		}
		count = kept;
	}

	/**
	 * The point's values are copied. Until the last point has scrolled a pixel away, a new point
	 * only moves it to the new height, so a slow car does not pile points up.
	 */
	public void addPoint(Vector2 point) {
		// Only the last point's x is compared, so this relies on new points arriving at a growing
		// x.
		if (count > 0 && point.x - points[(count - 1) * 2] < 1) {
			points[(count - 1) * 2 + 1] = point.y;
			return;
		}
		if (count == capacity) {
			// When full, the oldest point is dropped by moving every pair one place down.
			System.arraycopy(points, 2, points, 0, (capacity - 1) * 2);
			count--;
		}
		points[count * 2] = point.x;
		points[count * 2 + 1] = point.y;
		count++;
	}

	/**
	 * Drawn untextured in yellow; texturing and the white colour are restored for the quads that
	 * follow.
	 */
	public void draw(GL10 gl) {
		// A line strip needs at least two points.
		if (count < 2) {
			return;
		}
		((Buffer) buffer).clear();
		buffer.put(points, 0, count * 2);
		((Buffer) buffer).flip();
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glColor4f(1.0f, 1.0f, 0.0f, 1.0f);
		gl.glLineWidth(3.0f);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, buffer);
		gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, count);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}
}
