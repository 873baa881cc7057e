package com.dorbenia.WiFiScope;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
	@Test
	public void informationShowsAboutDialog() throws Exception {
		Host.pointAtDevice(1);
		Preview preview = Robolectric.buildActivity(Preview.class).setup().get();
		Host.tap(preview.findViewById(R.id.Information));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		String sText = shadowOf(dialog.getWindow().getDecorView()).innerText();
		assertTrue(sText, sText.contains("WiFiScope") && sText.contains(preview.getString(R.string.Version)));
	}
}
