/*
 * Draws measuring figures from up to three points, the first being the shared vertex. The angle
 * subtype draws two arms and labels the angle between them in degrees; any other subtype draws a
 * triangle and, when fScale is positive, labels its area. With two points only the first arm is
 * drawn.
 */
package com.dorbenia.WiFiScope.Measure;

import android.graphics.Canvas;

public class ShapeTriangles extends Shape {

	public float	fDistance;
	public float	fArea;
	public float	fAngle;

	public ShapeTriangles( int SubType, int colorLine, int lineSize, int colorText, int textSize, int textStyle ) {
		super( SubType, colorLine, lineSize, colorText, textSize, textStyle);
		iType = SHAPE_TYPE_TRIANGLES;

		fDistance	= 0;
		fArea		= 0;
	}

	public void Draw( Canvas canvas ) {

		Point pStart, pCenter, pEnd;

		if(arrayPoint.size()<2 || iState==STATE_UNDO) return;
		super.Draw(null);

		pCenter	= arrayPoint.get(0);
		pStart	= arrayPoint.get(1);
		pEnd	= (arrayPoint.size()<3) ? null : arrayPoint.get(2);

		paint.setColor( iColorLine);
		paint.setStrokeWidth(iLineSize);

		switch(iSubType) {
		case SHAPE_SUBTYPE_ANGLE:
			canvas.drawLine( pStart.x, pStart.y, pCenter.x, pCenter.y, paint );
			if( pEnd!=null ) {
				canvas.drawLine( pEnd.x, pEnd.y, pCenter.x, pCenter.y, paint );

				float	fDegreesStart;
				float	fDegrees;

				// Negating y turns screen coordinates, where y grows downward, into the usual
				// counterclockwise angle: vertex (0,0), start (10,0) and end (0,-10) give 0 and 90
				// degrees.
				fDegreesStart	= (float)(Math.atan2(-1*(pStart.y-pCenter.y),pStart.x-pCenter.x)/Math.PI*180);
				fDegrees	= (float)(Math.atan2(-1*(pEnd.y-pCenter.y), pEnd.x-pCenter.x)/Math.PI*180 - fDegreesStart);
				// Folds the difference into -180..180, so a start of 170 and an end of -170 give
				// -340, then 20.
				if(fDegrees>180.0)  fDegrees-=360.0f;
				if(fDegrees<-180.0) fDegrees+=360.0f;
				fAngle = Math.abs(fDegrees);

				paint.setColor(iColorText);
				paint.setStrokeWidth(0);
				sText = "A: " + fAngle + " degree";
				canvas.drawText(sText, pCenter.x, pCenter.y, paint);
			}
			break;
		default:
			canvas.drawLine( pStart.x, pStart.y, pCenter.x, pCenter.y, paint );
			if( pEnd!=null) {
				canvas.drawLine( pEnd.x, pEnd.y, pCenter.x, pCenter.y, paint );
				canvas.drawLine( pEnd.x, pEnd.y, pStart.x,  pStart.y,  paint );

				if( fScale>0 ) {
					// Shoelace formula: vertex (0,0), start (4,0) and end (0,3) give |0 - 12|/2 =
					// 6.
					fArea = Math.abs(pStart.x*pCenter.y + pCenter.x*pEnd.y+ pEnd.x*pStart.y
							- pStart.x*pEnd.y - pCenter.x*pStart.y - pEnd.x*pCenter.y)/2;

					paint.setColor(iColorText);
					paint.setStrokeWidth(0);
					sText	= "S: " + fArea * fUnit * fUnit + sAreaUnit;
					canvas.drawText(sText, pCenter.x, pCenter.y, paint);
				}
			}
			break;
		}
	}

}
