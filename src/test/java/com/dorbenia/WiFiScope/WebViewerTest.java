/*
 * Checks Preview's help path end to end. The Help button must start WebViewer with the bundled
 * help page's URL in its "url" extra, and that asset must exist and mention "Measurement".
 * WebViewer must load the URL into its WebView, and Back must finish the viewer and start Preview
 * again.
 */
package com.dorbenia.WiFiScope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class WebViewerTest {
	@Test
	public void helpFromPreviewShowsHelpPageAndBackRestartsPreview() throws Exception {
		Host.pointAtDevice("1");
		Preview preview = Robolectric.buildActivity(Preview.class).setup().get();
		Host.tap(preview.findViewById(R.id.Help));
		Intent intent = shadowOf(preview).getNextStartedActivity();
		assertEquals(WebViewer.class.getName(), intent.getComponent().getClassName());
		assertEquals("file:///android_asset/help.htm", intent.getStringExtra("url"));

		InputStream in = Host.context().getAssets().open("help.htm");
		assertTrue(new String(in.readAllBytes()).contains("Measurement"));
		in.close();

		// The viewer is built from the captured intent, so it gets the same "url" extra that
		// Preview put there.
		WebViewer viewer = Robolectric.buildActivity(WebViewer.class, intent).setup().get();
		WebView webView = (WebView) viewer.findViewById(R.id.webView);
		assertEquals("file:///android_asset/help.htm", shadowOf(webView).getLastLoadedUrl());

		viewer.onBackPressed();
		assertTrue(viewer.isFinishing());
		// The finishing viewer has to start Preview itself; the test reads this from the viewer's
		// own started intents, not from a back stack.
		assertEquals(Preview.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
	}
}
