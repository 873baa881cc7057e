/*
 * Shows a live MJPEG stream on a SurfaceView and can save the shown frames as picture or video
 * files on external storage. startPlayback runs MjpegViewThread, which opens the HTTP stream,
 * reads each JPEG into the shared bJpeg/iCopied pair and calls DrawPreview on that same thread.
 * DrawPreview decodes the frame into a reused bitmap, carries out any capture request set through
 * Capture, draws the frame scaled between the tool-button margins and adds an fps overlay. Stream
 * failures and stream end go to hNotify as NETSTATE messages. The magnification used in saved
 * files is kept in an app-private properties file.
 */
package com.dorbenia.WiFiScope.Mjpeg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.dorbenia.WiFiScope.Preview;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MjpegView extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * The message's arg1 is -1 when the HTTP request fails, otherwise the stream's iErrorCode when
	 * the stream stops running.
	 */
	public static final int NETSTATE = 0x102; 	// message id

	/**
	 * These are bit masks tested in DrawPreview: bit 1 puts the overlay on the top edge (else
	 * bottom) and bit 8 on the left edge (else right); e.g. LOWER_RIGHT, 6, has neither bit.
	 */
	public final static int POSITION_UPPER_LEFT  = 9;
	public final static int POSITION_UPPER_RIGHT = 3;
	public final static int POSITION_LOWER_LEFT  = 12;
	public final static int POSITION_LOWER_RIGHT = 6;

	public final static int SIZE_STANDARD       = 1;
	public final static int SIZE_BEST_FIT       = 4;
	public final static int SIZE_FULLSCREEN     = 8;
	public final static int SIZE_INT     		= 4;
	public final static int STAND_HEIGHT		= 960;
	/**
	 * Written into every picture trailer as fixed values; they do not come from the decoded
	 * frame's size.
	 */
	public final static int STAND_WIDTH			= 1280;
	public final static int TOOL_BUTTON_WIDTH	= 72;		//width of each tool button

	long debugTime1;
	long debugTime2;
	private MjpegViewThread thread;
	private MjpegInputStream mIn = null;
	private boolean showFps = false;
	/**
	 * Keeps the stream loop going; stopPlayback clears it, and so does the stream thread when the
	 * connection fails or the stream stops.
	 */
	private boolean mRun = false;
	/**
	 * Set and cleared by the surface callbacks; while false, DrawPreview neither draws nor
	 * captures.
	 */
	private boolean surfaceDone = false;
	private Paint overlayPaint;
	private int overlayTextColor;
	private int overlayBackgroundColor;
	private int ovlPos;
	private int dispWidth;
	private int dispHeight;
	private int frameCounter = 0;
	/**
	 * Start of the current fps window, and also the signal stopPlayback waits on: the stream
	 * thread sets it when its loop starts and sets it to 0 on exit.
	 */
	private long start;
	private Bitmap ovl;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * The stream thread replaces this with the array returned by getJpegData; only the first
	 * iCopied bytes hold the current frame.
	 */
	private static byte[] bJpeg = new byte[MjpegInputStream.MAX_JPEG]; 	//allocate for max frame
	private BitmapFactory.Options opts = new BitmapFactory.Options();
	/**
	 * Reused as inBitmap for the next decode; null makes DrawPreview read the frame size again
	 * before decoding.
	 */
	private Bitmap PreviewBmp = null;
	private int iCopied = 0;
	public int iPictureWidth = 0;
	public int iPictureHeight = 0;
	/**
	 * Written by Capture from any thread and read on the stream thread by the next DrawPreview
	 * call.
	 */
	private int iCapture = Preview.Capture_Mode_Idel;	// a Preview.Capture_Mode_* request
	public float fValuePerUnit = -1.0f;
	/**
	 * Big-endian scratch buffers: a 32-byte video header (8 ints) and an 8-byte per-frame record
	 * of length and elapsed milliseconds.
	 */
	private ByteBuffer bbHead = ByteBuffer.allocate(4*8);
	private ByteBuffer bbBody = ByteBuffer.allocate(4*2);
	private int iTotalFram = 0;
	private int iTotalLength = 0;
	private String strinFileName;
	private float  fMag = -1.0f;			//magnification
	private long lTime;
	/**
	 * Open capture file; outside a picture write, non-null means a video recording is in progress.
	 */
	private FileOutputStream fs = null;
	public  String url = "http://10.10.1.1:8196";
	Paint p = new Paint();
    PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
    /**
     * Must be set before startPlayback, since the stream thread sends NETSTATE messages to it
     * without a null check.
     */
    public Handler hNotify;
	
	//calculate destination rectangle
	private Rect destRect(int bmw,int bmh) {
		int tempx;
		int tempy;
		// The smaller scale keeps the aspect ratio. With a 1280x720 display and a 640x480 frame:
		// 1136/640 = 1.775 and 720/480 = 1.5. That picks 1.5, giving 960x720 at x=160, y=0.
		int tempWidth = dispWidth - 2*TOOL_BUTTON_WIDTH; //two buttons width
		float fRatew = (float)tempWidth/(float)bmw;
		float fRateh = (float)dispHeight/(float)bmh;
		float fRate = 1.0f;
		
		if (fRatew < fRateh) {
			fRate = fRatew;
		} else {
			fRate = fRateh;
		}
		int desWidth = (int)((float)bmw * fRate);
		int desHeight = (int)((float)bmh * fRate);
		
		// The picture is centred on the full display width. Because its width is at most
		// dispWidth-2*TOOL_BUTTON_WIDTH, at least one button width stays free on each side.
		tempx = (dispWidth / 2) - (desWidth / 2);
		tempy = (dispHeight / 2) - (desHeight / 2);
		
		return new Rect(tempx, tempy, desWidth + tempx, desHeight + tempy );
	}
	
	/**
	 * Same update as surfaceChanged, for callers that know the size before the surface reports it.
	 */
	public void setSurfaceSize(int width, int height) {
		// synchronized to make sure these all change atomically
		synchronized(mSurfaceHolder) {
			dispWidth = width;
			dispHeight = height;
		}
	}
	
	/**
	 * The bitmap is 2 pixels wider and taller than the text bounds, so the text gets a 1-pixel
	 * border of background colour. It is centred vertically with ascent and descent. The colour of
	 * the passed paint is left as the text colour.
	 */
	private Bitmap makeFpsOverlay(Paint p, String text) {
		Rect b = new Rect();
		p.getTextBounds(text, 0, text.length(), b);
		int bwidth  = b.width()+2;
		int bheight = b.height()+2;
		Bitmap bm = Bitmap.createBitmap(bwidth, bheight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		p.setColor(overlayBackgroundColor);
		c.drawRect(0, 0, bwidth, bheight, p);
		p.setColor(overlayTextColor);
		c.drawText(text, -b.left+1,
			(bheight/2)-((p.ascent()+p.descent())/2)+1, p);
		return bm;
	}
	
	/**
	 * Runs on the stream thread while holding the surface holder lock, which is the same lock that
	 * guards the display size. It handles one stored frame: bNewFrame false redraws the last frame
	 * without counting it for fps, but a pending capture still acts on it. The canvas is always
	 * posted, even if decoding fails.
	 */
	private void DrawPreview(boolean bNewFrame) {
		if (!surfaceDone) return;
		synchronized (mSurfaceHolder) {
			Canvas c = mSurfaceHolder.lockCanvas();			
			if (c == null) return;
			if(PreviewBmp==null) {
				//decode frame to get frame dimension
				opts.inSampleSize = 1;
				opts.inJustDecodeBounds = true;
				opts.inBitmap = null;
				BitmapFactory.decodeByteArray(bJpeg, 0, iCopied, opts);
				iPictureWidth = opts.outWidth;
				iPictureHeight = opts.outHeight;
			}
			if ((iPictureWidth > 0) && (iPictureHeight > 0)) {
			
				Rect destRect = destRect(iPictureWidth,iPictureHeight);
				
				//start to decode frame
				opts.inJustDecodeBounds = false;
				// Decoding into the previous bitmap avoids an allocation per frame.
				opts.inBitmap = PreviewBmp;
				try {
					PreviewBmp=BitmapFactory.decodeByteArray(bJpeg, 0, iCopied, opts);
				} catch (IllegalArgumentException ex) {
					// A reuse that does not fit throws here; clearing the bitmap makes the next
					// call decode into a fresh one.
					PreviewBmp=null;
				}
				if (PreviewBmp != null) {
				
					iPictureWidth = opts.outWidth;
					iPictureHeight = opts.outHeight;
					
					//start capture if request
					switch (iCapture) {
						case Preview.Capture_Mode_Idel:
							break;
						// Picture and StopVideo clear the request first, so they act on one frame only.
						case Preview.Capture_Mode_Picture:
							iCapture = Preview.Capture_Mode_Idel;
							// The millisecond timestamp is the whole file name, so two pictures
							// taken in the same millisecond would share one name.
							strinFileName = Environment.getExternalStorageDirectory().getPath()+ "/STRWiFiScope/Pictures/" + System.currentTimeMillis() + ".p01";
							try {
								fs = new FileOutputStream(strinFileName);
								fs.write(bJpeg, 0, iCopied);
								// Picture file layout: the raw JPEG bytes, four 0xFF bytes, then a
								// 16-byte trailer.
								byte[] s = {-1,-1,-1,-1};
								fs.write(s);
								ByteBuffer EXTRA = ByteBuffer.allocate(4);
								byte[] f = EXTRA.putFloat(fMag).array();
								fs.write(f);
								// f is EXTRA's backing array, so each putInt at index 0 overwrites
								// it before the next write: the trailer holds fMag as a big-endian
								// float, then STAND_WIDTH, STAND_HEIGHT and 2240 as big-endian
								// ints.
								EXTRA.putInt(0, STAND_WIDTH);
								fs.write(f);
								EXTRA.putInt(0, STAND_HEIGHT);
								fs.write(f);
								EXTRA.putInt(0, 2240);
								fs.write(f);
								fs.close();
								fs = null;
							} catch (Exception e) {
								e.printStackTrace();
								try {
									if (fs != null) fs.close();
								} catch (IOException e1) {
								}
								fs = null;
							}
							break;
						// StartVideo does not reset iCapture, so every decoded frame is appended
						// until StopVideo is requested. A failed write closes the file and ends the
						// recording.
						case Preview.Capture_Mode_StartVideo:
							try {
								if (fs == null) {
									lTime = System.currentTimeMillis();
									iTotalFram = 0;
									iTotalLength = 0;
									strinFileName = Environment.getExternalStorageDirectory().getPath()+ "/STRWiFiScope/Videoes/" + System.currentTimeMillis() + ".v01";
									// The 32-byte video header holds these ints at offsets 0..28.
									// Offsets 8, 12 and 16 are placeholders until StopVideo rewrites
									// them in place. Offset 28 is magnification times 100, e.g.
									// 2.5 gives 250 and the unset -1 gives -100.
									bbHead.putInt(0, 24);
									bbHead.putInt(4, 0xFFFFFFFF);
									bbHead.putInt(8, 0xFFFFFFFF);
									bbHead.putInt(12, iTotalFram);
									bbHead.putInt(16, iTotalLength);
									bbHead.putInt(20, iPictureWidth);
									bbHead.putInt(24, iPictureHeight);
									bbHead.putInt(28, (int)(100*fMag));
									fs = new FileOutputStream(strinFileName);
									fs.write(bbHead.array());
									// Each frame follows as an 8-byte record (JPEG length,
									// milliseconds since lTime) and then the JPEG bytes, e.g. a
									// 30000-byte frame 400 ms in gives the ints 30000 and 400.
									bbBody.putInt(0, iCopied);
									bbBody.putInt(4, (int)(System.currentTimeMillis() - lTime));
									iTotalFram++;
									iTotalLength+=iCopied;
									fs.write(bbBody.array());
									fs.write(bJpeg, 0, iCopied);
								} else {
									bbBody.putInt(0, iCopied);
									bbBody.putInt(4, (int)(System.currentTimeMillis() - lTime));
									iTotalFram++;
									iTotalLength+=iCopied;
									fs.write(bbBody.array());		
									fs.write(bJpeg, 0, iCopied);
								}
							} catch (Exception e) {
								e.printStackTrace();
								try {
									if (fs != null) fs.close();
								} catch (IOException e1) {
								}
								fs = null;
								iCapture = Preview.Capture_Mode_Idel;
							}
							break;
						case Preview.Capture_Mode_StopVideo:
							iCapture = Preview.Capture_Mode_Idel;
							try {
								// If no recording was open, StopVideo only clears the request.
								if (fs != null) {
									// The stop frame is written as the last frame. lTime then
									// changes from the start time to the total duration, so that
									// frame's timestamp equals the duration stored in the header.
									iTotalFram++;
									iTotalLength+=iCopied;
									lTime = (System.currentTimeMillis() - lTime);
									bbBody.putInt(0, iCopied);
									bbBody.putInt(4, (int)lTime);
									fs.write(bbBody.array());
									fs.write(bJpeg, 0, iCopied);
									fs.close();
									fs = null;
									//update duration, frame count and total length
									bbHead.putInt(8, (int)(lTime));
									bbHead.putInt(12, iTotalFram);
									bbHead.putInt(16, iTotalLength);
									RandomAccessFile rafile=null;
									File file = new File(strinFileName);
									try {
										rafile = new RandomAccessFile(file, "rw");
									} catch(IOException e) {
										e.printStackTrace();
										// This leaves the switch, so the closed file keeps its
										// placeholder header.
										break;
									}
									//replace header
									try {
										rafile.seek(0);
										rafile.write(bbHead.array());
										if (rafile!=null) rafile.close();		
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								fs = null;
							}
						break;	
					}
					
					//Clean up background area
					c.drawColor(0xFF000000);
					
					//Draw preview
					c.drawBitmap(PreviewBmp, null, destRect, p);
					
					if (showFps) {				
						p.setXfermode(mode);
						if (ovl != null) {
							int height = 0;
							int x = 0;
							
							if ((ovlPos & 1) == 1)
								height = destRect.top;
							else
								height = destRect.bottom- ovl.getHeight();
							// Example: UPPER_LEFT, 9, has both bits, so the overlay's top-left
							// corner sits at the frame's top-left corner.
							if ((ovlPos & 8) == 8)
								x = destRect.left;
							else
								x = (destRect.right - ovl.getWidth());				    				
							c.drawBitmap(ovl,x, height, null);
						}
						p.setXfermode(null);
						
						// Redraws of an old frame are not counted, so the shown rate covers only
						// frames that came from the stream.
						if(bNewFrame) frameCounter++;
				    	long end = System.currentTimeMillis();
				    	// Every 2 s or more the text is rebuilt, e.g. 50 frames in 2000 ms gives
				    	// 50*1000/2000 = 25 fps, and the count starts over.
				    	if(end-start>=2000) {
				    		String fps = iPictureWidth + "x" + iPictureHeight + " " + (int)(frameCounter*1000/(end-start)) + "fps";
				    		frameCounter = 0;
				    		start = end;
					    	ovl = makeFpsOverlay(overlayPaint, fps);
				    	}
					}
				}
			}
			mSurfaceHolder.unlockCanvasAndPost(c);
		}
	}
	
	/**
	 * Owns the network side: one thread per startPlayback call, reading frames until mRun is
	 * cleared or the stream stops.
	 */
	public class MjpegViewThread extends Thread
	{

		public MjpegViewThread(SurfaceHolder surfaceHolder)
		{
			mSurfaceHolder = surfaceHolder;
		}
		
		public void run()
		{
			// getJpegData writes the new frame's length into index 1; 0 means this read brought no
			// complete frame.
			int iFrames[] = new int[2];
			// Let's check if a path is valid
			DefaultHttpClient httpclient = new DefaultHttpClient();
			mIn = null;
			Message message = new Message(); 
			message.what = NETSTATE;
			try
			{
				// DefaultHttpClient blocks here until the response headers arrive or the
				// connection fails.
				HttpResponse res = httpclient.execute(new HttpGet(URI.create(url)));
				mIn = new MjpegInputStream(res.getEntity().getContent());
			}
			catch (IOException | IllegalArgumentException e)
			{
				// connection, timeout or socket failure, or an address that is not a URI
				mRun = false;
				message.arg1 = -1;
				hNotify.sendMessage(message); 
				return;
			}
			
			if (mIn != null) {
				// Raises this thread's priority by one step above its current value.
				setPriority(getPriority() + 1);
				iCopied = 0;
				int iFramesWithNoData = 0;
			
				    start = System.currentTimeMillis();
				// After stopPlayback the loop goes on while the stream runs, until a drawn frame has
				// taken a stop-video request, so the recording is closed before the thread ends.
				while (mRun || (iCapture == Preview.Capture_Mode_StopVideo && mIn.bRun)) {
					iFrames[0] = 0;
					iFrames[1] = 0;
					// bJpeg and iCopied are only updated here and only read by DrawPreview on this
					// same thread.
					bJpeg = mIn.getJpegData(iFrames);
					if (iFrames[1] > 0) {
						iCopied = iFrames[1];
						iFramesWithNoData = 0;
						DrawPreview(true);
					} else {
						if (mIn.bRun) {
							if (iCopied > 0) {
								iFramesWithNoData++;
								// While the stream is still alive but idle, the last frame is
								// redrawn on every fifth empty read to keep the screen and overlay
								// current.
								if((iFramesWithNoData % 5) == 0) DrawPreview(false);
							}
						} else {
							// The stream has stopped by itself: the loop ends and the owner is
							// told the stream's error code.
							mRun = false;
							message.arg1 = mIn.iErrorCode;
							hNotify.sendMessage(message);
						}
					}
				}
				// Setting start to 0 is what lets stopPlayback return; dropping the bitmap makes
				// the next session read the frame size again.
				mIn.bRun = false;
				start = 0;
			    PreviewBmp = null;
			}
		}
	}
	
	/**
	 * Sets overlay defaults, loads the saved magnification and makes sure the picture and video
	 * folders exist. When external storage is not mounted, no folder is made and no warning is
	 * shown.
	 */
	private void init(Context context)
	{
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		setFocusable(true);
		overlayPaint = new Paint();
		overlayPaint.setTextAlign(Paint.Align.LEFT);
		overlayPaint.setTextSize(12);
		overlayPaint.setTypeface(Typeface.DEFAULT);
		overlayTextColor = Color.WHITE;
		overlayBackgroundColor = Color.BLACK;
		ovlPos = MjpegView.POSITION_LOWER_RIGHT;
		dispWidth = getWidth();
		dispHeight = getHeight();
		start = System.currentTimeMillis();
		
		//read magnification
		ReadSetting(context,"measure.cfg");
		
		//create save dir
		String status = Environment.getExternalStorageState(); 
		boolean bError = false;
		String strinPathName;
		File destDir;
		if(status.equals(Environment.MEDIA_MOUNTED)) {
			strinPathName = Environment.getExternalStorageDirectory().getPath()+ "/STRWiFiScope";
			destDir = new File(strinPathName);
			if(!destDir.exists()) destDir.mkdirs();
			if(destDir.isDirectory()) {
				//create Pictures directory
				destDir = new File(strinPathName+"/Pictures");
				if(!destDir.exists()) destDir.mkdirs();
				if(!destDir.isDirectory()) bError = true;
				//create Videoes directory
				destDir = new File(strinPathName+"/Videoes");
				if(!destDir.exists()) destDir.mkdirs();
				if(!destDir.isDirectory()) bError = true;
			} else {
				bError = true;
			}	
		}
		if(bError) {
	         Toast.makeText(getContext(),  "Can't create folder to save pictures/videos", Toast.LENGTH_SHORT).show();	
		}
	}

	/**
	 * start is set to 0 before the thread begins, so a stopPlayback during connecting or after a
	 * failed connection does not wait.
	 */
	public void startPlayback() {
		thread = new MjpegViewThread(mSurfaceHolder);
		start=0;
		mRun = true;
        thread.start();
	}
	
	/**
	 * Blocks the calling thread, checking every 300 ms, until the stream thread clears start; a
	 * pending StopVideo request keeps the thread running until that frame is drawn and saved.
	 */
	public void stopPlayback() {
		mRun = false;
		while(start>0) {
			SystemClock.sleep(300);
		}
	}	
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// synchronized to make sure these all change atomically
		synchronized(mSurfaceHolder) {
			dispWidth = width;
			dispHeight = height;
		}
	}	
	
	/**
	 * Stops drawing first, then waits for the stream thread, so no canvas is locked on a destroyed
	 * surface.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceDone = false;
		stopPlayback();
	}
	
	/**
	 * Both constructors run init, which needs a Context for the settings file and the folder
	 * warning.
	 */
	public MjpegView(Context context, AttributeSet attrs) {
		super(context, attrs); init(context);
	}
	
	public MjpegView(Context context) {
		super(context); init(context);
	}
	
	/**
	 * Turns on the fps overlay and connects to sUrl; call setSurfaceSize or wait for
	 * surfaceChanged so destRect has a real display size.
	 */
	public void start(String sUrl){
        showFps = true;
        url = sUrl;
		startPlayback();
	}
	
	/**
	 * Only stores the request; it takes effect on the next frame DrawPreview handles, and
	 * StartVideo keeps recording until StopVideo is stored.
	 */
	public void Capture(int iMode) {
		iCapture = iMode;
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceDone = true;
	}
	
	public void setOverlayPaint(Paint p) {
		overlayPaint = p;
	}
	
	public void setOverlayTextColor(int c) {
		overlayTextColor = c;
	}
	
	public void setOverlayBackgroundColor(int c) {
		overlayBackgroundColor = c;
	}
	
	public void setOverlayPosition(int p) {
		ovlPos = p;
	}

	/**
	 * getter and setter for magnification factor
	 */
	public float getMag() {
		return fMag;
	}
	/**
	 * Saves at once, so later pictures and videos and the next app start use the new value.
	 */
	public void setMag(float f) {
		fMag = f;
		SaveSetting(getContext(),"measure.cfg");
	}
	
	/**
	 * read setting from appStore
	 */
	public void ReadSetting(Context context, String sConfigFileName) {
        // A missing key leaves fMag unchanged, while a value that is not a number resets it to -1;
        // a missing file is only logged.
        Properties props = new Properties();
        try{
            InputStream in = context.openFileInput(sConfigFileName);
            props.load(in);
            in.close();
            
      		String stringValue = props.getProperty("fMagnification");
	        if (stringValue != null) {
	           try {
	           		fMag = Float.parseFloat(stringValue);
	           } catch(NumberFormatException e) {
	           	fMag = -1;
	           }
	        }
        } catch (FileNotFoundException e) {
        	Log.e("WiFiScope.MeasureView.SaveSetting", "config.properties Not Found Exception", e);
        } catch (IOException io) {
        	Log.e("WiFiScope.MeasureView.SaveSetting", "config.properties IO Exception", io);
        }
    }
	
	/**
	 * Save setting to appStore from outer class
	 */
	public void SaveSetting(Context context, String sConfigFileName) {
        // Existing properties are loaded first so other keys survive the rewrite; the file is then
        // replaced in MODE_PRIVATE with fMagnification in Float.toString form, e.g. "2.5".
        Properties props = new Properties();
        InputStream in;
        try {
	        try {
		        in = context.openFileInput(sConfigFileName);
		        props.load(in);
		        in.close();
	        } catch (FileNotFoundException e) {
		        // no saved settings yet, start with empty properties
	        }
	        props.setProperty("fMagnification", Float.toString(fMag));
	        OutputStream out = context.openFileOutput(sConfigFileName,Context.MODE_PRIVATE);
	        props.store(out, null);
	        out.flush();
	        out.close();
        } catch (Exception e) {
	       	Log.e("WiFiScope.MeasureView.SaveSetting", "config.properties Exception", e);
        }
    }	
}
