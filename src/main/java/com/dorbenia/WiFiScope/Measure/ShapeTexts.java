/*
 * Draws the shape's text string at its first stored point in the text colour, unless the shape is
 * in the undo state.
 */
package com.dorbenia.WiFiScope.Measure;

import android.graphics.Canvas;

public class ShapeTexts extends Shape {

	public ShapeTexts( int SubType, int colorLine, int lineSize, int colorText, int textSize, int textStyle ) {
		super( SubType, colorLine, lineSize, colorText, textSize, textStyle);
		iType = SHAPE_TYPE_TEXTS;
	}

	public void Draw( Canvas canvas ) {

		if(iState==STATE_UNDO) return;
		super.Draw(null);

		Point	pPoint;

		pPoint	= arrayPoint.get(0);

		paint.setColor(iColorText);
		paint.setStrokeWidth(0);
		canvas.drawText( sText, pPoint.x, pPoint.y, paint);
	}

}
