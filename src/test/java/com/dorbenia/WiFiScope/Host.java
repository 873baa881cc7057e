package com.dorbenia.WiFiScope;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/**
 * What a phone gives the app and a run has to set up: mounted external storage and the device
 * address in preview.cfg; and files in the layouts MjpegView writes.
 */
public class Host {
	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();
	}

	public static void pointAtDevice(String sStreamPort) throws Exception {
		OutputStream out = context().openFileOutput("preview.cfg", Context.MODE_PRIVATE);
		out.write(("sIP=127.0.0.1\nsPort=" + sStreamPort + "\n").getBytes());
		out.close();
	}

	/** A socket listening on this machine, for a device that answers otherwise than the stand-in. */
	public static ServerSocket listen(int iPort) throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), iPort));
		return server;
	}

	/** Runs the main looper while the app's own threads work, until bDone holds or lMillis pass. */
	public static boolean until(BooleanSupplier bDone, long lMillis) throws InterruptedException {
		long lEnd = System.currentTimeMillis() + lMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (bDone.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > lEnd)
				return false;
			Thread.sleep(50);
		}
	}

	/** A finger's tap on a view whose OnTouchListener acts on ACTION_DOWN and ACTION_UP. */
	public static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** A JPEG of the given size: a coloured field with a white bar, so that frames differ. */
	public static byte[] jpeg(int iWidth, int iHeight, int iColor) {
		Bitmap bitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(iColor);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		new Canvas(bitmap).drawRect(iWidth / 4, iHeight / 4, iWidth / 2, iHeight / 2, paint);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	public static File folder(String sName) {
		File dir = new File(Environment.getExternalStorageDirectory(), "STRWiFiScope/" + sName);
		dir.mkdirs();
		return dir;
	}

	/** A picture as MjpegView captures it: JPEG, then FFFFFFFF, magnification, 1280, 960, 2240. */
	public static File writePicture(String sName, int iWidth, int iHeight, float fMag) throws Exception {
		File file = new File(folder("Pictures"), sName);
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		out.write(jpeg(iWidth, iHeight, Color.rgb(40, 90, 160)));
		out.writeInt(0xFFFFFFFF);
		out.writeFloat(fMag);
		out.writeInt(1280);
		out.writeInt(960);
		out.writeInt(2240);
		out.close();
		return file;
	}

	/** A recording as MjpegView writes it: 32-byte header, then per frame size, ms, JPEG. */
	public static File writeVideo(String sName, int iWidth, int iHeight, int[] iTimes) throws Exception {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		DataOutputStream body = new DataOutputStream(frames);
		int iTotal = 0;
		for (int i = 0; i < iTimes.length; i++) {
			byte[] bJpeg = jpeg(iWidth, iHeight, Color.rgb(20 * i % 256, 100, 200));
			body.writeInt(bJpeg.length);
			body.writeInt(iTimes[i]);
			body.write(bJpeg);
			iTotal += bJpeg.length;
		}
		File file = new File(folder("Videoes"), sName);
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		out.writeInt(24);
		out.writeInt(0xFFFFFFFF);
		out.writeInt(iTimes[iTimes.length - 1]);
		out.writeInt(iTimes.length);
		out.writeInt(iTotal);
		out.writeInt(iWidth);
		out.writeInt(iHeight);
		out.writeInt(-100);
		out.write(frames.toByteArray());
		out.close();
		return file;
	}
}
