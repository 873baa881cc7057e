package com.dorbenia.WiFiScope.Measure;

/**
 * A point of a measuring shape, in picture pixels.
 */
public class Point {
	/**
	 * A touch this close to a point, in picture pixels, picks that point.
	 */
	public static final float SELECT_RANGE = 40.0f;

	public float x;
	public float y;

	public Point(float fX, float fY)
	{
		x = fX;
		y = fY;
	}
	public Point(Point point)
	{
		x = point.x;
		y = point.y;
	}
	public void Set(float fX, float fY)
	{
		x = fX;
		y = fY;
	}
	public float Distance(Point point)
	{
		return Distance(point.x, point.y);
	}
	public float Distance(float fX, float fY)
	{
		return (float)Math.hypot(fX-x, fY-y);
	}
	public boolean IsSelect(Point point)
	{
		return Distance(point) <= SELECT_RANGE;
	}
}
