/*
 * Holds a measurement shape's points, colours, text style and Paint, and gives subclasses a Draw
 * that only refreshes the unit multiplier fUnit before they render. The static fScale and the
 * per-shape unit index combine into fUnit, which subclasses apply to distance labels and, squared,
 * to area labels. Points are added, moved, removed and hit-tested by list index.
 */
package com.dorbenia.WiFiScope.Measure;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.dorbenia.WiFiScope.R;

import java.util.ArrayList;

/**
 * ShapeCircles, ShapeEllipses and ShapeLines draw nothing until arrayPoint holds two points and
 * iState is not STATE_UNDO.
 */
public class Shape {

	public static final int STATE_NONE = -1;
	public static final int STATE_CREATING = 0;
	public static final int STATE_DONE = 1;
	public static final int STATE_RESELECTED = 2;
	public static final int STATE_CHANGED = 3;
	public static final int STATE_UNDO = 4;

	public static final int SHAPE_TYPE_NONE = -1;
	public static final int SHAPE_TYPE_MEASURE    = 0;
	public static final int SHAPE_TYPE_LINES      = 1;
	public static final int SHAPE_TYPE_CIRCLES    = 2;
	public static final int SHAPE_TYPE_RECTANGLES = 3;
	public static final int SHAPE_TYPE_TRIANGLES  = 4;
	public static final int SHAPE_TYPE_ELLIPSES   = 5;
	public static final int SHAPE_TYPE_POLYGONS   = 6;
	public static final int SHAPE_TYPE_TEXTS      = 7;

	public static final int SHAPE_SUBTYPE_NONE		= 0;

	public static final int SHAPE_SUBTYPE_LINE      = 10;
	public static final int SHAPE_SUBTYPE_LINE90 	= SHAPE_SUBTYPE_LINE+1;
	public static final int SHAPE_SUBTYPE_LINE45	= SHAPE_SUBTYPE_LINE+2;

	public static final int SHAPE_SUBTYPE_CIRCLER	= 21;
	public static final int SHAPE_SUBTYPE_CIRCLED	= SHAPE_SUBTYPE_CIRCLER+1;

	public static final int SHAPE_SUBTYPE_TRIANGLE	= 41;
	public static final int SHAPE_SUBTYPE_ANGLE		= SHAPE_SUBTYPE_TRIANGLE+1;

	public static final int SHAPE_SUBTYPE_POLYGON		= 60;
	public static final int SHAPE_SUBTYPE_POLYGONLINE	= SHAPE_SUBTYPE_POLYGON+1;
	public static final int SHAPE_SUBTYPE_POLYGONMARK	= SHAPE_SUBTYPE_POLYGON+2;

	/**
	 * Shared by all shapes and read as micrometres per drawing unit, since Draw multiplies it by a
	 * micrometre conversion; zero or below sets fUnit to 1, and the subclasses then skip their
	 * labels.
	 */
	public static float fScale = 1.0f;

	/**
	 * The constructor copies the old total into iCurrentShapes and then increments it, so the
	 * first shape sees 0.
	 */
	public static int iTotalShapes = 0;
	public static int iCurrentShapes = -1;

	// Conversion factors from um to um, mm, mil and inch
	public final float[] fUnitConvertUmTo = {
			1, 0.001f, (float)(1./25.4), (float)(1e-4/2.54)
	};	

	public int iState = STATE_NONE;
	public 	int iType = SHAPE_TYPE_NONE;
	public 	int iSubType = SHAPE_SUBTYPE_NONE;
	public 	String sText = "";
	public   int iColorLine = 0xffff0000;
	public   int iLineSize = 5;
	public   int iColorText = 0xff0000ff;
	public   int iTextSize = 5;
	public 	Typeface typefaceTextStyle = null;

	Paint paint = new Paint();

	public ArrayList<Point> arrayPoint = new ArrayList<Point>();

