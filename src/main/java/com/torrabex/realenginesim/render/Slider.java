/*
 * A vertical slider knob dragged between maxKnob (rest, 0 percent) and minKnob, which sits 166 ×
 * offsetX above it (100 percent). startDrag records the pointer and the grab offset, and dragTo
 * clamps the knob to that range. When the knob is not dragged and is movable, updatePercent
 * springs it a tenth of the travel back toward rest before turning its y into a percent.
 */
package com.torrabex.realenginesim.render;

import javax.microedition.khronos.opengles.GL10;

import com.torrabex.realenginesim.audio.ScreenScale;

public class Slider {
	Vertex3 knob, minKnob, maxKnob;
	float currentX, currentY;
	int texU, texV, texWidth, texHeight;
	float width, height;
	float trackLength;
	boolean movable;
	boolean enabled;
	int percent;
	boolean dragging;
	boolean touched;
	Vector2 dragOffset = new Vector2();
	int pointerId = -1;

	public Slider(float x, float y, float angle, float trackH, boolean move) {
		knob = VectorFactory.createVector3(x, y, angle);
		minKnob = VectorFactory.createVector3(x,
				y - 166 * ScreenScale.offsetX, angle);
		maxKnob = VectorFactory.createVector3(x, y, angle);
		trackLength = trackH;
		percent = 0;
		dragging = false;
		touched = false;
		movable = move;
		enabled = true;
		texU = 202;
		texV = 324;
		texWidth = 94;
		texHeight = 114;
		width = texWidth * ScreenScale.offsetX;
		height = texHeight;
	}

	public int updatePercent() {
		if (!dragging && movable) {
			// spring the knob back towards its rest position
			float v = (maxKnob.y - minKnob.y) / 10;
			knob.y += v;
			if (knob.y > maxKnob.y) {
				knob.y = maxKnob.y;
			}
		}
		// With offsetX 1, minKnob.y is y - 166, so a knob 83 above rest gives 100 × 83 / 166 = 50.
		percent = (int) (100 * (maxKnob.y - knob.y) / (maxKnob.y - minKnob.y));
		return percent;
	}

	public int setPercent(int percent) {
		float deltaY = (minKnob.y - maxKnob.y);
		// The result comes back through updatePercent, so a movable knob that is not being dragged
		// already takes one spring step back.
		knob.y = maxKnob.y + deltaY * (float) (percent / 100.f);
		return updatePercent();
	}

	public void dragTo(float newX, float newY) {
		knob.y = newY - dragOffset.y;
		if (minKnob.y > knob.y)
			knob.y = minKnob.y;
		if (maxKnob.y < knob.y)
			knob.y = maxKnob.y;
	}

	public void startDrag(float x, int pointerID) {
		dragging = true;
		touched = true;
		// The offset is taken against knob.y, so the caller passes the touch's vertical coordinate
		// here. dragTo subtracts the same offset, which keeps the knob at its grab point.
		dragOffset.y = x - knob.y;
		this.pointerId = pointerID;
	}

	public void draw(GL10 gl, TextureBatch textureBatch) {
		currentX = knob.x;
		currentY = knob.y;
		textureBatch.addRect(gl, texU, texV, texWidth,
				texHeight, currentX, currentY, width,
				height);
	}

	public void setEnabled(boolean isEnabled) {
		enabled = isEnabled;
	}

	public boolean isHit(float x, float y) {
		if (enabled && x >= knob.x && x <= knob.x + width && y >= knob.y
				&& y <= knob.y + height) {
			return true;
		}

		return false;
	}

	public int getPointerId() {
		return pointerId;
	}

	public boolean isTouched() {
		return touched;
	}

	public boolean isDragging() {
		return dragging;
	}

	public void clearTouch() {
		pointerId = -1;
		touched = false;
		dragging = false;
	}

	public void reset() {
		knob.y = maxKnob.y;
		clearTouch();
	}
};
