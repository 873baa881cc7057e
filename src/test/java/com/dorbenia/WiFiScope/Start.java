package com.dorbenia.WiFiScope;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubs.Microscope;

/**
 * The README's start, not a test of a job: runs the microscope stand-in (stubs/Microscope.java)
 * and the app in its host from Welcome as a phone would, starts each activity that the app
 * starts, gives Preview's MjpegView a surface, prints the screens it reaches and saves a
 * screenshot of each under target/screens. Surefire leaves it out unless -Dtest=Start names it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = BitmapSurface.class)
public class Start {
	private int iShot = 0;

	@Test
	public void run() throws Exception {
		Microscope device = new Microscope(false).start();
		System.out.println("Device stand-in listening on 127.0.0.1 (8150, 8196, 43434)");
		try {
			run(device);
		} finally {
			device.stop();
		}
	}

	private void run(Microscope device) throws Exception {
		Host.mountStorage();
		Host.pointAtDevice("8196");
		Activity activity = Robolectric.buildActivity(Welcome.class, new Intent(Host.context(), Welcome.class)).setup().get();
		Dialog dialogSeen = null;
		for (int iScreens = 0; activity != null && iScreens < 5; iScreens++) {
			System.out.println("Screen: " + activity.getClass().getSimpleName());
			if (activity instanceof Preview) {
				showLive((Preview) activity, device);
				return;
			}
			Intent next = null;
			// The app's own threads run in real time; the main looper is run while they do.
			for (int i = 0; i < 100 && next == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(activity).getNextStartedActivity();
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog != dialogSeen && dialog.isShowing()) {
					dialogSeen = dialog;
					shot(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
					shot(dialog.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-dialog");
					System.out.println("Dialog shown on " + activity.getClass().getSimpleName() + ", the app waits for its user here");
					return;
				}
				Thread.sleep(100);
			}
			shot(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
			if (next == null)
				return;
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}

	/** The surface appears, frames arrive; the screenshot is the surface under the window's buttons. */
	private void showLive(Preview preview, Microscope device) throws Exception {
		BitmapSurface.Holder holder = BitmapSurface.show(preview.mv);
		boolean bLive = Host.until(() -> preview.mv.iPictureWidth > 0, 10000);
		// The size/fps overlay appears after two seconds of frames.
		Host.until(() -> false, 3000);
		System.out.println(bLive ? "Live frames: " + preview.mv.iPictureWidth + "x" + preview.mv.iPictureHeight
				+ " from the stand-in (" + device.iWidth + "x" + device.iHeight + " " + device.iFps + "fps)" : "No frames arrived");
		View decor = preview.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		ViewGroup root = (ViewGroup) preview.mv.getParent();
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			int[] iAt = new int[2];
			child.getLocationInWindow(iAt);
			canvas.save();
			canvas.translate(iAt[0], iAt[1]);
			if (child == preview.mv) {
				synchronized (holder) {
					canvas.drawBitmap(holder.bitmap, 0, 0, null);
				}
			} else
				child.draw(canvas);
			canvas.restore();
		}
		save(bitmap, "Preview");
		preview.mv.stopPlayback();
		System.out.println("Preview shows the live stream, the app waits for its user here");
	}

	private void shot(View view, String sName) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		save(bitmap, sName);
	}

	private void save(Bitmap bitmap, String sName) throws Exception {
		File file = new File("target/screens/" + (++iShot) + "-" + sName + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getPath());
	}
}
