/*
 * A rectangular on-screen button whose texture region comes from its image type and, for normal
 * buttons, its gear. A touch handler calls setPointerId to mark it pressed and release or reset to
 * clear it. Each draw reads the pressed flag to choose between the pressed and unpressed images.
 */
package com.torrabex.realenginesim.render;

import javax.microedition.khronos.opengles.GL10;

import com.torrabex.realenginesim.audio.ScreenScale;

public class Button {
	float hitWidth, hitHeight;
	Vertex3 position;
	int screenX, screenY;
	int pointerId;
	int drawX, drawY;
	int imageWidth, imageHeight;
	boolean pressed;
	float pressTime;
	float scale;
	ButtonImageType type;
	Gear gear;
	
	public Button(float x, float y, float angle, float radius, ButtonImageType imageType)
	{
		// The angle argument is stored in z. The x and y values are the minimum corner that both
		// hitTest and draw use.
		position = VectorFactory.createVector3(x, y, angle);
		pressTime = 0;
		pressed = false;
		pointerId = -1;
		scale = radius;
		type = imageType;
		updateLayout();
	}
	void updateLayout()
	{
	    switch(type)
		{
		case BTN_IMAGE_TYPE_NORMAL:
			imageWidth = 100;
			imageHeight = 102;
			// ShiftUp takes the row at v 324. Any other gear, null included, takes the next row
			// down at 324 + 102 = 426.
			drawY = 324 + imageHeight * (gear == Gear.ShiftUp?0:1);
			break;
		case BTN_IMAGE_TYPE_MENU:
			imageWidth = 166;
			imageHeight = 52;
			drawX = 298;
			break;
		}
		// Only the width is scaled by ScreenScale.offsetX; the height stays in image units.
		hitWidth = imageWidth * ScreenScale.offsetX;
		hitHeight = imageHeight;
	}
    public void setPointerId(int id) {
        this.pointerId = id;
        pressed = true;
	}

    public void setGear(Gear gear) {
        this.gear = gear;
        updateLayout();
    }

    public void draw(GL10 gl, TextureBatch textureBatch)
    {
	    screenX = (int)position.x;
        screenY = (int)position.y;
	    	
        updateDrawPosition();
        textureBatch.addRect(gl, drawX, drawY, imageWidth, imageHeight, screenX, screenY, hitWidth, hitHeight);
	}
    public boolean hitTest(float x, float y){
    	if(x >= position.x && x <= position.x + hitWidth &&
    			y >= position.y && y <= position.y + hitHeight)
    		return true;
    	return false;
    }
    void updateDrawPosition()
    {
    	switch(type)
    	{
     		case BTN_IMAGE_TYPE_NORMAL:
     			// A pressed normal button uses the image one width to the right, so its pressed
     			// frame starts at u 100.
     			drawX = (pressed?1:0) * imageWidth;
     			break;
     		case BTN_IMAGE_TYPE_MENU:
     			drawY = 322 + (pressed?1:0) * imageHeight;
     			break;
    		
    	}
    }
    public void release()
    {
        reset();
    }

    public int getPointerId() {
        return pointerId;
    }

    public boolean isPressed() {
    	return pressed;
    }
    public void reset()
    {
    	pointerId = -1;
    	pressed = false;
    }
}
