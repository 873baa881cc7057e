/*
 * Shows a camera's MJPEG stream from sIP:sPort full screen, takes pictures and videos through
 * MjpegView.Capture, and sends settings for the WiFi password, SSID and stream resolution to the
 * device. Each settings dialog first runs GetDeviceFirmwareVersionThread and joins it, which sets
 * bSocketCommand. It then fills the shared fields pcWifiSetting, iCountWifiSetting, bNeedRestart,
 * dialog and handler, and starts a sender thread. The sender thread runs the commands, waits, then
 * either opens Welcome or restarts the stream, and reports its result through handler. ReadSetting
 * loads preview.cfg before the layout is built, and SaveSetting writes it back whenever the
 * activity leaves or a setting changes. The touch listeners, onPause, onBackPressed and the
 * stream-notice handler all share iCaptureMode.
 */
package com.dorbenia.WiFiScope;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenia.WiFiScope.Mjpeg.MjpegView;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.util.Properties;

public class Preview extends Activity {

	// Capture Modes
	final static public int	Capture_Mode_Idel		= 0;
	final static public int	Capture_Mode_Picture	= 1;
	/**
	 * In video mode the value names what the next capture press does: StartVideo means ready to
	 * record, and StopVideo means a recording is running that the next press ends.
	 */
	final static public int	Capture_Mode_StartVideo	= 2;
	final static public int	Capture_Mode_StopVideo	= 3;
	
	
	/**
	 * Any path that leaves the preview or loses the stream checks for StopVideo first, so that a
	 * running recording is ended through mv.Capture.
	 */
	private int				iCaptureMode	= Capture_Mode_Picture;	// Initial picture mode

	public MjpegView	mv;

	public ProgressDialog	dialog;
	public Handler			handler;
	/**
	 * Holds a RadioButton view id, not a resolution. It is 0 when the stream size matches no
	 * option and -1 when the dialog was confirmed with nothing checked.
	 */
	public int				iPreviewSetting	= R.id.RadioButton1280x960FPS30;

	public String			sPort			= "8196";
	public String			sIP				= "10.10.1.1";

	ImageView				imageView;
	TextView				textMag;

	/**
	 * A positive value is a magnification read from the view. -1 marks none or reset, and the
	 * MagReset listener reacts to touches only while this is above 0.
	 */
	private float			fMag			= -1;

	/**
	 * TCP port used only by SendSocketCommandThread. The socket and the two streams below are
	 * replaced for every command it sends.
	 */
	private int				settingPORT		= 43434;
	private Socket			socket			= null;
	private DataInputStream	dis				= null;
	private DataOutputStream	dos				= null;

	public AlertDialog		wifiSettingDlg;
	public AlertDialog		infoSettingDlg;
	public AlertDialog		passwordSettingDlg;
	private AlertDialog		previewSettingDlg;
	private AlertDialog		ssidSettingDlg;

	/**
	 * Number of leading entries of pcWifiSetting that the sender thread runs. It is at most 4
	 * here, within the 5 slots, and the thread sets it back to 0 when done.
	 */
	private int				iCountWifiSetting		= 0;
	private String[]		pcWifiSetting			= new String[5];

	private SoundPool		soundPool;
	private int				idSoundShutter;
	private int				idSoundStart;
	private int				idSoundStop;

	/**
	 * Chooses how a sender thread ends: true opens Welcome, because the device reboots, and false
	 * restarts the stream in this activity.
	 */
	private boolean			bNeedRestart			= false;

