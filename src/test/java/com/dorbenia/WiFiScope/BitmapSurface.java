package com.dorbenia.WiFiScope;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * What a phone gives a SurfaceView and Robolectric does not: a surface to draw on. Its holder
 * locks a Canvas over a Bitmap; show() makes the bitmap at the view's size and fires
 * surfaceCreated and surfaceChanged. Register with @Config(shadows = BitmapSurface.class).
 */
@Implements(SurfaceView.class)
public class BitmapSurface extends ShadowSurfaceView {
	public static class Holder extends FakeSurfaceHolder {
		public Bitmap bitmap;

		@Override
		public Canvas lockCanvas() {
			return bitmap == null ? null : new Canvas(bitmap);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
	}

	private final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** The surface appears as the view is laid out; returns the holder, whose lock guards the bitmap. */
	public static Holder show(SurfaceView view) {
		Holder holder = (Holder) view.getHolder();
		holder.bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		return holder;
	}
}
