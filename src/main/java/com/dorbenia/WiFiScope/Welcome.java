/*
 * Full-screen start screen that checks for a device on the network before opening Preview.
 * onCreate loads the host and stream port from a private properties file, and onPostCreate starts
 * a worker thread that connects, sends random three-byte challenges and compares each reply byte
 * with Encrypt's result. The worker shares the socket and stream fields with the activity and
 * sends a single message to myHandler, which on the UI thread either replaces this screen with
 * Preview or shows a dialog offering Wi-Fi settings, the album, a retry or exit.
 */
package com.dorbenia.WiFiScope;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Properties;

public class Welcome extends Activity {
	private String HOST = "10.10.1.1";
	private int PORT = 8150;
	/**
	 * In this class it is only loaded and saved as sPort; the device check uses PORT.
	 */
	private int uvcPORT = 8196;
	private Socket socket = null;
	private DataInputStream  dis = null;
	private DataOutputStream dos = null;
	/**
	 * The loop continues while failures are at most this value, so four failed attempts end the
	 * check.
	 */
	private static final int MAX_CHECK_TIMES = 3; 
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_welcome);
		ReadSetting("preview.cfg");
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		new Thread(new checkDeviceThread()).start();
	}

	// Computes the expected device response byte for a 3-byte challenge
	private
	byte Encrypt( byte bData1, byte bData2, byte bData3 )
	{
		// Bytes are signed in Java, so the inputs are masked to 0..255 and each step is masked
		// again to stay one byte wide.
		int Data1 = bData1;
		int Data2 = bData2;
		int Data3 = bData3;
		int Result1, Result2, Result3;
		
		Data1 &= 0x000000FF;
		Data2 &= 0x000000FF;
		Data3 &= 0x000000FF;
		Data1 = ( Data1 + 17 ) & 0x000000FF;
		Data2 = ( Data2 + 19 ) & 0x000000FF;
		Data3 = ( Data3 + 23 ) & 0x000000FF;
		// & binds tighter than ^, so each mixed term is ((x | a) & b) ^ y.
		Result1 = ( ( ( ( Data1 << 4 ) & 0x000000F0 ) | ( ( Data1 >> 4 ) & 0x0000000F ) )
				+ ( ( Data2 | (byte)0x24 ) & (byte)0xA5 ^ Data1 ) ) & 0x000000FF;
		Result2 = ( ( Data2 ) & (byte)0xDF | (byte)0x04 ) & 0x000000FF;
		if( ( Data3 & 0x00000008 ) != 0 )
			Result2 = ( Result2 << 1 ) &  0x000000FF;
		Result3 = ( ( Data1 | (byte)0x18 ) & (byte)0x5A ^ Data3 ) & 0x000000FF;
		Result1 = ( Result1 + Result2 + Result3 ) & 0x000000FF;
		return (byte) Result1;
	}
	
	class checkDeviceThread implements Runnable {
		byte[] data;
		int iCount = 0;
		boolean bFindDevic = false;

		@Override
		public void run() {
			data = new byte[8];
			try {
				socket = new Socket();
				SocketAddress socketAddress = new InetSocketAddress(HOST, PORT);  
				// Connecting waits at most 3 s and each read at most 1 s; a read timeout throws
				// and counts as a failure in the catch below.
				socket.connect(socketAddress, 3000);
				socket.setSoTimeout(1000);
				dis = new DataInputStream(socket.getInputStream());
				dos = new DataOutputStream(socket.getOutputStream());
			} catch (UnknownHostException e) {
				e.printStackTrace();
				Log.e( "WiFiScope.Welcome", "Connect error" );
				// Pushing the count past the limit skips the loop and reports failure at once.
				iCount = MAX_CHECK_TIMES+1;
			} catch (IOException e) {
				e.printStackTrace();
				Log.e( "WiFiScope.Welcome", "Connect error" );
				iCount = MAX_CHECK_TIMES+1;
			}
			Message message = new Message();
			message.what = DEVICESTATES;
			while (!Thread.currentThread().isInterrupted() && iCount <= MAX_CHECK_TIMES) {

				try {  
	                Thread.sleep(1000);
	                System.out.println("Network thread!");
	                // Bytes 1–3 carry the random challenge, bytes 4–7 receive the reply, and byte
	                // 0 holds the expected answer.
	                data[0] = 0;
	                data[1] = (byte)(int)(Math.random()*255);
	                data[2] = (byte)(int)(Math.random()*255);
	                data[3] = (byte)(int)(Math.random()*255);
	                data[4] = 0;
	                dos.write(data,1,3);
					dos.flush();
	                if (socket.isConnected() && !socket.isInputShutdown()) {
			                // Fewer than four bytes may arrive; only data[4] is compared.
			                int iRecvCount = dis.read(data,4,4);
			                // A non-positive count neither succeeds nor counts as a failure, so
			                // the loop just tries again.
			                if( iRecvCount > 0 )
			                {
			                	data[0] = Encrypt(data[1],data[2],data[3]);
			                	System.out.println( data[1] + " " + data[2] + " " + data[3] + " -> " + data[0] + " : " + data[4] + " ~ " + (data[4]|0x80) );
			                	if( data[0] == data[4] )
			                	{
									bFindDevic = true;
									Log.i("WiFiScope.Welcome", "Find device");
									break;
			                	}
				                else
				                {
					                iCount ++;
									Log.e("WiFiScope.Welcome", "Wrong device");
				                }
			                }
			                else
			                {
				                Log.e( "WiFiScope.Welcome", "Ship" );
			                }
					}
	            } catch (Exception e) {
	            	Log.e( "WiFiScope.Welcome", "Network Exception" );
	                e.printStackTrace();
	                iCount ++;
	            }
			}
            try {
				if (dis != null) {
					dis.close();
				}
				if (dos != null) {
					dos.close();
				}
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
			}
            if( bFindDevic )
            {
            	message.arg1 = 1;
            }
            else
            {
            	message.arg1 = 0;
            }
			// The handler moves the result onto the UI thread, where dialogs and activity switches
			// are allowed.
			myHandler.sendMessage(message);
		}
	}
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it uses the
	 * main thread's Looper.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("WiFiScope.Welcome", "msg" + msg.what);
			switch (msg.what) {
			case DEVICESTATES:
			{
				if( msg.arg1 == 0 )
				{
					// After Back the screen is finishing, and a dialog can no longer be shown on it.
					if( !isFinishing() )
						OnConnectError();
				}
				else
				{
					// Finishing first means Back from Preview does not return to this screen.
					finish();
					Intent intent = new Intent();
					intent.setClass(Welcome.this, Preview.class);
					startActivity(intent);
				}
				Log.i("WiFiScope.Welcome", "handle message");
				break;
			}
			}
			super.handleMessage(msg);
		}
	};
	protected static final int GUIUPDATEIDENTIFIER	= 0x101;
	protected static final int DEVICESTATES			= 0x101;
	
	FolderListView viewFolferList;
	EditText filenameBox;
	Dialog dlgFileSaveAs;
	int iFileType = R.id.Pictures;
	int idSoundTrash;
	public AlertDialog InfoDlg;
	
	Thread myRefreshThread = null;

	/**
	 * The dialog cannot be cancelled, so the user must pick one of its four buttons; alpha 0.5
	 * makes the whole dialog window half transparent.
	 */
	public void OnConnectError()
	{
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.view_connect, null);
		build.setView(view);
		build.setCancelable(false);
		
		InfoDlg = build.create();
		InfoDlg.show();
		Window window = InfoDlg.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, 
			ViewGroup.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.5f;
		window.setAttributes(lp);
		
		{	
			Button buttonView = (Button) window.findViewById(R.id.buttonWifiAP);
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OnButtonClick(R.id.buttonWifiAP);
				}});
			Button buttonView2 = (Button) window.findViewById(R.id.buttonAlbum);
			buttonView2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OnButtonClick(R.id.buttonAlbum);
				}});
			Button buttonView3 = (Button) window.findViewById(R.id.buttonRetry);
			buttonView3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OnButtonClick(R.id.buttonRetry);
				}});
			Button buttonView4 = (Button) window.findViewById(R.id.buttonExit);
			buttonView4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OnButtonClick(R.id.buttonExit);
				}});
		}
	}
	/**
	 * Wi-Fi settings leaves the dialog open so the user can come back to it; Retry dismisses it
	 * and starts a fresh check thread, whose failure shows a new dialog.
	 */
	public void OnButtonClick(int id)
	{
		switch( id )
		{
		case R.id.buttonWifiAP:
		{
			Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			startActivity(intent);
			break;
		}
		case R.id.buttonAlbum:
		{
			InfoDlg.dismiss();
			InfoDlg = null;
			finish();
			Intent intent = new Intent();
			intent.setClass(this, FileListView.class);
			startActivity(intent);
			break;
		}
		case R.id.buttonRetry:
		{
			InfoDlg.dismiss();
			new Thread(new checkDeviceThread()).start();
			break;
		}
		case R.id.buttonExit:
			finish();
			break;
		}
	}
	/**
	 * The file is loaded before openFileOutput because MODE_PRIVATE output truncates it. Existing
	 * sIP and sPort keys get the current values and other keys are kept; a missing or empty file
	 * gets both keys, but a file holding only other keys gets neither.
	 */
	public void SaveSetting(String sConfigFileName)
	{
		Properties props = new Properties();
		OutputStream    ouput;
		try {
			try {
				InputStream in = openFileInput(sConfigFileName);
				props.load(in);
				in.close();
			} catch (FileNotFoundException e) {
				Log.e( "WiFiScope.MeasureView.SaveSetting", "config.properties Not Found Exception", e);
			}
			ouput = openFileOutput(sConfigFileName, MODE_PRIVATE);
			Enumeration<?> e = props.propertyNames();                       
			if (e.hasMoreElements() ) {
				while (e.hasMoreElements()) {
					String s = (String) e.nextElement();
					if (s.equals("sIP") ) {
						props.setProperty("sIP", HOST); 
					} else if (s.equals("sPort") ) { 
						props.setProperty("sPort", Integer.toString(uvcPORT)); 
					} else {
						props.setProperty(s, props.getProperty(s)); 
					}
				}
			} else {
				props.setProperty("sIP", HOST); 
				props.setProperty("sPort", Integer.toString(uvcPORT)); 
			}
			props.store(ouput,null);                                              
			ouput.flush();
			ouput.close();
		} catch (IOException e) {
			Log.e( "WiFiScope.MeasureView.SaveSetting", "config.properties IO Exception", e);
		}
	}
	
	/**
	 * A missing sIP falls back to the built-in host, an unparsable sPort to the default port, and
	 * a missing sPort leaves uvcPORT unchanged; without the file all fields keep their initial
	 * values.
	 */
	public void ReadSetting(String sConfigFileName)
	{
		Properties props = new Properties();
		InputStream input;
		try {
			input = openFileInput(sConfigFileName);
			props.load(input);
			HOST = props.getProperty("sIP");
			if( HOST == null )
				HOST = "10.10.1.1";
			String tempString = props.getProperty("sPort");
			if( tempString != null )
			{
				try{
					uvcPORT = Integer.parseInt(tempString);
				} catch (NumberFormatException e) {
					uvcPORT = 8196;
				}
			}
			input.close();
		} catch (FileNotFoundException e) {
			Log.e( "WiFiScope.MeasureView.SaveSetting", "config.properties Not Found Exception", e);
		} catch (IOException e) {
			Log.e( "WiFiScope.MeasureView.SaveSetting", "config.properties IO Exception", e);
		}

	}
}
