/*
 * Mutable three-coordinate float point; fields start at zero and are assigned directly.
 */
package com.torrabex.realenginesim.render;

public class Vertex3 {
    public float x;
    public float y;
    public float z;

}
