package com.dorbenia.WiFiScope;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start, not a test of a job: runs the app in its host from Welcome as a phone
 * would, starts each activity that the app starts, prints the screens it reaches and saves a
 * screenshot of each under target/screens. Surefire leaves it out unless -Dtest=Start names it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Start {
	private int iShot = 0;

	@Test
	public void run() throws Exception {
		Host.mountStorage();
		Host.pointAtDevice(8196);
		Activity activity = Robolectric.buildActivity(Welcome.class, new Intent(Host.context(), Welcome.class)).setup().get();
		Dialog dialogSeen = null;
		for (int iScreens = 0; activity != null && iScreens < 5; iScreens++) {
			System.out.println("Screen: " + activity.getClass().getSimpleName());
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

	private void shot(View view, String sName) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + (++iShot) + "-" + sName + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getPath());
	}
}
