/*
 * Draws the ellipse inscribed in the rectangle whose opposite corners are the first two points,
 * and labels its area in the chosen unit squared.
 */
package com.dorbenia.WiFiScope.Measure;

import android.graphics.Canvas;
import android.graphics.RectF;

public class ShapeEllipses extends Shape {
	public float fDistance;
	public float fArea;

	public ShapeEllipses(int SubType, int colorLine, int lineSize, int colorText, int textSize, int textStyle)
	{
		super(SubType, colorLine, lineSize, colorText, textSize, textStyle);
		iType = SHAPE_TYPE_ELLIPSES;
		fDistance = 0;
		fArea = 0;
	}

	@Override
	public void Draw(Canvas canvas)
	{
		if( arrayPoint.size() >= 2 && iState!=STATE_UNDO )
		{
			super.Draw(null);
			RectF rect = new RectF();
			Point pStart = arrayPoint.get(0);
			Point pEnd = arrayPoint.get(1);
			// The corners are copied from the points without sorting, so width or height is
			// negative when the second point lies left of or above the first; Math.abs keeps the
			// area positive. Example: (0,0) to (20,10) gives π × 10 × 5 ≈ 157.08.
			rect.top = pStart.y;
			rect.left = pStart.x;
			rect.bottom = pEnd.y;
			rect.right = pEnd.x;
			fDistance = pStart.Distance(pEnd);
			paint.setColor(iColorLine);
			paint.setStrokeWidth(iLineSize);
			float fX = rect.centerX();
			float fY = rect.centerY();
			fArea = (float)Math.abs(Math.PI * rect.width() / 2.0 * rect.height() / 2.0);
			canvas.drawOval(rect,paint);
			if( fScale > 0 )
			{
				paint.setColor(iColorText);
				paint.setStrokeWidth(0);
				sText = "S: " + fArea*fUnit*fUnit + sAreaUnit;
				canvas.drawText(sText,fX,fY + iTextSize,paint);
			}
		}
	}
}
