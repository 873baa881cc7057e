/*
 * Draws an axis-aligned rectangle whose opposite corners are the first two stored points and
 * records the corner-to-corner distance and the pixel area. When fScale is positive it also writes
 * the area, scaled by fUnit squared, below the centre.
 */
package com.dorbenia.WiFiScope.Measure;

import android.graphics.Canvas;
import android.graphics.Rect;

public class ShapeRectangles extends Shape {

	public float	fDistance;
	public float	fArea;

	public ShapeRectangles( int SubType, int colorLine, int lineSize, int colorText, int textSize, int textStyle ) {
		super( SubType, colorLine, lineSize, colorText, textSize, textStyle);
		iType = SHAPE_TYPE_RECTANGLES;

		fDistance	= 0;
		fArea		= 0;
	}

	public void Draw( Canvas canvas ) {

		Rect rect;
		Point pStart, pEnd;

		if(arrayPoint.size()<2 || iState==STATE_UNDO) return;
		super.Draw(null);

		rect = new Rect();
		pStart = arrayPoint.get(0);
		pEnd = arrayPoint.get(1);
		rect.top   = (int) pStart.y;
		rect.left  = (int) pStart.x;
		rect.bottom= (int) pEnd.y;
		rect.right = (int) pEnd.x;

		fDistance   = pStart.Distance(pEnd); 

		paint.setColor( iColorLine);
		paint.setStrokeWidth(iLineSize);

		float	x;
		float	y;

		x			= rect.centerX();
		y			= rect.centerY();
		// Math.abs keeps the area positive when the second point lies left of the first; corners
		// (10,10) and (0,20) give -10*10 = -100, stored as 100.
		fArea		= Math.abs(rect.width()*rect.height());

		canvas.drawRect(rect,paint);

		if( fScale>0 ) {
			paint.setColor(iColorText);
			paint.setStrokeWidth(0);
			sText			= "S: " + fArea * fUnit * fUnit + sAreaUnit;
			canvas.drawText(sText, x, y+iTextSize, paint);
		}
	}

}