	/**
	 * Set by the firmware probe. It stays true unless the probe URL answers HTTP 200, and true
	 * selects socket commands over URL commands.
	 */
	private boolean			bSocketCommand			= true;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only loads fields, so it can run before the window is set up. requestWindowFeature below
		// must come before setContentView.
		ReadSetting("preview.cfg");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_preview);

		// A pool of at most 3 streams. The ids returned by load are what the later play calls use.
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
	 	idSoundShutter = soundPool.load(this, R.raw.shutter, 1);
		idSoundStart = soundPool.load(this, R.raw.start, 1);
		idSoundStop = soundPool.load(this, R.raw.stop, 1);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Preview Setting
		ImageView imageView = (ImageView) findViewById(R.id.PreviewSetting);
		// Each button follows one pattern: ACTION_DOWN shows the pressed image, and ACTION_UP
		// restores it and acts. Returning true consumes ACTION_DOWN, which is what lets the view
		// receive the matching ACTION_UP.
		OnTouchListener listen = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setImageResource(R.drawable.previewsettingpressed);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setImageResource(R.drawable.previewsetting);
					onClickPreviewSetting();
				}

				return true;
			}
		};
		imageView.setOnTouchListener(listen);

		// Mode: Picture/Video
		imageView = (ImageView) findViewById(R.id.Mode);
		listen = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if((iCaptureMode == Capture_Mode_Idel) || (iCaptureMode == Capture_Mode_Picture))
					{
							((ImageView) v).setImageResource(R.drawable.modepicturepressed);
					}
					if((iCaptureMode == Capture_Mode_StartVideo) || (iCaptureMode == Capture_Mode_StopVideo))
					{
						((ImageView) v).setImageResource(R.drawable.modevideopressed);
					}
				}

				if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					// While a recording runs, the toggle first stops it, which sets StartVideo,
					// and then the else-if below turns it into Picture. So StopVideo goes to
					// StartVideo and then to Picture in one touch.
					if(iCaptureMode == Capture_Mode_StopVideo)
					{
						mv.Capture(iCaptureMode);
						((ImageView) findViewById(R.id.Capture)).setImageResource(R.drawable.capture);
						soundPool.play(idSoundStop, 1, 1, 0, 0, 1);	
						iCaptureMode = Capture_Mode_StartVideo;
					}

					// Idel or Picture become StartVideo, meaning video mode is ready but not yet
					// recording.
					if((iCaptureMode == Capture_Mode_Picture) || (iCaptureMode == Capture_Mode_Idel))
					{
						iCaptureMode = Capture_Mode_StartVideo;
						((ImageView) v).setImageResource(R.drawable.modevideo);
					}
					else if ((iCaptureMode == Capture_Mode_StartVideo) || (iCaptureMode == Capture_Mode_StopVideo))
					{
						iCaptureMode = Capture_Mode_Picture;
						((ImageView) v).setImageResource(R.drawable.modepicture);						
					}
				}
				return true;
			}
		};
		imageView.setOnTouchListener(listen);

		// Capture
		imageView = (ImageView) findViewById(R.id.Capture);
		listen = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setImageResource(R.drawable.capturepressed);
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					switch (iCaptureMode) {
						// Idel has no break, so it falls into the Picture case: the mode becomes
						// Picture and a picture is taken at once.
						case Capture_Mode_Idel:
							iCaptureMode = Capture_Mode_Picture;
							
						case Capture_Mode_Picture:
							((ImageView) v).setImageResource(R.drawable.capture);
							
							mv.Capture(iCaptureMode);
							soundPool.play(idSoundShutter, 1, 1, 0, 0, 1);	
							break;
						// The pressed image set on ACTION_DOWN is not restored here, so the button
						// keeps its pressed look while recording, until the StopVideo case
						// restores it.
						case Capture_Mode_StartVideo:
							mv.Capture(iCaptureMode);
							soundPool.play(idSoundStart, 1, 1, 0, 0, 1);	
							iCaptureMode = Capture_Mode_StopVideo;
							break;
						case Capture_Mode_StopVideo:
							((ImageView) v).setImageResource(R.drawable.capture);
							
							mv.Capture(iCaptureMode);
							soundPool.play(idSoundStop, 1, 1, 0, 0, 1);	
							iCaptureMode = Capture_Mode_StartVideo;
							break;
					}
				}
				return true;
			}
		};
		imageView.setOnTouchListener(listen);

		// Information
		imageView = (ImageView) findViewById(R.id.Information);
		listen = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setImageResource(R.drawable.informationpressed);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setImageResource(R.drawable.information);
					onClickInformation();
				}

				return true;
			}
		};
		imageView.setOnTouchListener(listen);

		// Album
		imageView = (ImageView) findViewById(R.id.Album);
		listen = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setImageResource(R.drawable.albumpressed);
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A running recording is stopped before the settings are saved, this activity
					// is finished and the file list opens.
					if (iCaptureMode == Capture_Mode_StopVideo)
					{
						mv.Capture(iCaptureMode);
					}
					
					((ImageView) v).setImageResource(R.drawable.album);
					SaveSetting("preview.cfg");
					finish();
					Intent intent = new Intent();
					intent.setClass(Preview.this, FileListView.class);
					startActivity(intent);
				}

				return true;
			}
		};
		imageView.setOnTouchListener(listen);

		// Mag
		findViewById(R.id.MagText).setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Touching the magnification text swaps the MagReset image, without the fMag check
				// the button itself has. onClickMagReset still does nothing unless fMag > 0.
				ImageView imgView = (ImageView) findViewById(R.id.MagReset);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgView.setImageResource(R.drawable.magresetpressed);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					imgView.setImageResource(R.drawable.magreset);
					onClickMagReset();
				}
				return true;
			}
		});
		imageView = (ImageView) findViewById(R.id.MagReset);
		listen = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// While fMag <= 0, touches are consumed with no image change and no action.
				if (fMag > 0) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((ImageView) v).setImageResource(R.drawable.magresetpressed);
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						((ImageView) v).setImageResource(R.drawable.magreset);
						onClickMagReset();
					}
				}

				return true;
			}
		};
		imageView.setOnTouchListener(listen);

		// Modify_SSID
		imageView = (ImageView) findViewById(R.id.ModifySSID);
		listen = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setImageResource(R.drawable.modifyssidpressed);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setImageResource(R.drawable.modifyssid);
					onClickModifySSID();

				}

				return true;
			}
		};
		imageView.setOnTouchListener(listen);

		// Security
		imageView = (ImageView) findViewById(R.id.SetSecurity);
		listen = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setImageResource(R.drawable.securitypressed);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setImageResource(R.drawable.security);
					onClickSecurity();
				}

				return true;
			}
		};
		imageView.setOnTouchListener(listen);

		// Help
		imageView = (ImageView) findViewById(R.id.Help);
		listen = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setImageResource(R.drawable.helppressed);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setImageResource(R.drawable.help);
					onClickHelp();
				}

				return true;
			}
		};
		imageView.setOnTouchListener(listen);

		mv = (MjpegView) findViewById(R.id.MjpegView);
		mv.hNotify = new Handler() {
			public void handleMessage(Message msg) {
				// Only what == NETSTATE is handled. For it, arg1 0 to 2 restarts the stream in
				// place, and any other arg1 shows a dialog that goes to Welcome.
				if (msg.what != MjpegView.NETSTATE) {
					return;
				}
				
				// Stop video recording before stopping playback.
				if (iCaptureMode == Capture_Mode_StopVideo)
				{
					// The mode becomes StartVideo so that a later onPause or back does not try to
					// stop the recording a second time.
					mv.Capture(iCaptureMode);
					((ImageView) findViewById(R.id.Capture)).setImageResource(R.drawable.capture);
					soundPool.play(idSoundStop, 1, 1, 0, 0, 1);	
					iCaptureMode = Capture_Mode_StartVideo;
				}

				switch (msg.arg1) {
					case 0:
					case 1:
					case 2:
						// Codes 0 to 2 restart the stream in place. The handler was created on the
						// UI thread, so this one-second sleep runs there between the stop and the
						// new start.
						mv.stopPlayback();
						SystemClock.sleep(1000);
						mv.start("http://" + sIP + ":" + sPort);
						break;
					default:
						// OK opens Welcome without finishing this activity. Its onPause then stops
						// playback, saves and finishes it.
						new AlertDialog.Builder(Preview.this).setTitle("Warning")
								.setMessage("eScope connect error, retry!")
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent();
										intent.setClass(Preview.this, Welcome.class);
										startActivity(intent);
									}
								}).show();

						break;
				}
			}
		};
		// hNotify is set before start, so the handler is in place for any NETSTATE message the
		// stream sends.
		mv.start("http://" + sIP + ":" + sPort);

		// Mag
		TextView textMag = (TextView) findViewById(R.id.MagText);
		// The textMag and imageView used here are locals that hide the fields of the same names.
		// The fields are only assigned in onClickMagReset.
		imageView = (ImageView) findViewById(R.id.MagReset);
		fMag = mv.getMag();
		if (fMag > 0) {
			// For example, a mag of 1.5 is shown as "1.50". Zero or a negative value shows "NONE",
			// and fMag is set to -1.
			String sMag = String.format("%.2f", fMag);
			textMag.setText(sMag);
			imageView.setImageResource(R.drawable.magreset);
		} else {
			textMag.setText("NONE");
			fMag = -1;
			imageView.setImageResource(R.drawable.magresetgray);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// A running recording is ended first, then playback stops, settings are saved and the
		// activity finishes. It never stays paused, so coming back always creates a new instance.
		if (iCaptureMode == Capture_Mode_StopVideo)
		{
			mv.Capture(iCaptureMode);
			
			((ImageView) findViewById(R.id.Capture)).setImageResource(R.drawable.capture);
			soundPool.play(idSoundStop, 1, 1, 0, 0, 1);	
			iCaptureMode = Capture_Mode_StartVideo;
		}
		
		mv.stopPlayback();
		SaveSetting("preview.cfg");
		finish();
	}

	/**
	 * Opens a half-transparent dialog for the WiFi password. On confirm it checks the input,
	 * probes the device, then sends the password and a reboot by whichever protocol the probe
	 * chose.
	 */
	public void onClickSecurity() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.view_pwd, null);
		build.setView(view);

		passwordSettingDlg = build.create();
		passwordSettingDlg.show();

		Window window = passwordSettingDlg.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		LayoutParams lp = window.getAttributes();
		lp.alpha = 0.5f; // 设置本身透明度
		window.setAttributes(lp);

		// 确认按钮
		Button b = (Button) window.findViewById(R.id.buttonPasswordSet);
		b.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Window window = passwordSettingDlg.getWindow();

				EditText editText = (EditText) window.findViewById(R.id.EditTextPassword);
				// Empty input is ignored silently, and the dialog stays open.
				if (editText.length() == 0)
				{
					return;
				}
				// Lengths 8 to 64 inclusive pass. For example, 7 characters gives the warning and
				// 8 characters goes on.
				if ((editText.length() < 8) || (editText.length() > 64))
				{
					new AlertDialog.Builder(Preview.this).setMessage("Password shouldn't be too long or too short.")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
					return;
				}
					
				// Only the ASCII space U+0020 is refused. Other whitespace such as a tab passes.
				if (!editText.getText().toString().contains("\u0020"))
				{
					passwordSettingDlg.dismiss();
					passwordSettingDlg = null;

					// The probe is joined so that bSocketCommand is settled before the protocol is
					// chosen. The click handler waits here, on the UI thread, for as long as the
					// probe takes, within its 3-second connect and read timeouts.
					Thread threadGetDeviceFirmwareVersion = new Thread(new GetDeviceFirmwareVersionThread());
					threadGetDeviceFirmwareVersion.start();
					try {
						threadGetDeviceFirmwareVersion.join();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					
					if (bSocketCommand)
					{
						bNeedRestart = true;
						
						// Three socket commands run in order: "24 ", then the PSK line, then the
						// reboot line. Because bNeedRestart is true, the sender ends by opening
						// Welcome.
						iCountWifiSetting = 3;
						pcWifiSetting[0] = "24 ";
						pcWifiSetting[1] = "ff PSK=" + editText.getText().toString();
						pcWifiSetting[2] = "ff Reboot=1";
						
						// dialog and handler are fields that the sender thread uses. Its
						// sendEmptyMessage(iSuccess) reaches this handler on the UI thread, which
						// closes the dialog and shows a toast when the value is not 0.
						dialog = ProgressDialog.show(Preview.this, "Waiting", "Reboot WiFi AP...", true);
						handler = new Handler() {
							public void handleMessage(Message msg) {
								dialog.dismiss();

								if (msg.what != 0) {
									Toast.makeText(Preview.this, "WiFi setting error!", Toast.LENGTH_SHORT)
											.show();
								}
							}
						};

						Thread thread = new Thread(new SendSocketCommandThread());
						thread.start();
					}
					else
					{
						bNeedRestart = true;
						
						// Two URL commands: the password is placed in the URL path as typed, then
						// the reboot URL follows.
						iCountWifiSetting = 2;
						pcWifiSetting[0] = "http://" + sIP + "/EASY_WIFI_SECURITY=" + editText.getText().toString() + ".chipsipcmd";
						pcWifiSetting[1] = "http://" + sIP + "/REBOOT.chipsipcmd";
						
						dialog = ProgressDialog.show(Preview.this, "Waiting", "Reboot WiFi AP......", true);
						handler = new Handler() {
							public void handleMessage(Message msg) {
								dialog.dismiss();

								if (msg.what != 0) {
									Toast.makeText(Preview.this, "WiFi setting error!", Toast.LENGTH_SHORT)
											.show();
								}
							}
						};

						Thread thread = new Thread(new SendUrlCommandThread());
						thread.start();
					}
				}
				else
				{
					new AlertDialog.Builder(Preview.this).setMessage("Password shouldn't include space.")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				}
			}
		});
	}

	/**
	 * Reached only from menu item 2. It fills in the current IP and port, and on confirm stores
	 * what was typed, stops playback and opens Welcome. Starting Welcome pauses this activity, so
	 * onPause finishes it.
	 */
	public void onClickWifiSetting() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.view_wifisetting, null);
		build.setView(view);

		wifiSettingDlg = build.create();
		wifiSettingDlg.show();

		Window window = wifiSettingDlg.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		LayoutParams lp = window.getAttributes();
		lp.alpha = 0.5f; // 设置本身透明度
		window.setAttributes(lp);

		// EditText
		EditText editText = (EditText) window.findViewById(R.id.EditTextIP);
		editText.setText(sIP);

		editText = (EditText) window.findViewById(R.id.EditTextPort);
		editText.setText(sPort);

		// 确认按钮
		Button b = (Button) window.findViewById(R.id.buttonWifiSet);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Window window = wifiSettingDlg.getWindow();

				EditText editText = (EditText) window.findViewById(R.id.EditTextIP);
				// The IP and port are taken as typed, without validation, and SaveSetting stores
				// them.
				sIP = editText.getText().toString();

				editText = (EditText) window.findViewById(R.id.EditTextPort);
				sPort = editText.getText().toString();

				wifiSettingDlg.dismiss();
				wifiSettingDlg = null;

				SaveSetting("preview.cfg");

				mv.stopPlayback();

				Intent intent = new Intent();
				intent.setClass(Preview.this, Welcome.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Shows the information layout as a half-transparent dialog. No buttons in it are wired here.
	 */
	public void onClickInformation() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.view_information, null);

		if (view != null) {
			build.setView(view);

			infoSettingDlg = build.create();
			infoSettingDlg.show();

			Window window = infoSettingDlg.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			LayoutParams lp = window.getAttributes();
			lp.alpha = 0.5f; // 设置本身透明度
			window.setAttributes(lp);
		}
	}

	/**
	 * Acts only while fMag > 0. It shows "CAL.", sets fMag to -1, grays the button and passes -1
	 * to the view. Only onCreate sets fMag again, so both magnification touch targets do nothing
	 * until the activity is created anew.
	 */
	public void onClickMagReset() {
		if (fMag > 0) {
			textMag = (TextView) findViewById(R.id.MagText);
			imageView = (ImageView) findViewById(R.id.MagReset);

			// findViewById gives null when the current layout has no view with that id.
			if ((textMag == null) || (imageView == null)) {
				Toast.makeText(Preview.this, "Resource Error A!", Toast.LENGTH_SHORT).show();
				return;
			}

			textMag.setText("CAL.");
			fMag = -1;
			imageView.setImageResource(R.drawable.magresetgray);

			mv.setMag(fMag);
		}
	}

	/**
	 * Asks for a new SSID, refusing empty input or input with an ASCII space. It then uses the
	 * same probe, command and sender flow as the password dialog.
	 */
	public void onClickModifySSID() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.view_ssid, null);
		build.setView(view);

		ssidSettingDlg = build.create();
		ssidSettingDlg.show();

		Window window = ssidSettingDlg.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		LayoutParams lp = window.getAttributes();
		lp.alpha = 0.5f; // 设置本身透明度
		window.setAttributes(lp);

		// 确认按钮
		Button b = (Button) window.findViewById(R.id.buttonSSIDSet);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText editText = (EditText) ssidSettingDlg.getWindow().findViewById(R.id.EditTextSSID);
				
				if (editText.length() < 1)
				{
					new AlertDialog.Builder(Preview.this).setMessage("SSID shouldn't empty.")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
					return;
				}
				if (editText.getText().toString().contains("\u0020"))
				{
					new AlertDialog.Builder(Preview.this).setMessage("SSID shouldn't include space.")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
					return;
				}
				
					ssidSettingDlg.dismiss();
					ssidSettingDlg = null;

					Thread threadGetDeviceFirmwareVersion = new Thread(new GetDeviceFirmwareVersionThread());
					threadGetDeviceFirmwareVersion.start();
					try {
						threadGetDeviceFirmwareVersion.join();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					
					if (bSocketCommand)
					{
						bNeedRestart = true;
						
						// The socket path matches the password flow but sends an SSID line between
						// "24 " and the reboot line.
						iCountWifiSetting = 3;
						pcWifiSetting[0] = "24 ";
						pcWifiSetting[1] = "ff SSID=" + editText.getText().toString();
						pcWifiSetting[2] = "ff Reboot=1";
						
						dialog = ProgressDialog.show(Preview.this, "Waiting", "Reboot WiFi AP...", true);
						handler = new Handler() {
							public void handleMessage(Message msg) {
								dialog.dismiss();

								if (msg.what != 0) {
									Toast.makeText(Preview.this, "WiFi setting error!", Toast.LENGTH_SHORT)
											.show();
								}
							}
						};

						Thread thread = new Thread(new SendSocketCommandThread());
						thread.start();
					}
					else
					{
						bNeedRestart = true;
						
						// Four URL commands in slots 0 to 3: set the SSID, set the WSC SSID, save
						// the configuration, then reboot.
						iCountWifiSetting = 4;
						pcWifiSetting[0] = "http://" + sIP + "/WLAN0_SSID=" + editText.getText().toString() + ".SET.chipsipcmd";
						pcWifiSetting[1] = "http://" + sIP + "/WLAN0_WSC_SSID=" + editText.getText().toString() + ".SET.chipsipcmd";
						pcWifiSetting[2] = "http://" + sIP + "/CONF_SAVING.chipsipcmd";
						pcWifiSetting[3] = "http://" + sIP + "/REBOOT.chipsipcmd";
						
						dialog = ProgressDialog.show(Preview.this, "Waiting", "Reboot WiFi AP......", true);
						handler = new Handler() {
							public void handleMessage(Message msg) {
								dialog.dismiss();

								if (msg.what != 0) {
									Toast.makeText(Preview.this, "WiFi setting error!", Toast.LENGTH_SHORT)
											.show();
								}
							}
						};

						Thread thread = new Thread(new SendUrlCommandThread());
						thread.start();
					}
				}
		});
	}

	// Help
	public void onClickHelp() {
		// Opens the bundled help page in WebViewer. The "from" extra tells it which screen started
		// it.
		Intent intent = new Intent();
		intent.setClass(Preview.this, WebViewer.class);
		intent.putExtra("url", "file:///android_asset/help.htm");
		intent.putExtra("from", "Preview");
		startActivity(intent);
	}

	// Preview Setting
	public void onClickPreviewSetting() {
		// Preset stream sizes offered as radio buttons. On confirm the choice is saved and the
		// matching camera command is sent, with the stream restarted afterwards.
		previewSettingDlg = new AlertDialog.Builder(this).create();
		previewSettingDlg.show();

		Window window = previewSettingDlg.getWindow();
		window.setContentView(R.layout.view_previewsetting);
		window.setGravity(Gravity.CENTER);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

		// RadioGroup
		RadioGroup radiogroup = (RadioGroup) window.findViewById(R.id.RadioGroupPreviewSetting);
		// The preselected button comes from the current stream size. At 1280x960 a saved 1280x960
		// choice is kept, at 30 or 15 fps, and any other saved choice becomes the 15 fps one;
		// 1024x768 and 640x480 pick their 30 fps buttons; any other size gives 0 and no check. For
		// example, a saved 1280x960@30 with a 640x480 stream preselects the 640x480 button.
		if ((mv.iPictureWidth == 1280) && (mv.iPictureHeight == 960)) {
			if ((iPreviewSetting == R.id.RadioButton1280x960FPS30)
					|| (iPreviewSetting == R.id.RadioButton1280x960FPS15))
				;
			else
				iPreviewSetting = R.id.RadioButton1280x960FPS15;
		} else if ((mv.iPictureWidth == 1024) && (mv.iPictureHeight == 768))
			iPreviewSetting = R.id.RadioButton1024x768FPS30;
		else if ((mv.iPictureWidth == 640) && (mv.iPictureHeight == 480))
			iPreviewSetting = R.id.RadioButton640x480FPS30;
		else
			iPreviewSetting = 0;

		if (iPreviewSetting != 0)
			radiogroup.check(iPreviewSetting);
		else
			radiogroup.clearCheck();

		// 确认按钮
		Button b = (Button) window.findViewById(R.id.buttonPreviewSet);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RadioGroup radiogroup = (RadioGroup) previewSettingDlg.getWindow().findViewById(
						R.id.RadioGroupPreviewSetting);
				// This is -1 when nothing is checked. That -1 is saved below, and the switches
				// then return at default without sending anything.
				iPreviewSetting = radiogroup.getCheckedRadioButtonId();

				previewSettingDlg.dismiss();
				previewSettingDlg = null;

				SaveSetting("preview.cfg");

				// Camera Setting
				Thread threadGetDeviceFirmwareVersion = new Thread(new GetDeviceFirmwareVersionThread());
				threadGetDeviceFirmwareVersion.start();
				try {
					threadGetDeviceFirmwareVersion.join();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				Thread thread;
				if (bSocketCommand)
				{
					// Only the middle socket command depends on the choice. "24 " goes before it
					// and "23 " after it.
					switch (iPreviewSetting) {
						case R.id.RadioButton640x480FPS30:
							pcWifiSetting[1] = "ff UVC_RESOLUTION=640x480 UVC_FRAME_RATE=30";
							break;
						case R.id.RadioButton1024x768FPS30:
							pcWifiSetting[1] = "ff UVC_RESOLUTION=1024x768 UVC_FRAME_RATE=30";
							break;
						case R.id.RadioButton1280x960FPS15:
							pcWifiSetting[1] = "ff UVC_RESOLUTION=1280x960 UVC_FRAME_RATE=15";
							break;
						case R.id.RadioButton1280x960FPS30:
							pcWifiSetting[1] = "ff UVC_RESOLUTION=1280x960 UVC_FRAME_RATE=30";
							break;
						default:
							return;
					}
					
					// Playback is stopped only once a valid choice is known. With bNeedRestart
					// false, the sender thread restarts the stream itself.
					mv.stopPlayback();
					
					iCountWifiSetting = 3;
					bNeedRestart = false;
					
					pcWifiSetting[0] = "24 ";
					pcWifiSetting[2] = "23 ";
					
					dialog = ProgressDialog.show(Preview.this, "Waiting", "Setting camera...", true);
					handler = new Handler() {
						public void handleMessage(Message msg) {
							dialog.dismiss();

							if (msg.what != 0) {
								Toast.makeText(Preview.this, "Camera setting error!", Toast.LENGTH_SHORT).show();
							}
						}
					};
					
					thread = new Thread(new SendSocketCommandThread());
					thread.start();
				}
				else
				{
					// A single URL command sets format, resolution and frame rate. It always
					// carries UVCPORT=8196, whatever sPort holds.
					switch (iPreviewSetting) {
						case R.id.RadioButton640x480FPS30:
							pcWifiSetting[0] = "http://" + sIP + "/CAM_SET_SETTING:FORMAT=1.RESOLUTION=640x480.FPS=30.UVCPORT=8196.AUDIO=0.chipsipcmd";
							break;
						case R.id.RadioButton1024x768FPS30:
							pcWifiSetting[0] = "http://" + sIP + "/CAM_SET_SETTING:FORMAT=1.RESOLUTION=1024x768.FPS=30.UVCPORT=8196.AUDIO=0.chipsipcmd";
							break;
						case R.id.RadioButton1280x960FPS15:
							pcWifiSetting[0] = "http://" + sIP + "/CAM_SET_SETTING:FORMAT=1.RESOLUTION=1280x960.FPS=15.UVCPORT=8196.AUDIO=0.chipsipcmd";
							break;
						case R.id.RadioButton1280x960FPS30:
							pcWifiSetting[0] = "http://" + sIP + "/CAM_SET_SETTING:FORMAT=1.RESOLUTION=1280x960.FPS=30.UVCPORT=8196.AUDIO=0.chipsipcmd";
							break;
						default:
							return;
					}
					
					mv.stopPlayback();
					final SendUrlCommandThread threadUrlCmd = new SendUrlCommandThread();
					
					iCountWifiSetting = 1;
					bNeedRestart = false;

					dialog = ProgressDialog.show(Preview.this, "Waiting", "Setting camera...", true);
					handler = new Handler() {
						public void handleMessage(Message msg) {
							dialog.dismiss();

							if (msg.what != 0) {
								Toast.makeText(Preview.this, "Camera setting error!", Toast.LENGTH_SHORT)
										.show();
							}
						}
					};

					thread = new Thread(threadUrlCmd);
					thread.start();
				}
			}
		});
	}

	/**
	 * iPreviewSetting is persisted as a decimal string under the key of the same name, beside the
	 * device address sIP and sPort. The file is private to the app.
	 */
	public void SaveSetting(String sConfigFileName) {
		// Properties.store writes the keys as text lines. On any failure the error is only logged,
		// and the values stay in memory.
		Properties props = new Properties();
		try {

			OutputStream out = openFileOutput(sConfigFileName, MODE_PRIVATE);
			props.setProperty("iPreviewSetting", Integer.toString(iPreviewSetting));
			props.setProperty("sIP", sIP);
			props.setProperty("sPort", sPort);

			props.store(out, null);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			Log.e("WiFiScope.MeasureView.SaveSetting", "config.properties Not Found Exception", e);
		} catch (IOException e) {
			Log.e("WiFiScope.MeasureView.SaveSetting", "config.properties IO Exception", e);
		}
	}

	/**
	 * Loads iPreviewSetting, sIP and sPort from the app's private file. On the first run the file
	 * is missing, which is only logged, and the field defaults stay.
	 */
	public void ReadSetting(String sConfigFileName) {
		Properties props = new Properties();
		InputStream in;

		try {
			in = openFileInput(sConfigFileName);
			props.load(in);

			String stringValue = props.getProperty("iPreviewSetting");
			if (stringValue != null) {
				try {
					// Integer.decode reads the decimal form that SaveSetting writes, including
					// negative ids such as -1. A missing key leaves the current value.
					iPreviewSetting = Integer.decode(stringValue).intValue();
				} catch (NumberFormatException nfe) {
					iPreviewSetting = R.id.RadioButton1280x960FPS30; // 默认设置
				}
			}
			// A missing key keeps the current value as its default.
			sIP = props.getProperty("sIP", sIP);
			sPort = props.getProperty("sPort", sPort);

			in.close();

		} catch (FileNotFoundException e) {
			Log.e("WiFiScope.MeasureView.SaveSetting", "config.properties Not Found Exception", e);
		} catch (IOException e) {
			Log.e("WiFiScope.MeasureView.SaveSetting", "config.properties IO Exception", e);
		}

	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation, and the activity finishes only on OK, after a running
		// recording has been ended.
		new AlertDialog.Builder(Preview.this).setMessage("Want to exit?")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (iCaptureMode == Capture_Mode_StopVideo)
						{
							mv.Capture(iCaptureMode);
						}
						finish();
					}
				}).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0, 1 and 2 are the ones onOptionsItemSelected switches on.
		menu.add(0, 0, 0, "Help");
		menu.add(0, 1, 1, "About");
		menu.add(0, 2, 2, "WiFi setting");

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item ids 0 to 2 match those added in onCreateOptionsMenu. The event is still passed to
		// super afterwards.
		switch (item.getItemId()) {
		case 0: // Help
		{
			onClickHelp();
			break;
		}
		case 1:
			onClickInformation();
			break;
		case 2:
			onClickWifiSetting();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends each command in pcWifiSetting over a new TCP connection to sIP:settingPORT, with
	 * 3-second connect and read timeouts, and reads one reply per command. Any exception ends the
	 * loop, skips the remaining commands and sets iSuccess to 1.
	 */
	class SendSocketCommandThread implements Runnable {

		byte[]		data		= new byte[128];
		int			length;
		int			i;
		int			iSuccess	= 0;

		/**
		 * Built when the Runnable is constructed on the UI thread, so it uses sIP as it was at
		 * that moment.
		 */
		SocketAddress	socketAddress	= new InetSocketAddress(sIP, settingPORT);

		@Override
		public void run() {
			try {
				for (i = 0; i < iCountWifiSetting; i++) {
					socket = new Socket();
					socket.connect(socketAddress, 3000);
					socket.setSoTimeout(3000);

					dis = new DataInputStream(socket.getInputStream());
					dos = new DataOutputStream(socket.getOutputStream());

					// getBytes() encodes with the platform's default charset. Nothing is appended,
					// so a command goes out exactly as stored, for example "24 " with its trailing
					// space.
					byte[] command = pcWifiSetting[i].getBytes();
					dos.write(command, 0, command.length);
					dos.flush();

					if (socket.isConnected()) {
						if (!socket.isInputShutdown()) {
							// The reply is read once into the 128-byte buffer, leaving room for the
							// terminator, and is otherwise not used.
							length = dis.read(data, 0, data.length - 1);
							if (length > 0) {
								data[length] = 0;
							}
						}
					}

					dis.close();
					dos.close();
					socket.close();
				}
			} catch (Exception e) {
				Log.e("eScopeWiFi.Welcome", "Network Exception");
				iSuccess = 1;
			}

			// Waits 3 seconds after the commands, whether or not they succeeded, before reporting.
			SystemClock.sleep(3000);
	
			// For a restart, the message closes the dialog and Welcome is started from this worker
			// thread. Otherwise the stream is started from here, and the message is sent one
			// second later.
			if (bNeedRestart)
			{
				handler.sendEmptyMessage(iSuccess);
			
				Intent intent = new Intent();
				intent.setClass(Preview.this, Welcome.class);
				startActivity(intent);
			}
			else
			{

				mv.start("http://" + sIP + ":" + sPort);
				SystemClock.sleep(1000);
				handler.sendEmptyMessage(iSuccess);
			}
			
			// Clears the shared count and flag so the next dialog starts from a clean state.
			iCountWifiSetting = 0;
			bNeedRestart = false;
		}
	}

	/**
	 * Sends each URL in pcWifiSetting as an HTTP GET with 5-second timeouts. A 200 reply body is
	 * read in full and logged. A non-200 reply sets iSuccess to 1 but the loop goes on; for
	 * example, a failed first SSID URL still sends the other three. An exception ends the loop.
	 */
	public class SendUrlCommandThread implements Runnable {
		int				iSuccess	= 0;

		@Override
		public void run() {
			try {
				String sHtml = "";
				byte[] buffer = new byte[1024];
				int len = 0;
				URL url;
				for (int i = 0; i < iCountWifiSetting; i++) {
					url = new URL(pcWifiSetting[i]);
					HttpURLConnection cons = (HttpURLConnection) url.openConnection();
					cons.setConnectTimeout(5 * 1000);
					cons.setReadTimeout(5 * 1000);

					if (cons.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream ImStream = cons.getInputStream();
						ByteArrayOutputStream outStream = new ByteArrayOutputStream();

						while ((len = ImStream.read(buffer)) != -1) {
							outStream.write(buffer, 0, len);
						}

						outStream.close();
						ImStream.close();

						{
							byte[] data = outStream.toByteArray();
							
							// The body is decoded as GBK only for the log.
							sHtml = new String(data, "GBK");
							Log.i("eScopeWiFi.Preview.SendUrlCommand", sHtml);
						}
					}
					else
					{
						iSuccess = 1;
					}
				}
			} catch (MalformedURLException e) {
				iSuccess = 1;
			} catch (IOException e) {
				iSuccess = 1;
			}
			catch (IllegalArgumentException e)
			{
				iSuccess = 1;
			}

			// Ends like SendSocketCommandThread: a 3-second wait, then either a restart through
			// Welcome or a restart of the stream here, then the shared state is cleared.
			SystemClock.sleep(3000);

			if (bNeedRestart)
			{
				handler.sendEmptyMessage(iSuccess);
			
				Intent intent = new Intent();
				intent.setClass(Preview.this, Welcome.class);
				startActivity(intent);
			}
			else
			{
				mv.start("http://" + sIP + ":" + sPort);
				SystemClock.sleep(1000);
				handler.sendEmptyMessage(iSuccess);
			}

			iCountWifiSetting = 0;
			bNeedRestart = false;
		}
	}

	/**
	 * Decides the command protocol. bSocketCommand is set to true first and becomes false only
	 * when the firmware URL answers 200 and its body is read in full. The body itself is only
	 * logged, and any exception or other status leaves socket commands chosen.
	 */
	public class GetDeviceFirmwareVersionThread implements Runnable {
		@Override
		public void run() {
			String sHtml = "";

			bSocketCommand = true;
			
			try {
				byte[] buffer = new byte[1024];
				int len = 0;
				URL url;

				url = new URL("http://" + sIP + "/FWVER.chipsipcmd");
				HttpURLConnection cons = (HttpURLConnection) url.openConnection();
				cons.setConnectTimeout(3 * 1000);
				cons.setReadTimeout(3 * 1000);

				if (cons.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream ImStream = cons.getInputStream();
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();

					while ((len = ImStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}

					outStream.close();
					ImStream.close();

					{
						byte[] data = outStream.toByteArray();
						sHtml = new String(data, "GBK");
						bSocketCommand = false;
						
						Log.i("eScopeWiFi.Preview.GetDeviceFirmwareVersionThread", sHtml);
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
