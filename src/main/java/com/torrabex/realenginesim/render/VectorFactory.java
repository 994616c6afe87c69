/*
 * Static helpers that build a Vector2 or Vertex3 and fill in the given components in order.
 */
package com.torrabex.realenginesim.render;

public class VectorFactory {
    public static Vector2 createVector2(float x, float y)
    {
		Vector2 v = new Vector2();
		v.x = x;
		v.y = y;
		return v;
	}
    public static Vertex3 createVector3(float x, float y, float z)
    {
		Vertex3 v = new Vertex3();
		v.x = x;
		v.y = y;
		v.z = z;
		return v;
	}
}
