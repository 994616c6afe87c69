package com.torrabex.realenginesim.render2;

import com.torrabex.realenginesim.SimUtils;
import com.torrabex.realenginesim.audio.RaceRecords;
import com.torrabex.realenginesim.audio.ScreenScale;
import com.torrabex.realenginesim.render.TextureBatch;

import javax.microedition.khronos.opengles.GL10;

/**
 * One point of a course's speed trace, read from a line of the course data. It sits offset
 * pixels ahead of the current line, at the height of its speed on the gauge, and scrolls left as
 * the car drives. It is judged once, when it reaches the line: a hit if the car's speed line
 * crosses its sprite then. A hit lights the sprite and a miss dims it; the course's points (not
 * the navigation points) count into the records' hits, chain and score.
 */
public class Marker {
	public TextureBatch orangeSprite, orangeA2Sprite, orangeA5Sprite;
	public TextureBatch blueSprite, blueA2Sprite, blueA5Sprite;
	public TextureBatch naviSprite, naviA2Sprite, naviA5Sprite;
	public TextureBatch navi03Sprite;
	public MarkerType type;
	public boolean visible;
	float offset;
	float speed;
	boolean passed;
	boolean hit;
	TextureBatch sprite;

	/**
	 * The speed in km/h to pass the line at, which sets the marker's height on the gauge.
	 */
	public void setSpeed(float kmh) {
		speed = kmh;
	}

	public void setOffset(float pixels) {
		offset = pixels;
	}

	/**
	 * A marker comes into view 600 pixels (300 m) before the line, as loadCourse sets it.
	 */
	public void scroll(float dx) {
		offset -= dx;
		// Nothing sets visible back to false, so a marker stays drawable after it leaves the
		// screen.
		if (offset < 600) {
			visible = true;
		}
	}

	/**
	 * True once, on the first call after the marker reached the line.
	 */
	public boolean checkHit(float carKmh) {
		if (passed || offset > 0) {
			return false;
		}
		// Read before passed is set, so the height is that of the sprite shown before the line
		// (navi03Sprite for NAVI03), which is the band a hit must fall in.
		float halfHeight = pickSprite().getTextureHeight() / 2.0f;
		passed = true;
		// A hit when the two gauge heights differ by at most half the sprite's height: with a 40
		// px sprite, the car must be within 20 px of the marker.
		hit = Math.abs(SimUtils.getGaugeY(carKmh) - SimUtils.getGaugeY(speed)) <= halfHeight;
		if (type == MarkerType.POINTBLUE || type == MarkerType.POINTORAGE) {
			RaceRecords records = RaceRecords.getInstance();
			if (hit) {
				records.sessionCount++;
				records.lapCount++;
				// Each hit adds 100, so distance stays sessionCount * 100, which GamesTest checks.
				records.addDistance(100);
			} else {
				// A miss only zeroes the chain; navigation points leave the records as they are.
				records.lapCount = 0;
			}
		}
		return true;
	}

	public void draw(GL10 gl) {
		if (!visible || sprite == null) {
			return;
		}
		float w = sprite.getTextureWidth();
		float h = sprite.getTextureHeight();
		// An offset of 0 puts the sprite's centre at the middle of the scaled design width, which
		// is where the line is.
		float x = ScreenScale.designWidth * ScreenScale.uiScale / 2 + offset - w / 2;
		sprite.addRect(gl, 0, 0, (int) w, (int) h, x, SimUtils.getGaugeY(speed) - h / 2, w, h);
		// Each marker flushes its own quad, so the batch holds nothing between markers.
		sprite.flushQuads(gl);
	}

	/**
	 * Sets the sprite that the next draw uses.
	 */
	public void initSprites(GL10 gl) {
		// The sprite is chosen only here, so a hit or miss shows only after this runs again.
		sprite = pickSprite();
	}

	/**
	 * The type's sprite: the 50% one before the line, the full one once hit, the 20% one once
	 * missed.
	 */
	TextureBatch pickSprite() {
		switch (type) {
		case POINTBLUE: return !passed ? blueA5Sprite : hit ? blueSprite : blueA2Sprite;
		case NAVI: return !passed ? naviA5Sprite : hit ? naviSprite : naviA2Sprite;
		case NAVI03: return navi03Sprite;
		default: return !passed ? orangeA5Sprite : hit ? orangeSprite : orangeA2Sprite;
		}
	}
}
