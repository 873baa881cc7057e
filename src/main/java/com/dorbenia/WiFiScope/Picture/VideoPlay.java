package com.dorbenia.WiFiScope.Picture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorbenia.WiFiScope.R;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Plays a .v01 recording as MjpegView writes it: a 32-byte header, then per frame its JPEG size,
 * its milliseconds since the start and its JPEG. Each frame is shown at its time.
 */
public class VideoPlay extends Activity {
	public static final int VIDEO_HEAD_SIZE = 32;
	public static final int FRAME_HEAD_SIZE = 8;

	private RandomAccessFile rafile = null;
	private ArrayList<Long> listOffset = new ArrayList<Long>();		// where each frame's JPEG starts
	private ArrayList<Integer> listSize = new ArrayList<Integer>();
	private ArrayList<Integer> listTime = new ArrayList<Integer>();	// ms since the start
	private int iCurrentFrame = 0;
	private int iShownFrame = -1;
	private boolean bPlaying = false;
	private long lStartTime;										// uptime of the video's 0 ms

	private ImageView imageViewVideo;
	private ImageButton imageButtonPlay;
	private SeekBar seekBar;
	private TextView textViewPlayTime;
	private Handler handler = new Handler();

	private Runnable runPlay = new Runnable() {
		public void run() {
			ShowFrame(iCurrentFrame);
			iCurrentFrame++;
			if (iCurrentFrame < listTime.size())
				handler.postAtTime(runPlay, lStartTime + listTime.get(iCurrentFrame));
			else {
				// At the end the next Play starts again from the first frame.
				iCurrentFrame = 0;
				Pause();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_playvideo);

		imageViewVideo = (ImageView) findViewById(R.id.imageViewVideo);
		imageButtonPlay = (ImageButton) findViewById(R.id.imageButtonPlay);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		textViewPlayTime = (TextView) findViewById(R.id.textViewPlayTime);

		ReadFrames(getIntent().getStringExtra("filePath"));
		seekBar.setMax(listTime.isEmpty() ? 0 : listTime.get(listTime.size() - 1));

		imageButtonPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bPlaying)
					Pause();
				else
					Play();
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int iProgress, boolean bFromUser) {
				if (!bFromUser || listTime.isEmpty())
					return;
				// The frame shown is the last one whose time is not after the chosen time.
				int i = 0;
				while (i + 1 < listTime.size() && listTime.get(i + 1) <= iProgress)
					i++;
				iCurrentFrame = i;
				ShowFrame(i);
				if (bPlaying) {
					handler.removeCallbacks(runPlay);
					Play();
				}
			}
			public void onStartTrackingTouch(SeekBar bar) {
			}
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});

		if (!listTime.isEmpty())
			Play();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (rafile != null)
				rafile.close();
		} catch (IOException e) {
		}
	}

	/**
	 * The records are read to the end of the file, so a recording whose header was never updated
	 * still plays.
	 */
	private void ReadFrames(String filePath) {
		try {
			rafile = new RandomAccessFile(filePath, "r");
			long lPos = VIDEO_HEAD_SIZE;
			while (lPos + FRAME_HEAD_SIZE <= rafile.length()) {
				rafile.seek(lPos);
				int iSize = rafile.readInt();
				int iTime = rafile.readInt();
				if (iSize <= 0 || lPos + FRAME_HEAD_SIZE + iSize > rafile.length())
					break;
				listOffset.add(lPos + FRAME_HEAD_SIZE);
				listSize.add(iSize);
				listTime.add(iTime);
				lPos += FRAME_HEAD_SIZE + iSize;
			}
		} catch (Exception e) {
			Log.e("WiFiScope.VideoPlay", "Can't read " + filePath, e);
		}
	}

	private void ShowFrame(int iFrame) {
		iShownFrame = iFrame;
		try {
			byte[] bJpeg = new byte[listSize.get(iFrame)];
			rafile.seek(listOffset.get(iFrame));
			rafile.readFully(bJpeg);
			Bitmap bitmap = BitmapFactory.decodeByteArray(bJpeg, 0, bJpeg.length);
			if (bitmap != null)
				imageViewVideo.setImageBitmap(bitmap);
		} catch (IOException e) {
			Log.e("WiFiScope.VideoPlay", "Frame read error", e);
		}
		int iTime = listTime.get(iFrame);
		seekBar.setProgress(iTime);
		textViewPlayTime.setText(String.format("%02d:%02d / %02d:%02d", iTime / 60000, iTime / 1000 % 60,
				seekBar.getMax() / 60000, seekBar.getMax() / 1000 % 60));
	}

	private void Play() {
		if (listTime.isEmpty())
			return;
		bPlaying = true;
		imageButtonPlay.setImageResource(R.drawable.pause);
		// After a pause the frame shown is the one before iCurrentFrame: play resumes from its time,
		// so the next frame waits for its gap. Otherwise iCurrentFrame is shown at once.
		int iFrom = (iCurrentFrame > 0 && iShownFrame == iCurrentFrame - 1) ? iShownFrame : iCurrentFrame;
		lStartTime = SystemClock.uptimeMillis() - listTime.get(iFrom);
		handler.postAtTime(runPlay, lStartTime + listTime.get(iCurrentFrame));
	}

	private void Pause() {
		bPlaying = false;
		handler.removeCallbacks(runPlay);
		imageButtonPlay.setImageResource(R.drawable.play);
	}
}
