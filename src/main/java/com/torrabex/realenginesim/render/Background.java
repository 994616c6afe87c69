/*
 * Draws one large textured box behind the race at a fixed position, through a TextureBatch shared
 * by every instance. The static setDrawer must run before any draw, because draw uses that shared
 * batch and has no other way to get one.
 */
package com.torrabex.realenginesim.render;

import javax.microedition.khronos.opengles.GL10;

public class Background {
    Vertex3 position;
    float offsetX, offsetY;
    RaceScene scene;
    static TextureBatch drawer;
    float width, height, depth;
    float halfWidth, halfHeight, halfDepth;
    float frontZ;
    boolean initialized;
    Boolean visible;

    public Background(RaceScene director)
    {
        position = new Vertex3();
        scene = director;
        position.x = 0;
        position.y = -250;
        position.z = -602;
        visible = true;
        offsetX = 0;
        offsetY = 0;
        // The second argument is the depth and the third the height, so this gives depth 1500,
        // height 0 and frontZ -3.
        setSize(2500, 1500, 0);
        initialized = true;
    }
    public static void setDrawer(TextureBatch drawer)
    {
        Background.drawer = drawer;
    }
    void setSize(float w, float d, float h)
    {
        width = w;
        halfWidth = width / 2;
        depth = d;
        halfDepth = depth / 2;
        height = h;
        halfHeight = height / 2;
        frontZ = -3.f + h;
    }

    public void draw(GL10 gl)
    {
        if(visible) {
            drawer.addBox(gl, position, -width, depth, height, 0, 0, 128, 512, PlaneType.TYPE_XY, 0);
        }
    }
}
