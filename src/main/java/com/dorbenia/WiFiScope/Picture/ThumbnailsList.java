/*
 * Lists the saved picture or video files of the folder picked by iFileType, sorted by name, and
 * draws each as a downscaled thumbnail whose background shows whether it is selected. setFileType
 * rebuilds paths and isSelected together, so the two lists stay the same length with matching
 * indexes. Both are static, so every instance and the album screen share them. Thumbnails are
 * decoded again on each getView call: a picture from its whole file, a video from its first frame
 * record.
 */
package com.dorbenia.WiFiScope.Picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dorbenia.WiFiScope.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Adapter of the album grid: one thumbnail per picture (*.p01) or video (*.v01) that MjpegView
 * saved under STRWiFiScope on external storage.
 */
public class ThumbnailsList extends BaseAdapter implements AdapterView.OnItemLongClickListener {
	public static final int THUMB_WIDTH = 160;
	public static final int THUMB_HEIGHT = 120;

	/**
	 * Static, so a new adapter reopens the folder last chosen, because the constructor passes it
	 * back to setFileType.
	 */
	public static int iFileType = R.id.Pictures;
	/**
	 * Paths of the listed files, null when external storage is not mounted. A deleted file's slot
	 * is blanked to "" by FileListView.
	 */
	public static ArrayList<String> paths = null;
	/**
	 * One flag per entry of paths, at the same index; cleared even when storage is missing, when
	 * it stays empty.
	 */
	public static ArrayList<Boolean> isSelected = new ArrayList<Boolean>();

	private Context mContext;

	public ThumbnailsList(Context context) {
		mContext = context;
		setFileType(iFileType);
	}

	public void setFileType(int iType) {
		iFileType = iType;
		isSelected.clear();
		// With no mounted storage, paths is null and getCount returns 0, so the grid never asks
		// for an item or a view.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			paths = null;
			return;
		}
		String sFolder = "/STRWiFiScope/Pictures";
		String sSuffix = ".p01";
		if (iFileType == R.id.Videoes) {
			sFolder = "/STRWiFiScope/Videoes";
			sSuffix = ".v01";
		}
		paths = new ArrayList<String>();
		// listFiles returns null for a missing or unreadable folder, which leaves an empty list.
		File[] files = new File(Environment.getExternalStorageDirectory().getPath() + sFolder).listFiles();
		if (files != null) {
			// Files sort by path, so "1000.p01" comes before "2000.p01" and grid order follows the
			// names.
			Arrays.sort(files);
			for (File file : files) {
				// Subfolders and files with the other type's suffix are skipped.
				if (file.isFile() && file.getName().endsWith(sSuffix)) {
					paths.add(file.getPath());
					isSelected.add(false);
				}
			}
		}
	}

	public int getCount() {
		return (paths == null) ? 0 : paths.size();
	}

	public Object getItem(int position) {
		return paths.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new GridView.LayoutParams(THUMB_WIDTH, THUMB_HEIGHT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(4, 4, 4, 4);
		} else {
			imageView = (ImageView) convertView;
		}
		String sPath = paths.get(position);
		// A blanked slot gets the black drawable without touching the disk.
		Bitmap bitmap = (sPath.length() == 0) ? null : decodeThumbnail(sPath);
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		else
			imageView.setImageResource(R.drawable.black);
		// Set on every bind, because a recycled cell still carries the background of the cell it
		// showed before.
		imageView.setBackgroundResource(isSelected.get(position) ? R.color.SelectedBkgrd : R.color.black_overlay);
		return imageView;
	}

	/**
	 * A long press on a thumbnail toggles its selection. A deleted file's blanked slot is ignored,
	 * as FileListView ignores clicks on it.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		// Returning true consumes the press, so no item click follows it.
		if (paths.get(position).length() == 0) return true;
		isSelected.set(position, !isSelected.get(position));
		v.setBackgroundResource(isSelected.get(position) ? R.color.SelectedBkgrd : R.color.black_overlay);
		return true;
	}

	/**
	 * A picture is decoded from its file, a video from the JPEG of its first frame record.
	 */
	private Bitmap decodeThumbnail(String sPath) {
		byte[] bJpeg;
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(sPath));
			try {
				if (iFileType == R.id.Videoes) {
					// The frame record then holds the JPEG size and a time that is read and
					// dropped, so the stream stops at the first JPEG.
					in.skipBytes(VideoPlay.VIDEO_HEAD_SIZE);
					bJpeg = new byte[in.readInt()];
					in.readInt();
				} else {
					bJpeg = new byte[(int) new File(sPath).length()];
				}
				in.readFully(bJpeg);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure, a short file included, returns null and the cell shows the black
			// drawable.
			Log.e("WiFiScope.ThumbnailsList", "Can't read " + sPath, e);
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bJpeg, 0, bJpeg.length, opts);
		opts.inSampleSize = 1;
		// Doubles the sample size while the result would stay at least THUMB_WIDTH wide: 640 wide
		// gives 2, then 4 (640/8=80 stops), so the bitmap is 160 wide; 320 gives 2; anything under
		// 320 stays at 1.
		while (opts.outWidth / (opts.inSampleSize * 2) >= THUMB_WIDTH)
			opts.inSampleSize *= 2;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(bJpeg, 0, bJpeg.length, opts);
	}
}
