/*
 * A plain 2D float pair; sameAs compares both components exactly.
 */
package com.torrabex.realenginesim.render;

public class Vector2
{
  public float x, y;

  public static boolean sameAs(Vector2 v1, Vector2 v2)
  {
		return v1.x == v2.x && v1.y == v2.y;
  }

};
