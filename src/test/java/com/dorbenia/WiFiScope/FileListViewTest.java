/*
 * Robolectric tests of the album screen, driving FileListView through its grid, item dialogs,
 * touch events and options menu. The files they act on are ones Host writes to an emulated mounted
 * storage. Each test builds its own album with album(). The helpers tap cells, pick dialog items,
 * hold long presses and run the main looper, so that posted work finishes before the assertions.
 * The checks cover files on disk, toasts, started intents, thumbnail sizes and the layout of the
 * AVI made from a recording.
 */
package com.dorbenia.WiFiScope;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.dorbenia.WiFiScope.Picture.MeasureView;
import com.dorbenia.WiFiScope.Picture.ThumbnailsList;
import com.dorbenia.WiFiScope.Picture.VideoPlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FileListViewTest {
	/** Three pictures and one video on mounted storage, and the album as the app opens it. */
	private static FileListView album() throws Exception {
		// Mounting comes first, because Host's folders are made under the external storage
		// directory.
		Host.mountStorage();
		// The names sort as 1000, 2000, 3000, so grid cell i holds the picture named (i+1)*1000.
		Host.writePicture("1000.p01", 640, 480, 30f);
		Host.writePicture("2000.p01", 640, 480, -1f);
		Host.writePicture("3000.p01", 640, 480, -1f);
		// A 320x240 recording with three frames at 0, 40 and 80 ms; the AVI test expects exactly
		// these three frames at this size.
		Host.writeVideo("4000.v01", 320, 240, new int[] {0, 40, 80});
		// setup() takes the activity through create, start and resume, so the grid has its adapter
		// before the test begins.
		return Robolectric.buildActivity(FileListView.class).setup().get();
	}

	private static File file(String sPath) {
		return new File(Environment.getExternalStorageDirectory(), sPath);
	}

	/**
	 * Runs the tasks queued on the main looper, such as grid layout and dialog callbacks, so
	 * children exist and effects have landed.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static GridView grid(FileListView album) {
		return (GridView) album.findViewById(R.id.gridview);
	}

	/** A tap on a thumbnail, then a choice of its item dialog. */
	private static void choose(FileListView album, int iCell, int iChoice) {
		idle();
		// getChildAt works only after layout, hence the idle first; the cell index is passed as
		// both position and id.
		grid(album).performItemClick(grid(album).getChildAt(iCell), iCell, iCell);
		// Choices as the tests use them: 0 opens, 1 saves as, 2 deletes, 3 deletes all, 4 exports,
		// 5 shows properties.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(iChoice);
		idle();
	}

	/** A finger held on a thumbnail for a second. */
	private static void longPress(FileListView album, int iCell) {
		idle();
		View cell = grid(album).getChildAt(iCell);
		float x = cell.getLeft() + 10, y = cell.getTop() + 10;
		// The touch lands 10 px inside the cell's top-left corner, so the grid maps it to that
		// cell.
		grid(album).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding for a second lets the long-press timeout fire on the looper before the finger
		// lifts at 1000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		grid(album).dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static int background(FileListView album, int iCell) {
		// The resource id the adapter set as background, compared with SelectedBkgrd or
		// black_overlay.
		return shadowOf(grid(album).getChildAt(iCell).getBackground()).getCreatedFromResId();
	}

	private static void pressOk(boolean bOk) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checks that the latest dialog is the delete-all confirmation, so a different dialog
		// fails the test instead of being clicked.
		assertEquals("All files in this folder will be deleted!", shadowOf(dialog).getMessage());
		dialog.getButton(bOk ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
	}

	private static String startedActivity(FileListView album) {
		// getNextStartedActivity takes the intent off a queue, so each started activity is seen
		// once.
		return shadowOf(album).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void albumListsPicturesThenVideos() throws Exception {
		FileListView album = album();
		// The album opens on pictures: three cells.
		assertEquals(3, grid(album).getAdapter().getCount());
		// A 640-wide picture decodes with sample size 4 to a 160-wide thumbnail.
		assertEquals(160, ((ImageView) grid(album).getChildAt(0)).getDrawable().getIntrinsicWidth());
		album.findViewById(R.id.Videoes).performClick();
		assertEquals(1, grid(album).getAdapter().getCount());
		assertEquals(file("STRWiFiScope/Videoes/4000.v01").getPath(), grid(album).getAdapter().getItem(0));
		ImageView cell = (ImageView) grid(album).getAdapter().getView(0, null, grid(album));
		// With a null convertView a new cell is built; the 320-wide first frame decodes with
		// sample size 2 to 160.
		assertEquals(160, cell.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void albumWithoutStorageWarnsAndExits() {
		// Without mountStorage the storage is not mounted, so a warning shows and OK finishes the
		// album.
		FileListView album = Robolectric.buildActivity(FileListView.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(album.isFinishing());
	}

	@Test
	public void videoPlaysAndPictureOpensMeasurement() throws Exception {
		FileListView album = album();
		album.findViewById(R.id.Videoes).performClick();
		choose(album, 0, 0);
		Intent intent = shadowOf(album).getNextStartedActivity();
		assertEquals(VideoPlay.class.getName(), intent.getComponent().getClassName());
		assertEquals(file("STRWiFiScope/Videoes/4000.v01").getPath(), intent.getStringExtra("filePath"));
		// Playing a video leaves the album open; opening a picture for measurement finishes it.
		assertFalse(album.isFinishing());

		album.findViewById(R.id.Pictures).performClick();
		choose(album, 1, 0);
		intent = shadowOf(album).getNextStartedActivity();
		assertEquals(MeasureView.class.getName(), intent.getComponent().getClassName());
		assertEquals(file("STRWiFiScope/Pictures/2000.p01").getPath(), intent.getStringExtra("filePath"));
		assertTrue(album.isFinishing());
	}

	/** Save as through the folder dialog: Home, SD card, Saved, Mine, a typed name, Save. */
	private static void saveAs(FileListView album, int iCell, String sName) {
		// The folder must exist for the dialog to list it as a row.
		file("Saved/Mine").mkdirs();
		choose(album, iCell, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.imageButtonHome).performClick();
		FolderListView folders = (FolderListView) dialog.findViewById(R.id.FolderListView);
		for (String sFolder : new String[] {"SD card", "Saved", "Mine"}) {
			int i = 0;
			while (!sFolder.equals(((Map<?, ?>) folders.getItemAtPosition(i)).get("name"))) i++;
			folders.performItemClick(null, i, i);
		}
		((EditText) dialog.findViewById(R.id.editTextFileName)).setText(sName);
		dialog.findViewById(R.id.buttonFileSaveAs).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void saveAsCopiesPictureIntoTheOfferedFolder() throws Exception {
		FileListView album = album();
		choose(album, 0, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The offered name is the picture's base name with ".jpg"; saving at once writes into the
		// picture's own folder.
		assertEquals("1000.jpg", ((EditText) dialog.findViewById(R.id.editTextFileName)).getText().toString());
		dialog.findViewById(R.id.buttonFileSaveAs).performClick();
		File copy = file("STRWiFiScope/Pictures/1000.jpg");
		// The copy is byte for byte, including what follows the JPEG in the .p01 file.
		assertArrayEquals(Files.readAllBytes(file("STRWiFiScope/Pictures/1000.p01").toPath()), Files.readAllBytes(copy.toPath()));
		assertEquals(copy + " is saved", ShadowToast.getTextOfLatestToast());
		// A folder that can't be listed leaves the rows as they were.
		FolderListView folders = (FolderListView) dialog.findViewById(R.id.FolderListView);
		int iRows = folders.getAdapter().getCount();
		// A folder that does not exist can't be listed.
		folders.initFolderListView(file("STRWiFiScope/None").getPath());
		assertEquals(iRows, folders.getAdapter().getCount());
	}

	/** Checks the four-character code at the buffer's position and returns the size after it. */
	private static int chunk(ByteBuffer avi, String sId) {
		// Reads four ASCII bytes, then a size in the byte order the caller set.
		byte[] bId = new byte[4];
		avi.get(bId);
		assertEquals(sId, new String(bId));
		return avi.getInt();
	}

	@Test
	public void saveAsConvertsVideoToAvi() throws Exception {
		FileListView album = album();
		album.findViewById(R.id.Videoes).performClick();
		saveAs(album, 0, "clip.avi");
		ByteBuffer avi = ByteBuffer.wrap(Files.readAllBytes(file("Saved/Mine/clip.avi").toPath()));
		avi.order(ByteOrder.LITTLE_ENDIAN);
		// RIFF's size counts everything after its own 8 header bytes.
		assertEquals(avi.capacity() - 8, chunk(avi, "RIFF"));
		byte[] bId = new byte[4];
		avi.get(bId);
		assertEquals("AVI ", new String(bId));
		// The hdrl list's end is its size plus the position after that size; the size includes the
		// four-byte "hdrl" type skipped next.
		int iHdrlEnd = chunk(avi, "LIST") + avi.position();
		avi.getInt();
		assertEquals(56, chunk(avi, "avih"));
		int iAvih = avi.position();
		// In the standard AVI main header, offset 16 is the total frame count and offsets 32 and
		// 36 are width and height.
		assertEquals(3, avi.getInt(iAvih + 16));
		assertEquals(320, avi.getInt(iAvih + 32));
		assertEquals(240, avi.getInt(iAvih + 36));
		// Skips the 56-byte avih body to the stream list.
		avi.position(iAvih + 56);
		int iStrlEnd = chunk(avi, "LIST") + avi.position();
		avi.get(bId);
		assertEquals("strl", new String(bId));
		// strh and strf are each skipped by their own size.
		avi.position(chunk(avi, "strh") + avi.position());
		avi.position(chunk(avi, "strf") + avi.position());
		assertEquals(iStrlEnd, avi.position());
		// The stream list and the header list both end right after strf, so neither holds other
		// chunks.
		assertEquals(iHdrlEnd, avi.position());
		// The movi list runs to the end of the file.
		assertEquals(avi.capacity(), chunk(avi, "LIST") + avi.position());
		avi.get(bId);
		assertEquals("movi", new String(bId));

		// Reads the source records the way VideoPlay does; each JPEG must appear unchanged and in
		// order as one "00dc" chunk.
		DataInputStream in = new DataInputStream(new FileInputStream(file("STRWiFiScope/Videoes/4000.v01")));
		in.skipBytes(32);
		for (int i = 0; i < 3; i++) {
			byte[] bJpeg = new byte[in.readInt()];
			in.readInt();
			in.readFully(bJpeg);
			assertEquals(bJpeg.length, chunk(avi, "00dc"));
			byte[] bFrame = new byte[bJpeg.length];
			avi.get(bFrame);
			assertArrayEquals(bJpeg, bFrame);
		}
		in.close();
		// Nothing follows the last frame chunk.
		assertFalse(avi.hasRemaining());
		// A name that a folder holds can't be written, and the error is shown.
		file("Saved/Mine/Taken").mkdirs();
		// A folder named "Taken" already exists at the target path, so the write fails and an
		// error toast is shown.
		saveAs(album, 0, "Taken");
		assertEquals(file("Saved/Mine/Taken") + " saved error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteOneThenDeleteAllAfterConfirmation() throws Exception {
		FileListView album = album();
		// Choice 2 deletes one file; the cell turns black and its slot is blanked.
		choose(album, 1, 2);
		assertFalse(file("STRWiFiScope/Pictures/2000.p01").exists());
		ImageView cell = (ImageView) grid(album).getChildAt(1);
		assertEquals(R.drawable.black, shadowOf(cell.getDrawable()).getCreatedFromResId());
		assertEquals("File: 2000.p01 is deleted!", ShadowToast.getTextOfLatestToast());
		// A long press on a blanked slot does not select it.
		longPress(album, 1);
		assertFalse(ThumbnailsList.isSelected.get(1));

		// Delete all asks first; Cancel keeps the files.
		choose(album, 0, 3);
		pressOk(false);
		assertTrue(file("STRWiFiScope/Pictures/1000.p01").exists());
		choose(album, 0, 3);
		pressOk(true);
		assertEquals(0, file("STRWiFiScope/Pictures").list().length);
		assertEquals(0, grid(album).getAdapter().getCount());
		// Delete all empties only the folder being shown, so the recording stays.
		assertTrue(file("STRWiFiScope/Videoes/4000.v01").exists());
	}

	@Test
	public void longPressSelectsAndTrashTapDeletesOnlySelected() throws Exception {
		FileListView album = album();
		longPress(album, 0);
		// A second long press on the same cell clears its selection again.
		longPress(album, 2);
		longPress(album, 2);
		assertEquals(R.color.SelectedBkgrd, background(album, 0));
		assertEquals(R.color.black_overlay, background(album, 2));
		// A tap on Trash deletes only the selected cells.
		Host.tap(album.findViewById(R.id.Trash));
		assertFalse(file("STRWiFiScope/Pictures/1000.p01").exists());
		String[] sLeft = file("STRWiFiScope/Pictures").list();
		Arrays.sort(sLeft);
		assertArrayEquals(new String[] {"2000.p01", "3000.p01"}, sLeft);
		assertEquals(2, grid(album).getAdapter().getCount());

		// A long press on Trash asks to delete all; the finger's lifting deletes nothing.
		longPress(album, 0);
		View trash = album.findViewById(R.id.Trash);
		// Down, long click, then up at 900 ms: the lifting finger must not also delete the
		// selected file.
		trash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(trash.performLongClick());
		trash.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(2, file("STRWiFiScope/Pictures").list().length);
		pressOk(true);
		assertEquals(0, file("STRWiFiScope/Pictures").list().length);
	}

	@Test
	public void exportCopiesPictureAndVideoIntoDcim() throws Exception {
		FileListView album = album();
		// Export copies a picture into DCIM as .jpg; a video goes there as .avi, checked by its
		// "RIFF" start.
		choose(album, 2, 4);
		assertArrayEquals(Files.readAllBytes(file("STRWiFiScope/Pictures/3000.p01").toPath()),
				Files.readAllBytes(file("DCIM/3000.jpg").toPath()));
		assertEquals("File: 3000.p01 is exported to " + file("DCIM/3000.jpg"), ShadowToast.getTextOfLatestToast());
		album.findViewById(R.id.Videoes).performClick();
		choose(album, 0, 4);
		assertEquals("RIFF", new String(Files.readAllBytes(file("DCIM/4000.avi").toPath()), 0, 4));
	}

	@Test
	public void propertiesListIdResolutionDateAndSize() throws Exception {
		FileListView album = album();
		choose(album, 0, 5);
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		assertEquals("Id:  1000.p01", items[0]);
		assertEquals("Resolution:  640x480", items[1]);
		assertTrue(items[2].toString().matches("Date:  \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		long iSize = file("STRWiFiScope/Pictures/1000.p01").length();
		// Size in KB with two decimals, e.g. 1536 bytes gives "1.50KB".
		assertEquals(String.format("Size:  %.2fKB", iSize / 1024.0), items[3]);

		album.findViewById(R.id.Videoes).performClick();
		choose(album, 0, 5);
		items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		assertEquals("Resolution:  320x240", items[1]);
	}

	@Test
	public void backClearsSelectionThenReturnsOrExits() throws Exception {
		FileListView album = album();
		longPress(album, 1);
		// reset() clears the earlier dialogs, so the null check proves that this back press opened
		// none.
		ShadowAlertDialog.reset();
		// With a selection, the first back press only clears it.
		album.onBackPressed();
		assertFalse(ThumbnailsList.isSelected.get(1));
		assertEquals(R.color.black_overlay, background(album, 1));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		album.onBackPressed();
		// Item 0 goes back to Welcome and finishes the album.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(album.isFinishing());
		assertEquals(Welcome.class.getName(), startedActivity(album));

		album = Robolectric.buildActivity(FileListView.class).setup().get();
		album.onBackPressed();
		// Item 1 exits without starting anything.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(album.isFinishing());
		assertNull(shadowOf(album).getNextStartedActivity());
	}

	@Test
	public void menuDeletesAllShowsHelpAndAbout() throws Exception {
		FileListView album = album();
		// The menu items are, in order: delete all, help, about.
		Menu menu = new RoboMenu(album);
		album.onCreateOptionsMenu(menu);
		MenuItem[] items = {menu.getItem(0), menu.getItem(1), menu.getItem(2)};

		album.onOptionsItemSelected(items[0]);
		pressOk(true);
		assertEquals(0, file("STRWiFiScope/Pictures").list().length);

		album.onOptionsItemSelected(items[1]);
		Intent intent = shadowOf(album).getNextStartedActivity();
		assertEquals(WebViewer.class.getName(), intent.getComponent().getClassName());
		assertEquals("file:///android_asset/help.htm", intent.getStringExtra("url"));
		// "from" is "FileListView", so WebViewer's back press does not start Preview.
		assertEquals("FileListView", intent.getStringExtra("from"));

		album.onOptionsItemSelected(items[2]);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		String sText = shadowOf(dialog.getWindow().getDecorView()).innerText();
		// The about dialog's text holds the app's Version string.
		assertTrue(sText, sText.contains(album.getString(R.string.Version)));
	}
}
