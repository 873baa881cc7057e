/*
 * One Robolectric test plays a four-frame video, with frames at 0, 1, 2 and 3 s, in VideoPlay. It
 * moves the main looper's clock forward and reads the seek bar and the time label to check when
 * frames appear. Playing starts on open, and the play button pauses and resumes. A seek lands on a
 * frame time and waits for the next frame's gap before advancing.
 */
package com.dorbenia.WiFiScope.Picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorbenia.WiFiScope.Host;
import com.dorbenia.WiFiScope.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {
	@Test
	public void playsFramesAtTheirTimesPausesAndSeeks() throws Exception {
		Host.mountStorage();
		File video = Host.writeVideo("1000.v01", 320, 240, new int[] {0, 1000, 2000, 3000});
		Intent intent = new Intent(Host.context(), VideoPlay.class).putExtra("filePath", video.getPath());
		VideoPlay play = Robolectric.buildActivity(VideoPlay.class, intent).setup().get();
		SeekBar seekBar = (SeekBar) play.findViewById(R.id.seekBar);
		TextView playTime = (TextView) play.findViewById(R.id.textViewPlayTime);
		// The bar's maximum is the time of the last frame.
		assertEquals(3000, seekBar.getMax());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// At 1.5 s the frame timed at 1000 ms is the one shown.
		assertEquals(1000, seekBar.getProgress());
		assertEquals("00:01 / 00:03", playTime.getText().toString());
		ImageView image = (ImageView) play.findViewById(R.id.imageViewVideo);
		assertNotNull(image.getDrawable());
		assertEquals(320, image.getDrawable().getIntrinsicWidth());

		// Playback is already running, so this first click pauses it and the clock moves without
		// progress.
		play.findViewById(R.id.imageButtonPlay).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(1000, seekBar.getProgress());
		// Play resumes at the frame shown: the next one waits for its gap.
		play.findViewById(R.id.imageButtonPlay).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals(1000, seekBar.getProgress());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(2000, seekBar.getProgress());
		play.findViewById(R.id.imageButtonPlay).performClick();

		// Asking for 500 ms puts the bar back to 0, the frame before that time.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
		assertEquals(0, seekBar.getProgress());
		play.findViewById(R.id.imageButtonPlay).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(1000, seekBar.getProgress());
	}
}
