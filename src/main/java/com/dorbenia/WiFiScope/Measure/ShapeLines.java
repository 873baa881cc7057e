/*
 * Draws a measuring line between the first two points, first snapping the second point to
 * horizontal, vertical or diagonal for the constrained subtypes, and labels its length at the
 * midpoint.
 */
package com.dorbenia.WiFiScope.Measure;

import android.graphics.Canvas;

public class ShapeLines extends Shape {
	public float fDistance;

	public ShapeLines(int SubType, int colorLine, int lineSize, int colorText, int textSize, int textStyle)
	{
		super(SubType, colorLine, lineSize, colorText, textSize, textStyle);
		iType = SHAPE_TYPE_LINES;
		fDistance = 0;
	}

	@Override
	public void Draw(Canvas canvas)
	{
		if( arrayPoint.size() >= 2 && iState!=STATE_UNDO )
		{
			super.Draw(null);
			Point pStart = arrayPoint.get(0);
			Point pEnd = arrayPoint.get(1);
			switch(iSubType)
			{
			// Snapping writes into the stored end point, so the constraint persists in arrayPoint;
			// when |dx| equals |dy| the line snaps vertical.
			case SHAPE_SUBTYPE_LINE90:
			{
				if( Math.abs(pEnd.x-pStart.x) > Math.abs(pEnd.y-pStart.y) )
				{
					pEnd.y = pStart.y;
				} else {
					pEnd.x = pStart.x;
				}
			}
			break;
			// Keeps dx and sets |dy| to |dx| on the side given by the sign of dx·dy: (0,0) to
			// (10,3) becomes (10,10), and (0,0) to (10,-3) becomes (10,-10); a zero dx or dy takes
			// the else branch.
			case SHAPE_SUBTYPE_LINE45:
			{
				if( (pEnd.x-pStart.x)*(pEnd.y-pStart.y) > 0 )
				{
					pEnd.y = pStart.y + (pEnd.x-pStart.x);
				} else {
					pEnd.y = pStart.y + (pStart.x-pEnd.x);
				}
			}
			break;
			}
			fDistance = pStart.Distance(pEnd);
			paint.setColor(iColorLine);
			paint.setStrokeWidth(iLineSize);
			canvas.drawLine(pStart.x, pStart.y, pEnd.x, pEnd.y, paint);
			// A SHAPE_SUBTYPE_NONE line is drawn with no length label.
			if( fScale > 0 && iSubType != SHAPE_SUBTYPE_NONE )
			{
				sText = "L: " + fDistance*fUnit + " " + sDistanceUnit;
				float fX = (pStart.x+pEnd.x) / 2;
				float fY = (pStart.y+pEnd.y) / 2;
				paint.setColor(iColorText);
				paint.setStrokeWidth(0);
				canvas.drawText(sText,fX,fY,paint);
			}
		}
	}
}
