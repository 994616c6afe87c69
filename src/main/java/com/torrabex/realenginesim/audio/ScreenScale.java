/*
 * Global scale factors that map a 1136×640 design layout onto the real screen. setScreenSize
 * stores the pixel size and derives per-axis scales and a horizontal offset; until it is called,
 * offsetX is 1.
 */
package com.torrabex.realenginesim.audio;

public class ScreenScale {
    public static float designAspect;
    public static float designHeight;
    public static float designWidth;
    public static float offsetX;
    public static int screenHeight;
    public static int screenWidth;
    public static float scaleX;
    public static float scaleY;
    public static float uiScale;

    static {
        uiScale = 1.0f;
        designWidth = 1136.0f;
        designHeight = 640.0f;
        designAspect = designWidth / designHeight;
        offsetX = 1.0f;
    }

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        scaleX = ((float) screenWidth) / designWidth;
        scaleY = ((float) screenHeight) / designHeight;
        // For 2272×1080, scaleX is 2.0, scaleY is 1.6875, and offsetX is 1 − 0.3125/2 = 0.84375.
        offsetX = 1.0f + ((scaleY - scaleX) / 2.0f);
    }
}
