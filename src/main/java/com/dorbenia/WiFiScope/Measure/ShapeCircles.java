/*
 * Draws a circle from the first two points, plus the line between them, and labels the radius or
 * diameter and the area; the subtypes differ only in where the centre sits and how the radius
 * comes from the point distance.
 */
package com.dorbenia.WiFiScope.Measure;

import android.graphics.Canvas;

public class ShapeCircles extends Shape {
	public float fDistance;
	public float fArea;

	public ShapeCircles(int SubType, int colorLine, int lineSize, int colorText, int textSize, int textStyle)
	{
		super(SubType, colorLine, lineSize, colorText, textSize, textStyle);
		iType = SHAPE_TYPE_CIRCLES;
		fDistance = 0;
		fArea = 0;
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
			default:
			// Also used for unknown subtypes: the second point is the centre and the point
			// distance is the radius. Example: distance 10 and fUnit 0.5 give R 5 and S ≈ 314.16 ×
			// 0.25 = 78.54, as the area scales by fUnit squared.
			case SHAPE_SUBTYPE_CIRCLER:
			{
				fDistance = pStart.Distance(pEnd);
				paint.setColor(iColorLine);
				paint.setStrokeWidth(iLineSize);
				float fX = pEnd.x;
				float fY = pEnd.y;
				float fR = fDistance;
				fArea = (float)(fR * Math.PI * fR);
				canvas.drawLine(pStart.x, pStart.y, pEnd.x, pEnd.y, paint);
				canvas.drawCircle(fX,fY,fR,paint);
				if( fScale > 0 )
				{
					paint.setColor(iColorText);
					paint.setStrokeWidth(0);
					sText = "R: " + fDistance*fUnit + " " + sDistanceUnit;
					canvas.drawText(sText,fX,fY,paint);
					sText = "S: " + fArea*fUnit*fUnit + sAreaUnit;
					canvas.drawText(sText,fX,fY + iTextSize,paint);
				}
			}
			break;
			// The midpoint is the centre and half the distance is the radius, so the label shows
			// the full distance as D.
			case SHAPE_SUBTYPE_CIRCLED:
			{
				fDistance = pStart.Distance(pEnd);
				paint.setColor(iColorLine);
				paint.setStrokeWidth(iLineSize);
				float fX = (pStart.x+pEnd.x) / 2;
				float fY = (pStart.y+pEnd.y) / 2;
				float fR = fDistance / 2;
				fArea = (float)(fR * Math.PI * fR);
				canvas.drawLine(pStart.x, pStart.y, pEnd.x, pEnd.y, paint);
				canvas.drawCircle(fX,fY,fR,paint);
				if( fScale > 0 )
				{
					paint.setColor(iColorText);
					paint.setStrokeWidth(0);
					sText = "D: " + fDistance*fUnit + " " + sDistanceUnit;
					canvas.drawText(sText,fX,fY,paint);
					sText = "S: " + fArea*fUnit*fUnit + sAreaUnit;
					canvas.drawText(sText,fX,fY + iTextSize,paint);
				}
			}
			break;
			}
		}
	}
}
