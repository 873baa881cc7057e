package com.dorbenia.WiFiScope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.Microscope;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	private Microscope device;

	@After
	public void stopDevice() {
		if (device != null)
			device.stop();
	}

	private static Welcome welcome() throws Exception {
		Host.pointAtDevice("8196");
		return Robolectric.buildActivity(Welcome.class).setup().get();
	}

	/**
	 * Gives the class name for an explicit intent, the action for an implicit one such as
	 * Settings.ACTION_WIFI_SETTINGS, and null if nothing was started; getNextStartedActivity
	 * removes the intent it returns.
	 */
	private static String started(Welcome welcome) {
		Intent intent = shadowOf(welcome).getNextStartedActivity();
		return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
	}

	/** How many probe results the screens' handlers have taken. */
	private static long handled() {
		// The count grows across every Welcome in the same test, so callers compare it with a
		// value taken beforehand.
		return ShadowLog.getLogsForTag("WiFiScope.Welcome").stream().filter(log -> log.msg.equals("handle message")).count();
	}

	@Test
	public void probeFindsDeviceAndOpensPreview() throws Exception {
		device = new Microscope(false).start();
		Welcome welcome = welcome();
		// peek leaves the intent queued so that started() can still read it on the next line.
		assertTrue(Host.until(() -> shadowOf(welcome).peekNextStartedActivity() != null, 10000));
		assertEquals(Preview.class.getName(), started(welcome));
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void noDeviceShowsConnectDialogWithItsButtons() throws Exception {
		Welcome welcome = welcome();
		assertTrue(Host.until(() -> welcome.InfoDlg != null && welcome.InfoDlg.isShowing(), 10000));
		AlertDialog first = welcome.InfoDlg;
		first.findViewById(R.id.buttonWifiAP).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, started(welcome));
		assertTrue(first.isShowing());

		first.findViewById(R.id.buttonRetry).performClick();
		// Retry must create a new dialog, so the wait requires an object other than first; a bare
		// isShowing check would pass on the old one.
		assertTrue(Host.until(() -> welcome.InfoDlg != first && welcome.InfoDlg.isShowing(), 10000));
		assertFalse(first.isShowing());

		welcome.InfoDlg.findViewById(R.id.buttonAlbum).performClick();
		assertEquals(FileListView.class.getName(), started(welcome));
		assertTrue(welcome.isFinishing());

		Welcome again = welcome();
		assertTrue(Host.until(() -> again.InfoDlg != null, 10000));
		again.InfoDlg.findViewById(R.id.buttonExit).performClick();
		assertTrue(again.isFinishing());
		assertEquals(null, started(again));

		// Back while the probe runs on a device that hangs up: its result shows no dialog on the finished screen.
		try (ServerSocket server = Host.listen(8150)) {
			new Thread(() -> {
				try {
					while (true)
						server.accept().close();
				} catch (IOException e) {
				}
			}).start();
			// Taken before the new screen starts, because earlier Welcomes in this test have
			// already logged.
			long lHandled = handled();
			Welcome left = welcome();
			left.onBackPressed();
			// Once the handler has taken the late result, InfoDlg must still be null on the screen
			// that Back finished.
			assertTrue(Host.until(() -> handled() > lHandled, 15000));
			assertEquals(null, left.InfoDlg);
		}
	}
}
