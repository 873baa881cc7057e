/*
 * Robolectric tests of the Preview activity, run against a Microscope object listening locally.
 * BitmapSurface stands in for the surface so that drawn frames can be read. live() starts the
 * device, points the app at it and waits for the first frame. Streaming and device calls run off
 * the test thread, so the tests poll with Host.until or sleep before checking results. They cover
 * the frame stream and the warning when the device goes away, captures with a 20-byte trailer,
 * recordings, preview size changes by socket and by URL, SSID and password checks, the
 * magnification reset, the WiFi address menu, the album, back and the about dialog.
 */
package com.dorbenia.WiFiScope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Properties;

import stubs.Microscope;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BitmapSurface.class)
public class PreviewTest {
	private Microscope device;
	/**
	 * Kept in fields so that stopDevice() can end them after every test, including a failed one.
	 */
	private Preview preview;

	@After
	public void stopDevice() {
		// The null checks cover tests that start no device or build no Preview.
		if (preview != null)
			preview.mv.stopPlayback();
		if (device != null)
			device.stop();
	}

	/** Preview on the stand-in, its surface shown, once the first frame is drawn. */
	private Preview live(boolean bUrl) throws Exception {
		// bUrl selects which of the two setting paths the device expects; see
		// previewSettingBySocketAndByUrl.
		device = new Microscope(bUrl).start();
		Host.mountStorage();
		Host.pointAtDevice("8196");
		preview = Robolectric.buildActivity(Preview.class).setup().get();
		// Shows the surface so the stream has somewhere to draw.
		BitmapSurface.show(preview.mv);
		// A nonzero width means the first frame has arrived.
		assertTrue(Host.until(() -> preview.mv.iPictureWidth > 0, 10000));
		return preview;
	}

	private static File newest(String sFolder) {
		File[] files = Host.folder(sFolder).listFiles();
		// Returns null for an empty folder, otherwise the last name listFiles gives.
		return files.length == 0 ? null : files[files.length - 1];
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	@Test
	public void liveStreamShowsDeviceFramesAndWarnsWhenDeviceGoes() throws Exception {
		// The cast holds because of the BitmapSurface shadow in @Config.
		BitmapSurface.Holder holder = (BitmapSurface.Holder) live(false).mv.getHolder();
		assertEquals(640, preview.mv.iPictureWidth);
		assertEquals(480, preview.mv.iPictureHeight);
		assertTrue(Host.until(() -> {
			synchronized (holder) {
				int iCenter = holder.bitmap.getPixel(holder.bitmap.getWidth() / 2, holder.bitmap.getHeight() / 2);
				// A centre pixel that is neither opaque black nor zero means a frame has actually
				// been drawn.
				return iCenter != 0xFF000000 && iCenter != 0;
			}
		}, 5000));

		device.stop();
		// Once the device stops, the retry warning has up to 15 s to appear.
		assertTrue(Host.until(() -> dialog() != null && dialog().isShowing(), 15000));
		assertEquals("eScope connect error, retry!", message());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Welcome.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());

		// A port typed with a space makes no address, and the same warning is shown.
		AlertDialog gone = dialog();
		Host.pointAtDevice("81 96");
		preview = Robolectric.buildActivity(Preview.class).setup().get();
		assertTrue(Host.until(() -> dialog() != gone && dialog().isShowing(), 10000));
		assertEquals("eScope connect error, retry!", message());
	}

	@Test
	public void captureWritesPictureWithTrailer() throws Exception {
		// This magnification should come back in the capture's trailer.
		Host.context().openFileOutput("measure.cfg", Context.MODE_PRIVATE).write("fMagnification=25.5\n".getBytes());
		live(false);
		Host.tap(preview.findViewById(R.id.Capture));
		assertTrue(Host.until(() -> newest("Pictures") != null, 5000));
		// The file appears before it is fully written, so the test waits before reading it.
		Thread.sleep(500);
		byte[] bFile = Files.readAllBytes(newest("Pictures").toPath());
		// The last 20 bytes are read as an int marker, a float magnification and three ints.
		ByteBuffer trailer = ByteBuffer.wrap(bFile, bFile.length - 20, 20);
		assertEquals(0xFFFFFFFF, trailer.getInt());
		assertEquals(25.5f, trailer.getFloat(), 0);
		assertEquals(1280, trailer.getInt());
		assertEquals(960, trailer.getInt());
		assertEquals(2240, trailer.getInt());
		// The bytes before the trailer decode as a 640-wide picture.
		assertEquals(640, BitmapFactory.decodeByteArray(bFile, 0, bFile.length - 20).getWidth());
	}

