package com.dorbenia.WiFiScope.Picture;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorbenia.WiFiScope.Host;
import com.dorbenia.WiFiScope.Measure.ShapeLines;
import com.dorbenia.WiFiScope.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MeasureViewTest {
	@Test
	public void linePlacedOnPictureIsDrawnWithItsLength() throws Exception {
		Host.mountStorage();
		File picture = Host.writePicture("1000.p01", 640, 480, 30f);
		Intent intent = new Intent(Host.context(), MeasureView.class).putExtra("filePath", picture.getPath());
		MeasureView measure = Robolectric.buildActivity(MeasureView.class, intent).setup().get();
		assertEquals("30.0", ((TextView) measure.findViewById(R.id.MeasureMagText)).getText().toString());

		View view = measure.findViewById(R.id.measureview);
		float fScale = Math.min(view.getWidth() / 640f, view.getHeight() / 480f);
		float fLeft = (view.getWidth() - 640 * fScale) / 2, fTop = (view.getHeight() - 480 * fScale) / 2;
		// From picture pixel (100,100) to (400,500): 300 across, 400 down.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fLeft + 100 * fScale, fTop + 100 * fScale, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, fLeft + 400 * fScale, fTop + 500 * fScale, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, fLeft + 400 * fScale, fTop + 500 * fScale, 0));

		ShapeLines line = (ShapeLines) measure.arrayShapes.get(0);
		assertEquals(500f, line.fDistance, 0.5f);
		// 2240 stand pixels over 1120 picture pixels, 150 / 30: 10 um a pixel, shown in mm.
		assertEquals("L: " + line.fDistance * (10f * 0.001f) + "  mm", line.sText);
		assertEquals(Color.RED, measure.bitmapDraw.getPixel(250, 300));
	}
}
