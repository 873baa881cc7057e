package com.dorbenia.WiFiScope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FileListViewTest {
	@Test
	public void albumListsPictureThumbnails() throws Exception {
		Host.mountStorage();
		Host.writePicture("1000.p01", 640, 480, 30f);
		Host.writePicture("2000.p01", 640, 480, -1f);
		Host.writeVideo("3000.v01", 320, 240, new int[] {0, 40});
		FileListView album = Robolectric.buildActivity(FileListView.class).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		ImageView cell = (ImageView) grid.getAdapter().getView(0, null, grid);
		assertNotNull(cell.getDrawable());
		assertEquals(160, cell.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void albumWithoutStorageWarnsAndExits() {
		FileListView album = Robolectric.buildActivity(FileListView.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(album.isFinishing());
	}
}
