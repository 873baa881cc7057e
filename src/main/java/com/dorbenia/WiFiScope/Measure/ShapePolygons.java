/*
 * Draws a measuring outline through the stored points onto a canvas and totals its length on every
 * draw. The subtype picks the form: an open polyline with a length label, the same open line with
 * no label, or, for any other subtype, a closed outline whose last point joins back to the first
 * and whose label shows the closed perimeter. fDistance restarts from zero on each call, so it
 * matches the points at the last draw.
 */
package com.dorbenia.WiFiScope.Measure;

import android.graphics.Canvas;

/**
 * Measuring shape over arrayPoint. SHAPE_SUBTYPE_POLYGONLINE is an open polyline; the default
 * closes the outline back to the first point.
 */
public class ShapePolygons extends Shape {

	/**
	 * Sum of Point.Distance over the drawn segments at the last draw; the label text multiplies it
	 * by fUnit.
	 */
	public float	fDistance;
	public float	fArea;

	public ShapePolygons( int SubType, int colorLine, int lineSize, int colorText, int textSize, int textStyle ) {
		super( SubType, colorLine, lineSize, colorText, textSize, textStyle);
		iType = SHAPE_TYPE_POLYGONS;

		fDistance	= 0;
		fArea		= 0;
	}

	public void Draw( Canvas canvas ) {

		int		iTotalPoint;
		Point	pEnd, pStart, pHead;

		// At least two points are needed for one segment. An undone shape draws nothing.
		if(arrayPoint.size()<2 || iState==STATE_UNDO) return;
		super.Draw(null);

		iTotalPoint	= arrayPoint.size();
		pHead   = arrayPoint.get(0);
		pEnd	= pStart = pHead;
		paint.setColor( iColorLine);
		paint.setStrokeWidth(iLineSize);

		switch(iSubType) {
		case SHAPE_SUBTYPE_POLYGONLINE:
			fDistance = 0;
			for(int i=1; i<iTotalPoint; i++) {
				pEnd	= arrayPoint.get(i);
				fDistance  += pEnd.Distance(pStart);
				canvas.drawLine( pStart.x, pStart.y, pEnd.x, pEnd.y, paint );
				pStart	= pEnd;
			}

			if( fScale>0 ) {
				paint.setColor(iColorText);
				paint.setStrokeWidth(0);
				sText			= "L: " + fDistance * fUnit + sDistanceUnit;
				canvas.drawText(sText, pHead.x, pHead.y, paint);
			}
			break;
		case SHAPE_SUBTYPE_POLYGONMARK:
			fDistance = 0;
			for(int i=1; i<iTotalPoint; i++) {
				pEnd	= arrayPoint.get(i);
				fDistance  += pEnd.Distance(pStart);
				canvas.drawLine( pStart.x, pStart.y, pEnd.x, pEnd.y, paint );
				pStart	= pEnd;
			}
			break;
		default:
			fDistance = 0;
			for(int i=1; i<iTotalPoint; i++) {
				pEnd	= arrayPoint.get(i);
				fDistance  += pEnd.Distance(pStart);
				canvas.drawLine( pStart.x, pStart.y, pEnd.x, pEnd.y, paint );
				pStart	= pEnd;
			}
			// Closing segment from the last point back to the first, so with points A, B, C the
			// total is AB + BC + CA.
			fDistance   += pHead.Distance(pEnd);
			canvas.drawLine( pEnd.x, pEnd.y, pHead.x, pHead.y, paint );

			if( fScale>0 ) {
				fArea		= Math.abs(1);
				paint.setColor(iColorText);
				paint.setStrokeWidth(0);
				sText			= "L: " + fDistance * fUnit + sDistanceUnit;
				canvas.drawText(sText, pHead.x, pHead.y, paint);
			}
			break;
		}

	}

}