	public int iSelectedPoint = -1;
	/**
	 * Index into fUnitConvertUmTo, set by SetUnitType: 0 um, 1 mm, 2 mil, 3 inch.
	 */
	public int iUnitselected = 1;
	public 	float fUnit = 1;
	public 	String sDistanceUnit = "";
	public 	String sAreaUnit = "";

	public Shape(int SubType, int colorLine, int lineSize, int colorText, int textSize, int textStyle)
	{
		iState = STATE_CREATING;
		iType = SHAPE_TYPE_LINES;
		iSubType = SubType;
		iColorLine = colorLine;
		iLineSize = lineSize;
		iColorText = colorText;
		iTextSize = textSize;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(iLineSize);
		paint.setColor(iColorLine);
		paint.setAntiAlias(false);

		paint.setTextSize(iTextSize);
		SetTextStyle(textStyle);

		iCurrentShapes = iTotalShapes;
		iTotalShapes ++;
	}
	/**
	 * Any id other than the three explicit cases falls to the default and selects millimetres.
	 */
	public void SetUnitType(int iUnitType)
	{
		switch( iUnitType )
		{
		case R.id.RadioButtonUnitUM:
			sDistanceUnit = " um";
			sAreaUnit = " square" + " um";
			iUnitselected = 0;
			break;
		default:
			sDistanceUnit = " mm";
			sAreaUnit = " square" + " mm";
			iUnitselected = 1;
			break;
		case R.id.RadioButtonUnitMil:
			sDistanceUnit = " mil";
			sAreaUnit = " square" + " mil";
			iUnitselected = 2;
			break;
		case R.id.RadioButtonUnitInch:
			sDistanceUnit = " inch";
			sAreaUnit = " square" + " inch";
			iUnitselected = 3;
			break;
		}		
	}
	/**
	 * Bold and italic are faked on the Paint with fake bold and a negative skew; any other style,
	 * NORMAL included, clears both.
	 */
	public void SetTextStyle(int textStyle)
	{
		boolean bBoldText = false;
		float fSkew = 0;

		switch( textStyle )
		{
		case Typeface.BOLD:
			bBoldText = true;
			break;
		case Typeface.ITALIC:
			fSkew = -0.5f;
			break;
		case Typeface.BOLD_ITALIC:
			bBoldText = true;
			fSkew = -0.5f;
			break;
		}
		paint.setFakeBoldText(bBoldText);
		paint.setTextSkewX(fSkew);
	}
	/**
	 * Example: fScale 2 with millimetres gives fUnit 2 × 0.001 = 0.002, so a 500-unit line is
	 * labelled 1.0 mm.
	 */
	public void Draw(Canvas canvas)
	{
		if( iUnitselected >= 0 && fScale > 0 )
			fUnit = fScale * fUnitConvertUmTo[iUnitselected];
		else
			fUnit = 1;
	}

	/**
	 * The new point becomes iSelectedPoint, the last index.
	 */
	public void AddPoint(Point point)
	{
		arrayPoint.add(point);
		iSelectedPoint = arrayPoint.size()-1;
	}
	public void DelPoint(Point point)
	{
		arrayPoint.remove(point);
	}
	public void DelPoint(int i)
	{
		arrayPoint.remove(i);
	}
	/**
	 * Throws IndexOutOfBoundsException on an empty list.
	 */
	public void DelPoint()
	{
		arrayPoint.remove(arrayPoint.size()-1);
	}
	/**
	 * Changes the stored Point in place; an out-of-range iId throws.
	 */
	public void SetPoint(int iId, float fX, float fY)
	{
		Point point = arrayPoint.get(iId);
		point.Set(fX, fY);
	}
	/**
	 * Returns the first matching index, so where points overlap the earlier one wins; -1 means no
	 * hit.
	 */
	public int SelectTest(Point target) {
		int iPoint = arrayPoint.size();
		for(int i=0;i<iPoint;i++)
		{
			Point pointtest = arrayPoint.get(i);
			if( pointtest.IsSelect(target) )
			{
				return i;
			}
		}
		return -1;
	}
}