	/** The .v01 header's frame count, length and size against the records that follow. */
	private static void checkVideo(File file) throws Exception {
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		// The header has eight ints. Index 2 is the last frame's time, 3 the frame count, 4 the
		// total frame bytes, 5 the width and 6 the height.
		int[] iHead = new int[8];
		for (int i = 0; i < 8; i++)
			iHead[i] = in.readInt();
		int iFrames = 0, iTotal = 0, iTime = 0;
		while (in.available() > 0) {
			// Each record is its byte size, its time, then that many frame bytes.
			int iSize = in.readInt();
			iTime = in.readInt();
			in.skipBytes(iSize);
			iFrames++;
			iTotal += iSize;
		}
		in.close();
		assertTrue(iFrames > 1);
		assertEquals(iFrames, iHead[3]);
		assertEquals(iTotal, iHead[4]);
		assertEquals(iTime, iHead[2]);
		assertEquals(640, iHead[5]);
		assertEquals(480, iHead[6]);
	}

	@Test
	public void recordingWritesVideoAndLeavingPreviewClosesIt() throws Exception {
		live(false);
		// Mode switches capture to video. Capture then starts a recording, and pressing it again
		// stops it.
		Host.tap(preview.findViewById(R.id.Mode));
		Host.tap(preview.findViewById(R.id.Capture));
		Thread.sleep(1000);
		Host.tap(preview.findViewById(R.id.Capture));
		Thread.sleep(500);
		checkVideo(newest("Videoes"));

		Host.tap(preview.findViewById(R.id.Capture));
		Thread.sleep(1000);
		// This recording is never stopped by Capture. Pausing must close it so its header is
		// valid.
		preview.onPause();
		checkVideo(newest("Videoes"));
		assertEquals(2, Host.folder("Videoes").list().length);
	}

	/** Picks a size in the preview setting dialog; the stream comes back at that size. */
	private void setPreview(int idSize, int iWidth, String sCommand) throws Exception {
		Host.tap(preview.findViewById(R.id.PreviewSetting));
		AlertDialog setting = dialog();
		((RadioGroup) setting.findViewById(R.id.RadioGroupPreviewSetting)).check(idSize);
		setting.findViewById(R.id.buttonPreviewSet).performClick();
		// The device changes size only after the command, so the test waits until the stream comes
		// back at the new width.
		assertTrue(Host.until(() -> preview.mv.iPictureWidth == iWidth, 15000));
		assertEquals(iWidth, device.iWidth);
		assertTrue(device.sLastCommand, device.sLastCommand.startsWith(sCommand));
	}

	@Test
	public void previewSettingBySocketAndByUrl() throws Exception {
		live(false);
		setPreview(R.id.RadioButton1024x768FPS30, 1024, "23");
		// The socket-mode device and the stream are stopped before a URL-mode one is started.
		stopDevice();
		live(true);
		setPreview(R.id.RadioButton1280x960FPS15, 1280, "/CAM_SET_SETTING");
		assertEquals(15, device.iFps);
	}

	/** Types sText in the form's field and presses its Set button. */
	private static void enter(AlertDialog form, int idField, int idButton, String sText) {
		((EditText) form.findViewById(idField)).setText(sText);
		form.findViewById(idButton).performClick();
	}

	private void welcomeStarted() throws Exception {
		// The device call finishes off the main thread, so the test waits for Welcome to be
		// started.
		assertTrue(Host.until(() -> shadowOf(preview).peekNextStartedActivity() != null, 10000));
		assertEquals(Welcome.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ssidAndPasswordAreCheckedAndSentToDevice() throws Exception {
		live(false);
		Host.tap(preview.findViewById(R.id.ModifySSID));
		AlertDialog ssid = dialog();
		enter(ssid, R.id.EditTextSSID, R.id.buttonSSIDSet, "");
		assertEquals("SSID shouldn't empty.", message());
		enter(ssid, R.id.EditTextSSID, R.id.buttonSSIDSet, "my scope");
		assertEquals("SSID shouldn't include space.", message());
		enter(ssid, R.id.EditTextSSID, R.id.buttonSSIDSet, "LabScope");
		welcomeStarted();
		assertEquals("LabScope", device.sSSID);

		Host.tap(preview.findViewById(R.id.SetSecurity));
		AlertDialog pwd = dialog();
		enter(pwd, R.id.EditTextPassword, R.id.buttonPasswordSet, "");
		// An empty password shows no message; the same dialog stays the latest.
		assertEquals(pwd, dialog());
		enter(pwd, R.id.EditTextPassword, R.id.buttonPasswordSet, "short");
		// Five characters is below the accepted length.
		assertEquals("Password shouldn't be too long or too short.", message());
		enter(pwd, R.id.EditTextPassword, R.id.buttonPasswordSet, "pass word");
		assertEquals("Password shouldn't include space.", message());
		enter(pwd, R.id.EditTextPassword, R.id.buttonPasswordSet, "secret123");
		welcomeStarted();
		assertEquals("secret123", device.sPSK);
	}

	/** A device whose web port takes the firmware probe and stays silent, and whose command replies are long. */
	@Test
	public void ssidReachesDeviceWithLongRepliesAndASilentWebPort() throws Exception {
		// Port 80 takes the web probe. Port 43434 takes the commands.
		ServerSocket web = Host.listen(80), commands = Host.listen(43434);
		List<String> sCommands = new CopyOnWriteArrayList<>();
		new Thread(() -> {
			try (Socket silent = web.accept()) {
				// The web socket is held open and silent for 10 s. The 8 s limit below shows the
				// SSID is sent without waiting that out.
				Thread.sleep(10000);
				web.close();
			} catch (Exception e) {
			}
		}).start();
		new Thread(() -> {
			try {
				while (true) {
					try (Socket socket = commands.accept()) {
						byte[] b = new byte[64];
						sCommands.add(new String(b, 0, socket.getInputStream().read(b)));
						// Each command gets a 200-byte reply of zeros.
						socket.getOutputStream().write(new byte[200]);
					}
				}
			} catch (IOException e) {
			}
		}).start();
		try {
			Host.pointAtDevice("1");
			preview = Robolectric.buildActivity(Preview.class).setup().get();
			Host.tap(preview.findViewById(R.id.ModifySSID));
			long lStart = System.currentTimeMillis();
			enter(dialog(), R.id.EditTextSSID, R.id.buttonSSIDSet, "LabScope");
			assertTrue(System.currentTimeMillis() - lStart < 8000);
			welcomeStarted();
			// The commands arrive in this order, one per connection.
			assertEquals(Arrays.asList("24 ", "ff SSID=LabScope", "ff Reboot=1"), sCommands);
		} finally {
			// Closing both sockets makes accept throw, which ends both threads.
			web.close();
			commands.close();
		}
	}

	@Test
	public void magnificationResetShowsCal() throws Exception {
		Host.context().openFileOutput("measure.cfg", Context.MODE_PRIVATE).write("fMagnification=12.5\n".getBytes());
		Host.pointAtDevice("1");
		preview = Robolectric.buildActivity(Preview.class).setup().get();
		TextView text = (TextView) preview.findViewById(R.id.MagText);
		// The saved 12.5 is shown with two decimals.
		assertEquals("12.50", text.getText().toString());
		Host.tap(text);
		// Tapping resets the magnification to -1, shows CAL. and writes -1.0 back to measure.cfg.
		assertEquals("CAL.", text.getText().toString());
		assertEquals(-1f, preview.mv.getMag(), 0);
		Properties props = new Properties();
		props.load(Host.context().openFileInput("measure.cfg"));
		assertEquals("-1.0", props.getProperty("fMagnification"));
	}

	@Test
	public void wifiAddressFromMenuIsSavedAndWelcomeStarted() throws Exception {
		// Port 1 is used where no device is started.
		Host.pointAtDevice("1");
		preview = Robolectric.buildActivity(Preview.class).setup().get();
		Menu menu = new RoboMenu(preview);
		preview.onCreateOptionsMenu(menu);
		assertEquals("WiFi setting", menu.findItem(2).getTitle().toString());
		preview.onOptionsItemSelected(menu.findItem(2));
		AlertDialog address = preview.wifiSettingDlg;
		assertEquals("127.0.0.1", ((EditText) address.findViewById(R.id.EditTextIP)).getText().toString());
		((EditText) address.findViewById(R.id.EditTextPort)).setText("8197");
		address.findViewById(R.id.buttonWifiSet).performClick();
		Properties props = new Properties();
		props.load(Host.context().openFileInput("preview.cfg"));
		// Set saves the address to preview.cfg, then restarts at Welcome.
		assertEquals("8197", props.getProperty("sPort"));
		assertEquals("127.0.0.1", props.getProperty("sIP"));
		assertEquals(Welcome.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void albumOpensFileListAndBackAsksToExit() throws Exception {
		Host.pointAtDevice("1");
		preview = Robolectric.buildActivity(Preview.class).setup().get();
		Host.tap(preview.findViewById(R.id.Album));
		// The album opens FileListView and finishes the preview.
		assertEquals(FileListView.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
		assertTrue(preview.isFinishing());

		Preview other = Robolectric.buildActivity(Preview.class).setup().get();
		other.onBackPressed();
		assertEquals("Want to exit?", message());
		// Back only asks first. The activity finishes after the positive button and an idle main
		// looper.
		assertFalse(other.isFinishing());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(other.isFinishing());
	}

	@Test
	public void informationShowsAboutDialog() throws Exception {
		Host.pointAtDevice("1");
		// This local variable hides the field, so stopDevice() leaves this Preview alone.
		Preview preview = Robolectric.buildActivity(Preview.class).setup().get();
		Host.tap(preview.findViewById(R.id.Information));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		String sText = shadowOf(dialog.getWindow().getDecorView()).innerText();
		assertTrue(sText, sText.contains("WiFiScope") && sText.contains(preview.getString(R.string.Version)));
	}
}
