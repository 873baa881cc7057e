/*
 * Shows a picture file full screen and lets the user draw measuring shapes over it, scaled either
 * by a typed magnification or by a calibration line. onCreate loads the picture, wires the
 * toolbar, reads the tool and style settings, and reads a 20-byte block at the picture's end that
 * holds a magnification and a stand size. OnMotionEvent then turns touches into shapes in
 * arrayShapes through CreateShap, HitTest and DrawMeasure. The scale reaches the shape classes
 * through the static Shape.fScale. Undo and redo move the static Shape.iCurrentShapes cursor over
 * the list, and RestUndo drops the undone tail on the next touch. Leaving through the back button
 * stores the settings and writes the picture's trailing block.
 */
package com.dorbenia.WiFiScope.Picture;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenia.WiFiScope.FileListView;
import com.dorbenia.WiFiScope.FolderListView;
import com.dorbenia.WiFiScope.Measure.Point;
import com.dorbenia.WiFiScope.Measure.Shape;
import com.dorbenia.WiFiScope.Measure.ShapeCircles;
import com.dorbenia.WiFiScope.Measure.ShapeEllipses;
import com.dorbenia.WiFiScope.Measure.ShapeLines;
import com.dorbenia.WiFiScope.Measure.ShapePolygons;
import com.dorbenia.WiFiScope.Measure.ShapeRectangles;
import com.dorbenia.WiFiScope.Measure.ShapeTexts;
import com.dorbenia.WiFiScope.Measure.ShapeTriangles;
import com.dorbenia.WiFiScope.R;
import com.dorbenia.WiFiScope.WebViewer;
import com.dorbenia.WiFiScope.Welcome;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

public class MeasureView extends Activity {

	/**
	 * Stand size used when the picture has no valid info block. Together with the picture's own
	 * size, it forms the ratio in every magnification formula in this class.
	 */
	public static final int STAND_HEIGHT = 960;
	public static final int STAND_WIDTH = 1280;
	/**
	 * Links magnification and value per unit: fValuePerUnit = (standW+standH)/(picW+picH) × 150 /
	 * fMag, so a 1280×960 picture at magnification 10 gives 1 × 150 / 10 = 15.
	 */
	public static final float MAG_WEIGHT = 150.0f;
	/**
	 * Length of the trailing block: five 4-byte fields, in order a marker, a float magnification,
	 * the stand width, the stand height, and their sum as a checksum.
	 */
	public static final int INFO_SIZE = 20;
	/**
	 * Press length in milliseconds, compared with event time minus down time, below which a
	 * release ends a polyline or polygon.
	 */
	public static final float CONFIRM_TIME = 300.0f;
	/**
	 * Rows and columns run in the order µm, mm, mil, inch, and entry [from][to] converts one unit
	 * to the other, so [1][0] = 1000 turns millimetres into micrometres. Calibration reads only
	 * column 0.
	 */
	public final float[][] fUnitConvert = {{1.0f, 0.001f, 0.03937008f, 3.937008e-05f},{1000.0f, 1.0f,  39.37008f,  0.03937008f},
										   {25.4f,  0.0254f,  1.0f,   0.001f},{25400.0f, 25.4f,  1000.0f, 1.0f}}; 
	public String filePath = null;
	/**
	 * bitmap stays as decoded and is copied back under the shapes on every DrawMeasure. bitmapDraw
	 * is the mutable copy that the canvas paints on and the view shows.
	 */
	public Bitmap bitmap, bitmapDraw;
	public float fPictureHeight;
	public float fPictureWidth;
	public float fPictureViewHeight;
	public float fPictureViewWidth;
	public float fScreenHeight;
	public float fScreenWidth;
	public float fScale;
	public Point downPoint;
	public Point upPoint;
	public int downState;
	public int moveState;
	/**
	 * View coordinates of the last touch-down. Move and up events measure their distance from it,
	 * and it is not updated while the finger moves.
	 */
	public Point movePoint;
	public Paint paint;
	public Canvas canvas;
	/**
	 * Shapes in drawing order. The undo cursor Shape.iCurrentShapes indexes this list, and entries
	 * above the cursor are undone shapes kept for redo.
	 */
	ArrayList<Shape> arrayShapes = new ArrayList<Shape>();
	/**
	 * Holds a radio button id, not a unit index. It is persisted to the config file and passed to
	 * each new shape through SetUnitType.
	 */
	private int iUnitType = R.id.RadioButtonUnitMM;
	/**
	 * Value per picture unit, mirrored into Shape.fScale. Zero or below means no scale is known,
	 * which forces the calibration tool.
	 */
	private float fValuePerUnit = Shape.fScale;
	private int iLineWidth = 5;
	/**
	 * RGB components in 0–255. They are edited as hex in the settings dialog and passed to
	 * Color.rgb for each new shape.
	 */
	private int[] iLineColor = {255,0,0};
	private int iFontSize = 50;
	private int[] iFontColor = {0,0,255};
	/**
	 * Radio id of the chosen font style; iFontStyle holds the matching Typeface constant.
	 */
	private int iFontStyleSelected = R.id.RadioButtonFontStyleNormal;
	private int iFontStyle = 0;
	private int iSelectedTool = R.id.RadioButtonLine;
	/**
	 * Index of the shape point that moves follow. It is 1 after CreateShap, the hit point after
	 * HitTest, and the newest point for multi-step shapes.
	 */
	private int iCurrentShapPoint = 0;
	/**
	 * 0 when no multi-touch shape is in progress. Polylines, polygons, triangles, angles and marks
	 * start at 1, and each further touch-down adds a point and raises the step.
	 */
	private int iCurrentStep = 0;
	/**
	 * The shape being drawn or dragged. It stays set after the shape finishes, until the next
	 * CreateShap or HitTest replaces it.
	 */
	private Shape shapeCurrent = null;
	/**
	 * -1 means no magnification is known.
	 */
	public float fMag = -1.0f;
	/**
	 * Stand size taken from the picture's info block, or the defaults. SaveSetting writes it back.
	 */
	private int iStandWidth = STAND_WIDTH;
	private int iStandHeight = STAND_HEIGHT;
	public AlertDialog setMagDlg = null;
	public AlertDialog settingDlg = null;
	public AlertDialog MeasureToolDlg = null;
	Dialog dlgFileSaveAs;
	FolderListView viewFolferList;
	EditText filenameBox;
	public Dialog dlgCalibration;
	ImageView imageViewPicture;
	/**
	 * Text field of the text tool's input dialog; a new one is made for each text shape.
	 */
	public EditText editText;
	private InputMethodManager mInputMethodManager;
	public Handler hReceive;
	private AlertDialog mDlgText; 
	/**
	 * Whole-picture rectangle, used as both source and destination, so the original is copied 1:1
	 * over bitmapDraw.
	 */
	public Rect src;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be removed before setContentView, because requesting a window
		// feature after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_measureview);
		// Path of the picture from the starting intent. Save, export, properties and the trailing
		// block all use it.
		filePath = this.getIntent().getStringExtra("filePath");
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The calls below need a decoded bitmap, so the path must name a readable image file.
		bitmap = BitmapFactory.decodeFile(filePath, options);
		imageViewPicture = (ImageView) findViewById(R.id.measureview);
		imageViewPicture.setImageBitmap(bitmap);
		ImageView buttonSetting = (ImageView) findViewById(R.id.ButtonSetting);
		// Each toolbar button shows the light background while pressed and acts only on release.
		// Returning true keeps the view receiving the rest of the gesture, ACTION_UP included.
		OnTouchListener settingTouch = new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageView)v).setBackgroundResource(R.drawable.buttonbkgndlight);
				}
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					((ImageView)v).setBackgroundResource(R.drawable.buttonbkgnd);
					onClickSetting();
				}
				return true;
			}
		};
		buttonSetting.setOnTouchListener(settingTouch);
		ImageView buttonMeasure = (ImageView) findViewById(R.id.ButtonMeasure);
		OnTouchListener measureTouch = new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageView)v).setBackgroundResource(R.drawable.buttonbkgndlight);
				}
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					((ImageView)v).setBackgroundResource(R.drawable.buttonbkgnd);
					onClickMeasure();
				}
				return true;
			}
		};
		buttonMeasure.setOnTouchListener(measureTouch);
		ImageView buttonUndo = (ImageView) findViewById(R.id.ButtonUndo);
		OnTouchListener undoTouch = new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageView)v).setBackgroundResource(R.drawable.buttonbkgndlight);
				}
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					((ImageView)v).setBackgroundResource(R.drawable.buttonbkgnd);
					onUndo();
				}
				return true;
			}
		};
		buttonUndo.setOnTouchListener(undoTouch);
		ImageView buttonRedo = (ImageView) findViewById(R.id.ButtonRedo);
		OnTouchListener redoTouch = new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageView)v).setBackgroundResource(R.drawable.buttonbkgndlight);
				}
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					((ImageView)v).setBackgroundResource(R.drawable.buttonbkgnd);
					onRedo();
				}
				return true;
			}
		};
		buttonRedo.setOnTouchListener(redoTouch);
		ImageView buttonFile = (ImageView) findViewById(R.id.ButtonFile);
		OnTouchListener fileTouch = new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageView)v).setBackgroundResource(R.drawable.buttonbkgndlight);
				}
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					((ImageView)v).setBackgroundResource(R.drawable.buttonbkgnd);
					// File menu: item 0 saves over the picture, 1 asks for a new name, 2 exports
					// to the DCIM folder, and any other item shows the file's properties.
					new AlertDialog.Builder(MeasureView.this)
					.setItems(R.array.File,new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							switch(which)
							{
							case 0:
								onSave(filePath);
								break;
							case 1:
								onSaveAs(filePath);
								break;
							case 2:
								onExport(filePath);
								break;
							default:
								onProperties(filePath);
								break;
							}
						}
					}).show();
				}
				return true;
			}
		};
		buttonFile.setOnTouchListener(fileTouch);
		// Every touch on the picture goes to OnMotionEvent. Consuming ACTION_DOWN here is what
		// lets the MOVE and UP events of the same gesture follow.
		OnTouchListener pictureTouch = new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				OnMotionEvent(v, event);
				return true;
			}
		};
		imageViewPicture.setOnTouchListener(pictureTouch);
		// The magnification text acts as a second button for the magnification dialog and shows
		// the pressed image on the MeasureMagSet icon.
		findViewById(R.id.MeasureMagText).setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				ImageView imgView = (ImageView)findViewById(R.id.MeasureMagSet);
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					imgView.setImageResource(R.drawable.magsetpressed);
				}
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					imgView.setImageResource(R.drawable.magset);
					onClickMagSet();
				}
				return true;
			}
		});
		ImageView buttonMagSet = (ImageView) findViewById(R.id.MeasureMagSet);
		OnTouchListener magSetTouch = new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageView)v).setImageResource(R.drawable.magsetpressed);
				}
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					((ImageView)v).setImageResource(R.drawable.magset);
					onClickMagSet();
				}
				return true;
			}
		};
		buttonMagSet.setOnTouchListener(magSetTouch);
		// Consumes every touch that lands on this view, so those touches do nothing.
		ImageView buttonDummy = (ImageView) findViewById(R.id.Dummy);
		OnTouchListener dummyTouch = new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		};
		buttonDummy.setOnTouchListener(dummyTouch);
		paint = new Paint(Paint.DITHER_FLAG);
		// A decoded bitmap may be immutable, and a Canvas can only draw into a mutable one, so
		// drawing goes to an ARGB_8888 copy.
		bitmapDraw = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		canvas = new Canvas(bitmapDraw);
		paint.setAntiAlias(false);
		movePoint = new Point(0.0f, 0.0f);
		// Picture size in pixels; ViewToPicture and the magnification formulas both use it.
		fPictureHeight = bitmap.getHeight();
		fPictureWidth = bitmap.getWidth();
		src = new Rect();
		src.top = 0;
		src.left = 0;
		src.right = (int) fPictureWidth;
		src.bottom = (int) fPictureHeight;
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		// The config is read first, so the saved tool and styles are in place before the info
		// block decides whether a scale is known.
		ReadSetting("measure.cfg");
		// Trailing info block of the picture: marker, magnification, stand width, stand height, checksum
		File file = new File(filePath);
		// bytes backs byteBuff, so each read refreshes the buffer and getFloat(0) or getInt(0)
		// decodes the four bytes as big-endian, the ByteBuffer default.
		byte[] bytes = new byte[4];
		byte[] bMarker = new byte[4];
		bMarker[0] = (byte) 0xFF;
		bMarker[1] = (byte) 0xFF;
		bMarker[2] = (byte) 0xFF;
		bMarker[3] = (byte) 0xFF;
		RandomAccessFile rafile = null;
		long size = file.length();
		int iCheckSum = 0;
		fMag = -1.0f;
		try {
			ByteBuffer byteBuff = ByteBuffer.wrap(bytes);
		    rafile=new RandomAccessFile(file, "r");  
		    // For a file shorter than INFO_SIZE the seek offset is negative, so the seek throws,
		    // the catch logs it, and fMag stays -1.
		    rafile.seek(size-INFO_SIZE);
		    rafile.read(bytes);
		    // Without the four 0xFF marker bytes nothing more is read, and the checksum stays 0.
		    if(bytes[0]==bMarker[0] && bytes[1]==bMarker[1] && bytes[2]==bMarker[2] && bytes[3]==bMarker[3])
		    {
			    rafile.read(bytes);
			    fMag = byteBuff.getFloat(0);
			    rafile.read(bytes);
			    iStandWidth = byteBuff.getInt(0);
			    rafile.read(bytes);
			    iStandHeight = byteBuff.getInt(0);
			    rafile.read(bytes);
			    iCheckSum = byteBuff.getInt(0);
		    }
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		// The stand values are kept only when width plus height equals the stored sum. A missing
		// block (sum 0) or a mismatch falls back to 1280×960.
		if(iCheckSum!=(iStandWidth+iStandHeight))
		{
			iStandWidth = STAND_WIDTH;
			iStandHeight = STAND_HEIGHT;
		}
		if(fMag>0.0f)
		{
			// Example: a 2560×1920 picture with stand 1280×960 and fMag 5 gives (2240/4480) × 150
			// / 5 = 15.
			fValuePerUnit = ((iStandWidth+iStandHeight)/(fPictureWidth+fPictureHeight))*MAG_WEIGHT/fMag;
			((TextView)findViewById(R.id.MeasureMagText)).setText(Float.toString(fMag));
		}else
		{
			// A magnification that is zero, negative or absent means no scale, and the stand
			// defaults are restored.
			fMag = -1.0f;
			fValuePerUnit = -1.0f;
			iStandWidth = STAND_WIDTH;
			iStandHeight = STAND_HEIGHT;
			((TextView)findViewById(R.id.MeasureMagText)).setText("NONE");
		}
		if(rafile !=null)
			try {
				rafile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		ImageView buttonMeasureIcon = (ImageView) findViewById(R.id.ButtonMeasure);
		// Without a scale only calibration can give measurements, so the saved tool is overridden.
		if(fValuePerUnit<=0.0f)
				iSelectedTool = R.id.RadioButtonCalibration;
		// The tool id comes from the config file. An id that matches no case falls back to the
		// Line tool.
		switch(iSelectedTool)
		{
		case R.id.RadioButtonCalibration:
			buttonMeasureIcon.setImageResource(R.drawable.calibration);
			break;
		case R.id.RadioButtonLine:
			buttonMeasureIcon.setImageResource(R.drawable.line);
			break;
		case R.id.RadioButtonLine45:
			buttonMeasureIcon.setImageResource(R.drawable.line45);
			break;
		case R.id.RadioButtonLine90:
			buttonMeasureIcon.setImageResource(R.drawable.line90);
			break;
		case R.id.RadioButtonLineContinuous:
			buttonMeasureIcon.setImageResource(R.drawable.continuous);
			break;
		case R.id.RadioButtonCircleR:
			buttonMeasureIcon.setImageResource(R.drawable.circle_r);
			break;
		case R.id.RadioButtonCircleD:
			buttonMeasureIcon.setImageResource(R.drawable.circle_d);
			break;
		case R.id.RadioButtonEllipse:
			buttonMeasureIcon.setImageResource(R.drawable.ellipse);
			break;
		case R.id.RadioButtonTriangle:
			buttonMeasureIcon.setImageResource(R.drawable.triangle);
			break;
		case R.id.RadioButtonRectangle:
			buttonMeasureIcon.setImageResource(R.drawable.rect);
			break;
		case R.id.RadioButtonPolygon:
			buttonMeasureIcon.setImageResource(R.drawable.polygon);
			break;
		case R.id.RadioButtonAngle:
			buttonMeasureIcon.setImageResource(R.drawable.angle);
			break;
		case R.id.RadioButtonText:
			buttonMeasureIcon.setImageResource(R.drawable.text);
			break;
		case R.id.RadioButtonMark:
			buttonMeasureIcon.setImageResource(R.drawable.mark);
			break;
		default:
			iSelectedTool = R.id.RadioButtonLine;
			buttonMeasureIcon.setImageResource(R.drawable.line);
			break;
		}
		// Shared static state: shapes read the scale from Shape.fScale, and the undo cursor and
		// count start empty for this picture.
		Shape.fScale = fValuePerUnit;
		Shape.iCurrentShapes = -1;
		Shape.iTotalShapes = 0;
	}
	
	@Override
	public void onBackPressed() {
		// The settings and the picture's info block are saved whatever the user picks. Item 0
		// returns to Welcome, 1 to the file list, and any other item just finishes.
		new AlertDialog.Builder(this)
		.setItems(R.array.MeasureBack,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MeasureView.this.SaveSetting("measure.cfg");
				switch(which)
				{
				case 0:
					{
						MeasureView.this.finish();
						Intent intent=new Intent();
						intent.setClass(MeasureView.this, Welcome.class);
						MeasureView.this.startActivity(intent);
					};
					break;
				case 1:
					{
						MeasureView.this.finish();
						Intent intent=new Intent();
						intent.setClass(MeasureView.this, FileListView.class);
						MeasureView.this.startActivity(intent);
					};
					break;
				default:
					MeasureView.this.finish();
					break;
				}
			}
		}).show();
	}
	
	/**
	 * Opens the save-as dialog on the picture's folder, with the name's extension changed to .jpg.
	 * OnFileDialogButtonClick then writes the chosen target through onSave.
	 */
	public void  onSaveAs(String filePath) {
		dlgFileSaveAs = new Dialog(this);
		dlgFileSaveAs.setContentView(R.layout.view_filedialog);
		dlgFileSaveAs.setTitle("Save as");
		dlgFileSaveAs.setCancelable(true);
		dlgFileSaveAs.show();
		Window window = dlgFileSaveAs.getWindow();
		viewFolferList = (FolderListView) window.findViewById(R.id.FolderListView);
		viewFolferList.wndParent = window;
		viewFolferList.sSourceFile = filePath;
		ImageButton imgButton = (ImageButton) window.findViewById(R.id.imageButtonHome);
		imgButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OnFileDialogButtonClick(R.id.imageButtonHome);
            }
        });
		Button button = (Button) window.findViewById(R.id.buttonFileSaveAs);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OnFileDialogButtonClick(R.id.buttonFileSaveAs);
            }
        });
		String sfilePath;
		// Splits the path at its last slash; a bare name gets an empty folder.
		int dix = filePath.lastIndexOf('/');
		String sfilName;
		if(dix<0)
		{
			dix = 0;
			sfilePath = "";
			sfilName = filePath;
		}
		else
		{
			sfilePath = filePath.substring(0, dix);
			sfilName = filePath.substring(dix+1);
		}
		// The depth is the slash count minus one, so "/sdcard/pics" has two slashes and depth 1.
		viewFolferList.iInDirectoryDeep = -1;
		for(int i=0;i<sfilePath.length();i++)
			if(sfilePath.charAt(i)=='/')
				viewFolferList.iInDirectoryDeep += 1;
		// The extension is replaced because onSave always writes JPEG. "a.png" becomes "a.jpg",
		// and a name with no dot just gets .jpg appended.
		dix = sfilName.lastIndexOf('.');
		if(dix>=0)
			sfilName = sfilName.substring(0, dix);
		sfilName += ".jpg";
		filenameBox = (EditText)window.findViewById(R.id.editTextFileName);
		filenameBox.setText(sfilName);
		viewFolferList.initFolderListView(sfilePath);
	}
	
	/**
	 * Home reloads the list at the empty path. Save-as closes the dialog and joins the list's
	 * current path and the typed name with exactly one slash.
	 */
	public void OnFileDialogButtonClick(int id)
	{
		switch(id)
		{
		case R.id.imageButtonHome:
			viewFolferList.initFolderListView("");
			break;
		case R.id.buttonFileSaveAs:
		{
			dlgFileSaveAs.dismiss();
			int iIdx = viewFolferList.path.length();
			String sFilePathName;
			// An empty path yields "/" before the name, so the file goes to the root folder.
			if(iIdx>0)
			{
				if(viewFolferList.path.endsWith("/"))
					sFilePathName = viewFolferList.path;
				else
					sFilePathName = viewFolferList.path+"/";
			}
			else
				sFilePathName = viewFolferList.path+"/";
			sFilePathName += filenameBox.getText().toString();
			onSave(sFilePathName);
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Copies the file in 1 KB chunks and reports the result in a toast. A missing source raises
	 * FileNotFoundException, so it reaches the same error toast.
	 */
	public void copyFile(String sSourceFile, String sTargetFile)
	{
		try {
			File file = new File(sSourceFile);
			if(file.exists())
			{
				InputStream inStream = new FileInputStream(sSourceFile); //读入原文件
				FileOutputStream fs = new FileOutputStream(sTargetFile);
				byte[] buffer = new byte[1024];
				int byteread = 0;
				int bytesum = 0;
				while ( (byteread = inStream.read(buffer)) != -1)
				{
				    bytesum += byteread; //字节数 文件大小
				    System.out.println(bytesum);
				    fs.write(buffer, 0, byteread);
				}
				inStream.close();
				
				fs.close();
			}
			else
				throw new FileNotFoundException(sSourceFile);
			Toast.makeText(this, sTargetFile+" is saved", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, sTargetFile+" saved error", Toast.LENGTH_LONG).show();
		}
	}
	
	public void onExport(String filePath)
	{
		// The name part keeps the slash before it, so exporting /x/shot.png gives the external
		// storage folder followed by /DCIM/shot.jpg. The JPEG comes from bitmapDraw, so the drawn
		// shapes are included, at quality 90.
		String target = Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_DCIM+filePath.substring(filePath.lastIndexOf("/"), filePath.lastIndexOf("."))+".jpg";
		try
		{
		    FileOutputStream fs = new FileOutputStream(target);
		    bitmapDraw.compress(Bitmap.CompressFormat.JPEG,90,fs); 
		    fs.flush();
		    fs.close();
		    Toast.makeText(this, "File: "+filePath.substring(filePath.lastIndexOf("/")+1)+" is exported to "+target, Toast.LENGTH_SHORT).show();
		} catch(Exception e)
		{
			Toast.makeText(this, "File: "+filePath.substring(filePath.lastIndexOf("/")+1)+" exported error!", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	/**
	 * Writes bitmapDraw, drawn shapes included, as a JPEG at quality 90 to the given path,
	 * whatever extension the path has. The output carries no trailing info block; SaveSetting,
	 * which runs on leaving, adds one to filePath.
	 */
	public void onSave(String filePath)
	{
		try
		{
		    FileOutputStream fs = new FileOutputStream(filePath);
		    bitmapDraw.compress(Bitmap.CompressFormat.JPEG,90,fs); 
		    fs.flush();
		    fs.close();
		    Toast.makeText(this, "File: "+filePath.substring(filePath.lastIndexOf("/")+1)+" is saved", Toast.LENGTH_SHORT).show();
		} catch(Exception e)
		{
			Toast.makeText(this, "File: "+filePath.substring(filePath.lastIndexOf("/")+1)+" saved error!", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	public void onProperties(String filePath)
	{
		CharSequence items[] = new CharSequence[4];
		String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
		BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image bounds are decoded, so the resolution is known without loading the
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        File file = new File(filePath);
        long size = file.length();
        long modTime = file.lastModified();
        SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        items[0] = "Id:  "+fileName;
        items[1] = "Resolution:  "+options.outWidth+"x"+options.outHeight;
        items[2] = "Date:  "+dateFormat.format(new Date(modTime));
        String strSize;
        // Sizes above 1 MiB show in MB and sizes above 1 KiB in KB, both with two decimals. So
        // 1572864 bytes reads 1.50MB, 2048 reads 2.00KB, and 900 reads 900Bytes.
        if(size > (1024*1024))
        	strSize = String.format("Size:  %1$01.2fMB", (double)size/1024.0/1024.0);
        else
        if(size > 1024)
        	strSize = String.format("Size:  %1$01.2fKB", (double)size/1024.0);
        else
        	strSize = String.format("Size:  %1$dBytes", size);
        items[3] = strSize;
        new AlertDialog.Builder(this)
        .setTitle("Properties")
        .setItems(items, null)
        .setPositiveButton("Exit",null)
        .show();
	}
	
	/**
	 * Half-transparent dialog for typing a magnification. OK recomputes fValuePerUnit and
	 * Shape.fScale from it.
	 */
	public void onClickMagSet()
	{
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.view_setmag, null);
		build.setView(view);
        setMagDlg  = build.create();
		setMagDlg.show();
		Window window = setMagDlg.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.5f;
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.Animaton);
		EditText editText = (EditText) window.findViewById(R.id.EditTextSetMag);
		// The field shows NONE when no magnification is set. Tapping OK on that text makes the
		// parse fail, and fMag stays -1.
		if(fMag > 0.0f)
			editText.setText(Float.toString(fMag));
		else
		{
			fMag = -1.0f;
			editText.setText("NONE");
		}
		// On the keyboard action the text is clamped to 1–999.99, and unparsable, infinite or NaN
		// input becomes 1. Returning false leaves the action unhandled, so the keyboard's own
		// handling still runs.
		TextView.OnEditorActionListener editListener = new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String sVal = v.getText().toString();
				float f = 1.0f;
				try {
					f = Float.parseFloat(sVal);
				} catch (NumberFormatException e) {
				}
				if(Float.isInfinite(f)||Float.isNaN(f))
				{
					f = 1.0f;
				}
				if(f<1.0f)
					f = 1.0f;
				if(f>999.99f)
					f = 999.99f;
				sVal = Float.toString(f);  
				v.setText(sVal);
				return false;
			}
		};
		editText.setOnEditorActionListener(editListener);
		
		Button setMagOKbutton = (Button)window.findViewById(R.id.buttonSetMagOK);
		setMagOKbutton.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
			EditText editText = (EditText) setMagDlg.getWindow().findViewById(R.id.EditTextSetMag);
			String sVal = editText.getText().toString();
			// OK reads the field as it is, so a value never confirmed with the keyboard action
			// skips the clamp. Entering 0 this way gives fMag 0, and with it no scale.
			try {
				fMag = Float.parseFloat(sVal);
				((TextView)findViewById(R.id.MeasureMagText)).setText(Float.toString(fMag));
			} catch (NumberFormatException e) {
				fMag = -1.0f;
				((TextView)findViewById(R.id.MeasureMagText)).setText("NONE");
			}
			// Same formula as in onCreate. Calibration derives fMag from fValuePerUnit by the
			// inverse of this formula.
			if(fMag>0.0f)
				fValuePerUnit = ((iStandWidth+iStandHeight)/(fPictureWidth+fPictureHeight))*MAG_WEIGHT/fMag;
			else
				fValuePerUnit = -1.0f;
			Shape.fScale = fValuePerUnit;
			setMagDlg.dismiss();
			setMagDlg = null;
		}
		});
	}
	
	/**
	 * Fills the dialog from the current fields. Nothing changes until Apply, and Reset only
	 * refills the controls with the default values.
	 */
	public void onClickSetting()
	{
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.view_setting, null);
		build.setView(view);
        settingDlg  = build.create();
		settingDlg.show();
		Window window = settingDlg.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.5f;
		window.setAttributes(lp);
		RadioGroup radioGroup = (RadioGroup) window.findViewById(R.id.RadioGroupUnit);
		radioGroup.check(iUnitType);
		EditText editText = (EditText)window.findViewById(R.id.EditTextLineSize);
		editText.setText(Integer.toString(iLineWidth));
		EditText lineColorREdit = (EditText)window.findViewById(R.id.EditTextLineColourR);
		// Each colour component appears as x followed by two hex digits, so 255 shows as xFF, the
		// form that hexStringToInt reads back.
		lineColorREdit.setText(String.format("x%02X",iLineColor[0]));
		EditText lineColorGEdit = (EditText)window.findViewById(R.id.EditTextLineColourG);
		lineColorGEdit.setText(String.format("x%02X",iLineColor[1]));
		EditText lineColorBEdit = (EditText)window.findViewById(R.id.EditTextLineColourB);
		lineColorBEdit.setText(String.format("x%02X",iLineColor[2]));
		
		EditText fontSizeEdit = (EditText)window.findViewById(R.id.EditTextFontSize);
		fontSizeEdit.setText(Integer.toString(iFontSize));
		EditText fontColorREdit = (EditText)window.findViewById(R.id.EditTextFontColourR);
		fontColorREdit.setText(String.format("x%02X",iFontColor[0]));
		EditText fontColorGEdit = (EditText)window.findViewById(R.id.EditTextFontColourG);
		fontColorGEdit.setText(String.format("x%02X",iFontColor[1]));
		EditText fontColorBEdit = (EditText)window.findViewById(R.id.EditTextFontColourB);
		fontColorBEdit.setText(String.format("x%02X",iFontColor[2]));
		
		RadioGroup fontStyleGroup = (RadioGroup) window.findViewById(R.id.RadioGroupFontStyle);
		fontStyleGroup.check(iFontStyleSelected);
		
		// Reformats a colour field after the keyboard action. Input that hexStringToInt rejects
		// shows as x00, with a toast.
		TextView.OnEditorActionListener editListener = new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				int iVal = hexStringToInt(v.getText().toString(), -1);
				if(iVal<0)
				{
					iVal = 0;
					Toast.makeText(MeasureView.this, "Value inputed must be in the range of x00~xFF", Toast.LENGTH_SHORT).show();
				}
				v.setText(String.format("x%02X",iVal));
				return false;
			}
		};
		lineColorREdit = (EditText)window.findViewById(R.id.EditTextLineColourR);
		lineColorREdit.setOnEditorActionListener(editListener);
		lineColorGEdit = (EditText)window.findViewById(R.id.EditTextLineColourG);
		lineColorGEdit.setOnEditorActionListener(editListener);
		lineColorBEdit = (EditText)window.findViewById(R.id.EditTextLineColourB);
		lineColorBEdit.setOnEditorActionListener(editListener);
		fontColorREdit = (EditText)window.findViewById(R.id.EditTextFontColourR);
		fontColorREdit.setOnEditorActionListener(editListener);
		fontColorGEdit = (EditText)window.findViewById(R.id.EditTextFontColourG);
		fontColorGEdit.setOnEditorActionListener(editListener);
		fontColorBEdit = (EditText)window.findViewById(R.id.EditTextFontColourB);
		fontColorBEdit.setOnEditorActionListener(editListener);
		
		Button applybutton = (Button)window.findViewById(R.id.buttonApply);
		applybutton.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
			Window window = settingDlg.getWindow();
			RadioGroup radioGroup = (RadioGroup) window.findViewById(R.id.RadioGroupUnit);
			// The unit is stored as the checked radio id. It applies to new shapes and presets the
			// calibration dialog.
			iUnitType = radioGroup.getCheckedRadioButtonId();
			EditText editText = (EditText)window.findViewById(R.id.EditTextLineSize);
			// An unparsable size falls back to 5 for line width and 50 for font size. The numbers
			// are not range checked.
			try {
				iLineWidth = Integer.parseInt(editText.getText().toString());
			} catch (NumberFormatException e) {
				iLineWidth = 5;
			}
			EditText lineColorREdit = (EditText)window.findViewById(R.id.EditTextLineColourR);
			// A colour field that fails to parse becomes 0.
			iLineColor[0] = hexStringToInt(lineColorREdit.getText().toString(), 0);
			EditText lineColorGEdit = (EditText)window.findViewById(R.id.EditTextLineColourG);
			iLineColor[1] = hexStringToInt(lineColorGEdit.getText().toString(), 0);
			EditText lineColorBEdit = (EditText)window.findViewById(R.id.EditTextLineColourB);
			iLineColor[2] = hexStringToInt(lineColorBEdit.getText().toString(), 0);
			
			EditText fontSizeEdit = (EditText)window.findViewById(R.id.EditTextFontSize);
			try {
				iFontSize = Integer.parseInt(fontSizeEdit.getText().toString());
			} catch (NumberFormatException e) {
				iFontSize = 50;
			}
			EditText fontColorREdit = (EditText)window.findViewById(R.id.EditTextFontColourR);
			iFontColor[0] = hexStringToInt(fontColorREdit.getText().toString(), 0);
			EditText fontColorGEdit = (EditText)window.findViewById(R.id.EditTextFontColourG);
			iFontColor[1] = hexStringToInt(fontColorGEdit.getText().toString(), 0);
			EditText fontColorBEdit = (EditText)window.findViewById(R.id.EditTextFontColourB);
			iFontColor[2] = hexStringToInt(fontColorBEdit.getText().toString(), 0);
			
			RadioGroup fontStyleGroup = (RadioGroup) window.findViewById(R.id.RadioGroupFontStyle);
			iFontStyleSelected = fontStyleGroup.getCheckedRadioButtonId();
			// Maps the style radio button to the Typeface constant that new shapes receive.
			switch(iFontStyleSelected)
			{
			case R.id.RadioButtonFontStyleBold:
				iFontStyle = Typeface.BOLD;
				break;
			case R.id.RadioButtonFontStyleItalic:
				iFontStyle = Typeface.ITALIC;
				break;
			case R.id.RadioButtonFontStyleBoldItalic:
				iFontStyle = Typeface.BOLD_ITALIC;
				break;
			default:
				iFontStyle = Typeface.NORMAL;
				break;
			}
			settingDlg.dismiss();
			settingDlg = null;
		}
		});
		Button resetbutton = (Button)window.findViewById(R.id.buttonReset);
		resetbutton.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
			Window window = settingDlg.getWindow();
			RadioGroup radioGroup = (RadioGroup) window.findViewById(R.id.RadioGroupUnit);
			radioGroup.check(R.id.RadioButtonUnitMM);
			EditText editText = (EditText)window.findViewById(R.id.EditTextLineSize);
			editText.setText("5");
			EditText lineColorREdit = (EditText)window.findViewById(R.id.EditTextLineColourR);
			lineColorREdit.setText("xFF");
			EditText lineColorGEdit = (EditText)window.findViewById(R.id.EditTextLineColourG);
			lineColorGEdit.setText("x00");
			EditText lineColorBEdit = (EditText)window.findViewById(R.id.EditTextLineColourB);
			lineColorBEdit.setText("x00");
			EditText fontSizeEdit = (EditText)window.findViewById(R.id.EditTextFontSize);
			fontSizeEdit.setText("50");
			EditText fontColorREdit = (EditText)window.findViewById(R.id.EditTextFontColourR);
			fontColorREdit.setText("x00");
			EditText fontColorGEdit = (EditText)window.findViewById(R.id.EditTextFontColourG);
			fontColorGEdit.setText("x00");
			EditText fontColorBEdit = (EditText)window.findViewById(R.id.EditTextFontColourB);
			fontColorBEdit.setText("xFF");
			RadioGroup fontStyleGroup = (RadioGroup) window.findViewById(R.id.RadioGroupFontStyle);
			fontStyleGroup.check(R.id.RadioButtonFontStyleNormal);
		}
		});
	}
	
	/**
	 * Reads at most the last two characters as hex digits, so "xFF" becomes "FF" and 15×16+15 =
	 * 255. Only a string longer than two characters is upper-cased. A character outside 0–9 and
	 * A–F leaves the inner index at 16 and returns iDefault. An empty string skips the loop and
	 * returns 0.
	 */
	public int hexStringToInt(String sInput, int iDefault)
	{
		char TableHex[] = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
		String sVal = sInput;
		int iSize = sInput.length();
		if(iSize>2)
		{
			sVal = sVal.substring(iSize-2).toUpperCase();
		}
		iSize = sVal.length();
		int j,i = 0, iVal = 0;
		for(j=0;j<iSize;j++)
		{
			for(i=0;i<16;i++)
			{
				if(sVal.charAt(j)==TableHex[i])
				{
					iVal = iVal * 16 + i;
					break;
				}
			}
			if(i>=16)
				break;
		}
		if(i>=16)
			iVal = iDefault;
		return iVal;
	}
	
	/**
	 * Tool picker. A choice sets iSelectedTool, closes the dialog and updates the toolbar icon.
	 */
	public void onClickMeasure()
	{
		MeasureToolDlg = new AlertDialog.Builder(this).create();
		MeasureToolDlg.show();
		Window window = MeasureToolDlg.getWindow();
		window.setContentView(R.layout.view_measure);
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RadioGroup radioGroup = (RadioGroup) window.findViewById(R.id.radioGroupMeasure);
		radioGroup.check(iSelectedTool);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int iResId;
				ImageView buttonMeasure = (ImageView) findViewById(R.id.ButtonMeasure);
				iSelectedTool = checkedId;
				switch(iSelectedTool)
				{
				case R.id.RadioButtonCalibration:
					iResId = R.drawable.calibration;
					break;
				case R.id.RadioButtonLine:
					iResId = R.drawable.line;
					break;
				case R.id.RadioButtonLine45:
					iResId = R.drawable.line45;
					break;
				case R.id.RadioButtonLine90:
					iResId = R.drawable.line90;
					break;
				case R.id.RadioButtonLineContinuous:
					iResId = R.drawable.continuous;
					break;
				case R.id.RadioButtonCircleR:
					iResId = R.drawable.circle_r;
					break;
				case R.id.RadioButtonCircleD:
					iResId = R.drawable.circle_d;
					break;
				case R.id.RadioButtonEllipse:
					iResId = R.drawable.ellipse;
					break;
				case R.id.RadioButtonTriangle:
					iResId = R.drawable.triangle;
					break;
				case R.id.RadioButtonRectangle:
					iResId = R.drawable.rect;
					break;
				case R.id.RadioButtonPolygon:
					iResId = R.drawable.polygon;
					break;
				case R.id.RadioButtonAngle:
					iResId = R.drawable.angle;
					break;
				case R.id.RadioButtonText:
					iResId = R.drawable.text;
					break;
				case R.id.RadioButtonMark:
					iResId = R.drawable.mark;
					break;
				default:
					iResId = R.drawable.calibration;
					break;
				}
				MeasureToolDlg.dismiss();
				MeasureToolDlg =null;
				// Without a scale every tool but calibration is refused: the tool reverts to
				// calibration and a message explains why.
				if(fValuePerUnit <= 0.0f && iSelectedTool != R.id.RadioButtonCalibration)
				{
					iSelectedTool = R.id.RadioButtonCalibration;
					iResId = R.drawable.calibration;
					new AlertDialog.Builder(MeasureView.this)
					.setMessage("Please set magnification rate or use calibration tool before measuring the picture.")
					.setPositiveButton("OK", null).show();
				}
				buttonMeasure.setImageResource(iResId);
			}
		});
	}
	
	/**
	 * Turns the picture's touch events into new shapes and edits. Shapes get picture coordinates,
	 * while the distance thresholds use view pixels.
	 */
	public final void OnMotionEvent(View v, MotionEvent event) {
		// Only the first pointer is used.
		Point point = ViewToPicture(event.getX(0), event.getY(0));
		boolean bDone = false, bCheck = false;
		
		Log.i("WiFiScope", "OnMotionEvent");
		if(event.getAction()==MotionEvent.ACTION_DOWN)//DownEvent
		{
			Log.i("WiFiScope.MeasureView.OnMotionEvent","MotionEvent.ACTION_DOWN");
			// A new touch discards the undone shapes above the cursor, so redo is lost once
			// drawing resumes.
			RestUndo();
			if(iCurrentStep==0)
			{
				// With no shape in progress, a touch on a point of an existing shape selects that
				// point for dragging. A touch elsewhere, or any touch with the mark tool, starts a
				// new shape.
				if(!HitTest(point) || iSelectedTool==R.id.RadioButtonMark)
					CreateShap(point);
			}
			else
			{
				// A multi-step shape takes one more point on each touch-down, and moves then drag
				// that newest point.
				iCurrentStep++;
				shapeCurrent.AddPoint(point);
				iCurrentShapPoint = iCurrentStep;
			}
			movePoint.x = event.getX(0);
			movePoint.y = event.getY(0);
		}
		if(event.getAction()==MotionEvent.ACTION_MOVE)//MoveEvent
		{
			Log.i("WiFiScope.MeasureView.OnMotionEvent","MotionEvent.ACTION_MOVE");
			// Moves within 5 view pixels of the touch-down are ignored as jitter.
			if(movePoint.Distance(event.getX(0), event.getY(0)) > 5.0f)
			{
				if(iSelectedTool==R.id.RadioButtonMark)
				{
					// For marks, every move event beyond 60 view pixels from the touch-down adds a
					// point. A move between 5 and 60 pixels finishes the mark and resets the step.
					if(movePoint.Distance(event.getX(0), event.getY(0)) > 60.0f)
					{
						iCurrentStep++;
						shapeCurrent.AddPoint(point);
						iCurrentShapPoint = iCurrentStep;
					}
					else
					{
						if(iSelectedTool==R.id.RadioButtonMark)
						{
							if(shapeCurrent != null)
								shapeCurrent.iState = Shape.STATE_DONE;
							iCurrentShapPoint = 0;
							iCurrentStep = 0;
						}
					}
				}
				else
				{
					// Other tools drag the selected point to follow the finger.
					shapeCurrent.SetPoint(iCurrentShapPoint, point.x, point.y);
				}
				DrawMeasure();
			}
		}
		if(event.getAction()==MotionEvent.ACTION_UP)//UpEvent
		{
			Log.i("WiFiScope.MeasureView.OnMotionEvent","MotionEvent.ACTION_UP");
			// Only a shape that this touch or tap series created is checked for extent or loses a
			// point; a touch that picked a point of an existing shape leaves the shape in place.
			boolean bNew = shapeCurrent!=null && shapeCurrent.iState==Shape.STATE_CREATING;
			boolean bTap = movePoint.Distance(event.getX(0), event.getY(0)) <= 5.0f;
			// This switch falls through on purpose. Calibration opens its dialog for a calibration
			// line with extent and then, like the two-point tools, sets bCheck and bDone. The mark
			// tool sets only bDone.
			switch(iSelectedTool)
			{
			case R.id.RadioButtonCalibration:
				if(shapeCurrent instanceof ShapeLines && shapeCurrent.iSubType==Shape.SHAPE_SUBTYPE_NONE && !(bNew && bTap))
					onCalibration();
			case R.id.RadioButtonLine:
			case R.id.RadioButtonLine45:
			case R.id.RadioButtonLine90:
			case R.id.RadioButtonCircleR:
			case R.id.RadioButtonCircleD:
			case R.id.RadioButtonEllipse:
			case R.id.RadioButtonRectangle:
				bCheck = true;
			case R.id.RadioButtonMark:
				bDone = true;
				break;
			case R.id.RadioButtonLineContinuous:
			case R.id.RadioButtonPolygon:
				{
					// Press length from down to this up, in milliseconds. A release within 300 ms
					// ends the shape: a 120 ms tap on a polygon being created calls DelPoint on it
					// and finishes it.
					long lTime = event.getEventTime()-event.getDownTime();
					if(lTime < CONFIRM_TIME)
					{
						if(bNew)
							shapeCurrent.DelPoint();
						bDone = true;
					}
					Log.i("WiFiScope", "DownTime:"+lTime);
				}
				break;
			case R.id.RadioButtonTriangle:
			case R.id.RadioButtonAngle:
				// Triangles and angles start at step 1 with two points, and only that first touch
				// is checked for extent. The second touch raises the step to 2 and adds the third
				// point, so the shape finishes on that release, even from a tap.
				if(iCurrentStep>=2)
					bDone = true;
				else
					bCheck = true;
				break;
			default:
				break;
			}
			// Finishing resets step and point index, so the next touch-down starts a fresh shape
			// or hit test.
			if(bDone)
			{
				if(shapeCurrent!=null)
					shapeCurrent.iState = Shape.STATE_DONE;
				iCurrentShapPoint = 0;
				iCurrentStep = 0;
			}
			// A new two-point shape released within 5 view pixels of its touch-down has no extent. It
			// is undone, and RestUndo drops it from the list at once. onUndo redraws; otherwise the
			// picture is redrawn here, so a point placed without a move shows at once.
			if(bCheck && bNew && bTap)
			{
				onUndo();
				RestUndo();
			}
			else
				DrawMeasure();
		}
	}
	
	/**
	 * Checks shapes in list order and takes the first whose SelectTest returns a point index of 0
	 * or more. That shape and index become current for dragging.
	 */
	public final boolean HitTest(Point point)
	{
		boolean bResult = false;
		int iTotalShapes = arrayShapes.size();
		for(int i=0;i<iTotalShapes;i++)
		{
			int idxPoint = arrayShapes.get(i).SelectTest(point);
			if(idxPoint>=0)
			{
				shapeCurrent = arrayShapes.get(i);
				iCurrentShapPoint = idxPoint;
				bResult = true;
				break;
			}
		}
		return bResult;
	}
	
	/**
	 * Copies the unmarked picture back into bitmapDraw, passes every listed shape to Draw, undone
	 * ones included, and then shows bitmapDraw.
	 */
	public final void DrawMeasure()
	{
		int iTotalShapes = arrayShapes.size();
		canvas.drawBitmap(bitmap, src, src, paint);
		for(int i=0;i<iTotalShapes;i++)
		{
			arrayShapes.get(i).Draw(canvas);
		}
		Log.i("WiFiScope", "iTotalShapes:"+iTotalShapes);
		imageViewPicture.setImageBitmap(bitmapDraw);
	}
	
	/**
	 * Inverts a fit-centre placement: the picture is scaled by the smaller of the two
	 * view-to-picture ratios and centred. A 1000×600 view with a 2000×1000 picture gives scale 0.5
	 * and a 50 px top margin, so touch (500, 300) maps to (1000, 500).
	 */
	public final Point ViewToPicture(float x, float y)
	{
		fPictureViewHeight = imageViewPicture.getHeight();
		fPictureViewWidth = imageViewPicture.getWidth();
		float fX = fPictureViewWidth/fPictureWidth;
		float fY = fPictureViewHeight/fPictureHeight;
		fScale = fX<fY ? fX:fY;
		
		float fX1 = (x - (fPictureViewWidth-fPictureWidth*fScale)/2.0f)/fScale;
		float fY1 = (y - (fPictureViewHeight-fPictureHeight*fScale)/2.0f)/fScale;
		return(new Point(fX1, fY1));
	}
	
	/**
	 * Trims the list until the cursor sits at its end. With total 5 and cursor 2, the shapes at
	 * indexes 4 and 3 are removed and the total becomes 3. The removal by index relies on
	 * Shape.iTotalShapes equalling arrayShapes.size().
	 */
	public final void RestUndo()
	{
		if(Shape.iTotalShapes>0)
		{
			while(Shape.iCurrentShapes != Shape.iTotalShapes-1 )
			{
				arrayShapes.remove(Shape.iTotalShapes-1);
				Shape.iTotalShapes--;
			}
		}
		else
		{
			// An empty count puts the cursor back at -1.
			Shape.iTotalShapes = 0;
			Shape.iCurrentShapes = -1;
		}
	}
	/**
	 * Moves the cursor down one shape and ends any shape in progress. It does nothing when the
	 * cursor is already below 0.
	 */
	public void onUndo()
	{
		if(Shape.iCurrentShapes>=0)
		{
			iCurrentShapPoint = 0;
			iCurrentStep = 0;
			// Undo keeps the shape in the list and marks it STATE_UNDO. onRedo can then restore it
			// as STATE_DONE, as long as no new touch has run RestUndo.
			arrayShapes.get(Shape.iCurrentShapes).iState = Shape.STATE_UNDO;
			Shape.iCurrentShapes--;
			DrawMeasure();
		}
	}
	
	public void onRedo()
	{
		// Redo applies only to the shape just above the cursor, and only while that shape is still
		// in STATE_UNDO.
		if(Shape.iCurrentShapes < Shape.iTotalShapes-1 && arrayShapes.get(Shape.iCurrentShapes+1).iState == Shape.STATE_UNDO)
		{
			Shape.iCurrentShapes++;
			arrayShapes.get(Shape.iCurrentShapes).iState = Shape.STATE_DONE;
			DrawMeasure();
		}
	}
	
	/**
	 * Non-cancelable dialog that asks for the true length of the calibration line just drawn.
	 * Replace closes it and leaves the scale and the line as they are; OK sets the scale and
	 * removes the line.
	 */
	public void onCalibration()
	{
		dlgCalibration = new Dialog(this);
		dlgCalibration.setContentView(R.layout.view_calibration);
		dlgCalibration.setTitle("Calibration");
		dlgCalibration.setCancelable(false);
		dlgCalibration.show();
		Window windowCalibraion = dlgCalibration.getWindow();
		WindowManager.LayoutParams lp = windowCalibraion.getAttributes();
		lp.alpha = 0.5f;
		windowCalibraion.setAttributes(lp);
		RadioGroup radioGroup = (RadioGroup) windowCalibraion.findViewById(R.id.RadioGroupUnit);
		radioGroup.check(iUnitType);
		Button button = (Button)windowCalibraion.findViewById(R.id.buttonReplace);
		button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dlgCalibration.dismiss();
			}
		});
		button = (Button)windowCalibraion.findViewById(R.id.buttonOK);
	    button.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
			float f = 1.0f;
			int iFrom = 1;
			Window windowCalibraion = dlgCalibration.getWindow();
			windowCalibraion.setWindowAnimations(R.style.Animaton);
			// The dialog opens only for a calibration line, which CreateShap makes as a
			// ShapeLines, so this cast holds.
			ShapeLines shapeLines = (ShapeLines)MeasureView.this.shapeCurrent;
			RadioGroup radioGroup = (RadioGroup) windowCalibraion.findViewById(R.id.RadioGroupUnit);
			iUnitType = radioGroup.getCheckedRadioButtonId();
			switch(iUnitType)
			{
			case R.id.RadioButtonUnitUM:
				iFrom = 0;
				break;
			case R.id.RadioButtonUnitMM:
				iFrom = 1;
				break;
			case R.id.RadioButtonUnitMil:
				iFrom = 2;
				break;
			case R.id.RadioButtonUnitInch:
				iFrom = 3;
				break;
			default:
				break;
			}
			EditText editText = (EditText)windowCalibraion.findViewById(R.id.EditTextLength);
			String sVal = editText.getText().toString();
			int len = sVal.length();
			// An empty field leaves Shape.fScale unchanged, so the old scale is kept, while
			// unparsable text sets it to -1.
			if(len!=0)
			{
				try {
					f = Float.parseFloat(sVal);
					// Converts the entered length to micrometres and divides by the line's
					// fDistance, so 2 mm over a distance of 400 gives 1000 × 2 / 400 = 5.
					f = fUnitConvert[iFrom][0]*f/shapeLines.fDistance;
				} catch (NumberFormatException e) {
					f = -1.0f;
				}
				Shape.fScale = f;
			}
			fValuePerUnit = Shape.fScale;
			if(fValuePerUnit>0.0f)
			{
				// Inverse of the magnification formula: when the stand and picture sums are equal,
				// a scale of 5 gives fMag = 150 / 5 = 30.
				fMag = ((iStandWidth+iStandHeight)/(fPictureWidth+fPictureHeight))*MAG_WEIGHT/fValuePerUnit;
				((TextView)findViewById(R.id.MeasureMagText)).setText(Float.toString(fMag));
			}
			else
			{
				fMag = -1.0f;
				((TextView)findViewById(R.id.MeasureMagText)).setText("NONE");
			}
			// The calibration line is not a measurement, so it is removed, the count drops by one,
			// and the cursor moves to the new last shape.
			arrayShapes.remove(MeasureView.this.shapeCurrent);
			Shape.iTotalShapes--;
			Shape.iCurrentShapes = Shape.iTotalShapes - 1;
			DrawMeasure();
			dlgCalibration.dismiss();
			dlgCalibration = null;
		}
		});
	}
	
	/**
	 * Builds a shape for the selected tool with the current line and font styles and appends it.
	 * The step starts at 1 for tools whose later touch-downs add points, and at 0 for the rest.
	 */
	public final void CreateShap(Point point) {
		iCurrentStep = 0;
		iCurrentShapPoint = 1;
		switch(iSelectedTool)
		{
		case R.id.RadioButtonCalibration:
			shapeCurrent = new ShapeLines(Shape.SHAPE_SUBTYPE_NONE,
						Color.rgb(iLineColor[0], iLineColor[1], iLineColor[2]), iLineWidth,
						Color.rgb(iFontColor[0], iFontColor[1], iFontColor[2]), iFontSize, iFontStyle );
			break;
		case R.id.RadioButtonLine:
			shapeCurrent = new ShapeLines(Shape.SHAPE_SUBTYPE_LINE,
					Color.rgb(iLineColor[0], iLineColor[1], iLineColor[2]), iLineWidth,
					Color.rgb(iFontColor[0], iFontColor[1], iFontColor[2]), iFontSize, iFontStyle );
			break;
		case R.id.RadioButtonLine45:
			shapeCurrent = new ShapeLines(Shape.SHAPE_SUBTYPE_LINE45,
					Color.rgb(iLineColor[0], iLineColor[1], iLineColor[2]), iLineWidth,
					Color.rgb(iFontColor[0], iFontColor[1], iFontColor[2]), iFontSize, iFontStyle );
			break;
		case R.id.RadioButtonLine90:
			shapeCurrent = new ShapeLines(Shape.SHAPE_SUBTYPE_LINE90,
					Color.rgb(iLineColor[0], iLineColor[1], iLineColor[2]), iLineWidth,
					Color.rgb(iFontColor[0], iFontColor[1], iFontColor[2]), iFontSize, iFontStyle );
			break;
		case R.id.RadioButtonLineContinuous:
			shapeCurrent = new ShapePolygons(Shape.SHAPE_SUBTYPE_POLYGONLINE,
					Color.rgb(iLineColor[0], iLineColor[1], iLineColor[2]), iLineWidth,
					Color.rgb(iFontColor[0], iFontColor[1], iFontColor[2]), iFontSize, iFontStyle );
			iCurrentStep = 1;
			break;
		case R.id.RadioButtonCircleR:
			shapeCurrent = new ShapeCircles(Shape.SHAPE_SUBTYPE_CIRCLER,
					Color.rgb(iLineColor[0], iLineColor[1], iLineColor[2]), iLineWidth,
					Color.rgb(iFontColor[0], iFontColor[1], iFontColor[2]), iFontSize, iFontStyle );
			break;
		case R.id.RadioButtonCircleD:
			shapeCurrent = new ShapeCircles(Shape.SHAPE_SUBTYPE_CIRCLED,
					Color.rgb(iLineColor[0], iLineColor[1], iLineColor[2]), iLineWidth,
					Color.rgb(iFontColor[0], iFontColor[1], iFontColor[2]), iFontSize, iFontStyle );
			break;
		case R.id.RadioButtonEllipse:
			shapeCurrent = new ShapeEllipses(Shape.SHAPE_SUBTYPE_NONE,
					Color.rgb(iLineColor[0], iLineColor[1], iLineColor[2]), iLineWidth,
					Color.rgb(iFontColor[0], iFontColor[1], iFontColor[2]), iFontSize, iFontStyle );
			break;
		case R.id.RadioButtonTriangle:
			shapeCurrent = new ShapeTriangles(Shape.SHAPE_SUBTYPE_TRIANGLE,
					Color.rgb(iLineColor[0], iLineColor[1], iLineColor[2]), iLineWidth,
					Color.rgb(iFontColor[0], iFontColor[1], iFontColor[2]), iFontSize, iFontStyle );
			iCurrentStep = 1;
			break;
		case R.id.RadioButtonRectangle:
			shapeCurrent = new ShapeRectangles(Shape.SHAPE_SUBTYPE_NONE,
					Color.rgb(iLineColor[0], iLineColor[1], iLineColor[2]), iLineWidth,
					Color.rgb(iFontColor[0], iFontColor[1], iFontColor[2]), iFontSize, iFontStyle );
			break;
		case R.id.RadioButtonPolygon:
			shapeCurrent = new ShapePolygons(Shape.SHAPE_SUBTYPE_POLYGON,
					Color.rgb(iLineColor[0], iLineColor[1], iLineColor[2]), iLineWidth,
					Color.rgb(iFontColor[0], iFontColor[1], iFontColor[2]), iFontSize, iFontStyle );
			iCurrentStep = 1;
			break;
		case R.id.RadioButtonAngle:
			shapeCurrent = new ShapeTriangles(Shape.SHAPE_SUBTYPE_ANGLE,
					Color.rgb(iLineColor[0], iLineColor[1], iLineColor[2]), iLineWidth,
					Color.rgb(iFontColor[0], iFontColor[1], iFontColor[2]), iFontSize, iFontStyle );
			iCurrentStep = 1;
			break;
		case R.id.RadioButtonText:
			{
				shapeCurrent = new ShapeTexts(Shape.SHAPE_SUBTYPE_NONE,
					Color.rgb(iLineColor[0], iLineColor[1], iLineColor[2]), iLineWidth,
					Color.rgb(iFontColor[0], iFontColor[1], iFontColor[2]), iFontSize, iFontStyle );
				// Text tool: a full-width, fully transparent dialog holds an EditText, so the
				// keyboard opens while the text appears drawn on the picture.
				editText = new EditText(this);
				editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						boolean result = false;
						// Done commits the trimmed text, finishes the shape, hides the keyboard
						// and closes the dialog.
						if(actionId==EditorInfo.IME_ACTION_DONE)
						{
							MeasureView.this.shapeCurrent.sText = v.getText().toString().trim(); 
							MeasureView.this.shapeCurrent.iState = Shape.STATE_DONE;
							MeasureView.this.iCurrentShapPoint = 0;
							MeasureView.this.iCurrentStep = 0;
							mInputMethodManager.hideSoftInputFromWindow(((View) v.getParent())
			                        .getWindowToken(), 0);
							mDlgText.dismiss();
							DrawMeasure();
							result = true;
						}
						return(result);
					}
				});
				editText.addTextChangedListener(new TextWatcher() {
					@Override
		            public void onTextChanged(CharSequence s, int start, int before, int count) {
		            }

		            @Override
		            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		            }

		            @Override
		            public void afterTextChanged(Editable s) {
		            	// Each edit is copied into the shape and redrawn, so the text shows on the
		            	// picture as it is typed.
		            	MeasureView.this.shapeCurrent.sText = s.toString();
		            	MeasureView.this.DrawMeasure();
		            	Log.i("WiFiScope.MeasureView.CreateShap.afterTextChanged",
		            			 MeasureView.this.shapeCurrent.sText);
		            }
			    });
				editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				editText.setInputType(InputType.TYPE_CLASS_TEXT);
				mDlgText =new AlertDialog.Builder(this).setView(editText).create();
		        mDlgText.getWindow().setSoftInputMode(
		                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);  
		        mDlgText.setOnShowListener(new DialogInterface.OnShowListener() {
	                    @Override
		                public void onShow(DialogInterface dialog) {
	                         Log.i("WiFiScope", "mDlgText.setOnShowListener");
		                     // The keyboard is forced open once the dialog is shown.
		                     mInputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		                }
		        });
		        mDlgText.show();
		        WindowManager.LayoutParams lp = mDlgText.getWindow().getAttributes();
				lp.alpha = 0.0f;
				lp.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
				mDlgText.getWindow().setAttributes(lp);
				editText.setBackgroundResource(android.R.drawable.editbox_dropdown_dark_frame);
		        editText.requestFocusFromTouch();
		        editText.requestFocus();
			}
			break;
		case R.id.RadioButtonMark:
			shapeCurrent = new ShapePolygons(Shape.SHAPE_SUBTYPE_POLYGONMARK,
					Color.rgb(iLineColor[0], iLineColor[1], iLineColor[2]), iLineWidth,
					Color.rgb(iFontColor[0], iFontColor[1], iFontColor[2]), iFontSize, iFontStyle );
			iCurrentStep = 1;
			break;
		default:
			break;
		}
		// Two points start at the touch spot: the first is the anchor, and the second, at index 1
		// like iCurrentShapPoint, follows moves. The second is its own Point object, so dragging
		// it leaves the anchor in place.
		shapeCurrent.AddPoint(point);
		shapeCurrent.AddPoint(new Point(point));
		shapeCurrent.SetUnitType(iUnitType);
		arrayShapes.add(shapeCurrent);
	}

	/**
	 * Merges the current settings into any existing config file, then writes the magnification and
	 * stand size into the picture's trailing block.
	 */
	public void SaveSetting(String sConfigFileName) {
		Properties props = new Properties();
		try{
			// Loading first keeps any keys this method does not write; a missing file just starts
			// from empty properties.
			try{
		        InputStream in = openFileInput(sConfigFileName);
		        props.load(in);
		        in.close();
		    }catch(FileNotFoundException e){
		        Log.e("WiFiScope.MeasureView.SaveSetting","config.properties Not Found Exception", e);
		    }
			props.setProperty("iSelectedTool", Integer.toString(iSelectedTool));
			props.setProperty("iUnitType", Integer.toString(iUnitType));
			props.setProperty("fMagnification", Float.toString(fMag));
			props.setProperty("iLineWidth", Integer.toString(iLineWidth));
			props.setProperty("iLineColorR", Integer.toString(iLineColor[0]));
			props.setProperty("iLineColorG", Integer.toString(iLineColor[1]));
			props.setProperty("iLineColorB", Integer.toString(iLineColor[2]));
			props.setProperty("iFontSize", Integer.toString(iFontSize));
			props.setProperty("iFontColorR", Integer.toString(iFontColor[0]));
			props.setProperty("iFontColorG", Integer.toString(iFontColor[1]));
			props.setProperty("iFontColorB", Integer.toString(iFontColor[2]));
			props.setProperty("iFontStyleSelected", Integer.toString(iFontStyleSelected));
			props.setProperty("iFontStyle", Integer.toString(iFontStyle));
		    OutputStream out =openFileOutput(sConfigFileName, Context.MODE_PRIVATE);
		    props.store(out, null);
		    out.flush();
		    out.close();
		} catch (IOException e) {
			Log.e("WiFiScope.MeasureView.SaveSetting","config.properties IO Exception", e);
		}
		File file = new File(filePath);
		byte[] bytes = new byte[4];
		// The float is put first, and later fields are put at index 0, which overwrites the same
		// four bytes before each write.
		ByteBuffer infoBuffer = ByteBuffer.allocate(4);
		// bVal is the backing array of infoBuffer, so each put refreshes it
		byte[] bVal = infoBuffer.putFloat(fMag).array();
		RandomAccessFile rafile = null;
		long size = file.length();
		try {
			rafile=new RandomAccessFile(file, "rw");  
			// Reads the four bytes where a block's marker would sit; -1 is the signed byte value
			// of 0xFF.
			rafile.seek(size-INFO_SIZE);
		    rafile.read(bytes);
		    if(bytes[0]==-1 && bytes[1]==-1 && bytes[2]==-1 && bytes[3]==-1)
		    {
		    	// Marker found: the file pointer is now past it, so the four fields overwrite the
		    	// existing block in place.
		    	rafile.write(bVal);
			    infoBuffer.putInt(0, iStandWidth);
			    rafile.write(bVal);
			    infoBuffer.putInt(0, iStandHeight);
			    rafile.write(bVal);
			    // The checksum is width plus height, the rule that onCreate checks.
			    infoBuffer.putInt(0, (iStandWidth+iStandHeight));
			    rafile.write(bVal);
		    }
		    else
		    {
		    	// No marker: a whole new block is appended at the end of the file, which grows by
		    	// 20 bytes.
		    	rafile.seek(size);
		    	rafile.write(new byte[]{(byte) 0xFF,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF});
		    	rafile.write(bVal);
			    infoBuffer.putInt(0, iStandWidth);
			    rafile.write(bVal);
			    infoBuffer.putInt(0, iStandHeight);
			    rafile.write(bVal);
			    infoBuffer.putInt(0, (iStandWidth+iStandHeight));
			    rafile.write(bVal);
		    }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(rafile !=null)
			try {
				rafile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Overwrites each field whose key exists. A key with an unparsable value gives that field its
	 * default, and a missing file leaves every field unchanged.
	 */
	public void ReadSetting(String sConfigFileName) {
		Properties props = new Properties();
		try
		{
		    InputStream in = openFileInput(sConfigFileName);
		    props.load(in);
			String stringValue = props.getProperty("iSelectedTool");
			if(stringValue!=null)
				try {
					// Integer.decode also accepts hex and octal prefixes; SaveSetting writes the
					// id in decimal.
					iSelectedTool = Integer.decode(stringValue);
				} catch (NumberFormatException e) {
					iSelectedTool = R.id.RadioButtonLine;
				}
			stringValue = props.getProperty("iUnitType");
			if(stringValue!=null)
				try {
					iUnitType = Integer.parseInt(stringValue);
				} catch (NumberFormatException e) {
					iUnitType = R.id.RadioButtonUnitMM;
				}
			stringValue = props.getProperty("iLineWidth");
			if(stringValue!=null)
				try {
					iLineWidth = Integer.parseInt(stringValue);
				} catch (NumberFormatException e) {
					iLineWidth = 5;
				}
			stringValue = props.getProperty("iLineColorR");
			if(stringValue!=null)
				try {
					iLineColor[0] = Integer.parseInt(stringValue);
				} catch (NumberFormatException e) {
					iLineColor[0] = 0xFF;
				}
			stringValue = props.getProperty("iLineColorG");
			if(stringValue!=null)
				try {
					iLineColor[1] = Integer.parseInt(stringValue);
				} catch (NumberFormatException e) {
					iLineColor[1] = 0x00;
				}
			stringValue = props.getProperty("iLineColorB");
			if(stringValue!=null)
				try {
					iLineColor[2] = Integer.parseInt(stringValue);
				} catch (NumberFormatException e) {
					iLineColor[2] = 0x00;
				}
			stringValue = props.getProperty("iFontSize");
			if(stringValue!=null)
				try {
					iFontSize = Integer.parseInt(stringValue);
				} catch (NumberFormatException e) {
					iFontSize = 50;
				}
			stringValue = props.getProperty("iFontColorR");
			if(stringValue!=null)
				try {
					iFontColor[0] = Integer.parseInt(stringValue);
				} catch (NumberFormatException e) {
					iFontColor[0] = 0;
				}
			stringValue = props.getProperty("iFontColorG");
			if(stringValue!=null)
				try {
					iFontColor[1] = Integer.parseInt(stringValue);
				} catch (NumberFormatException e) {
					iFontColor[1] = 0;
				}
			stringValue = props.getProperty("iFontColorB");
			if(stringValue!=null)
				try {
					iFontColor[2] = Integer.parseInt(stringValue);
				} catch (NumberFormatException e) {
					iFontColor[2] = 255;
				}
			stringValue = props.getProperty("iFontStyleSelected");
			if(stringValue!=null)
				try {
					iFontStyleSelected = Integer.parseInt(stringValue);
				} catch (NumberFormatException e) {
					iFontStyleSelected = R.id.RadioButtonFontStyleNormal;
				}
			stringValue = props.getProperty("iFontStyle");
			if(stringValue!=null)
				try {
					iFontStyle = Integer.parseInt(stringValue);
				} catch (NumberFormatException e) {
					iFontStyle = Typeface.NORMAL;
				}
		    in.close();
	    }catch(FileNotFoundException e){
	        Log.e("WiFiScope.MeasureView.SaveSetting","config.properties Not Found Exception", e);
	    } catch (IOException e) {
	        Log.e("WiFiScope.MeasureView.SaveSetting","config.properties IO Exception", e);
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 are the values that onOptionsItemSelected switches on.
		menu.add(0, 0, 0, "Help");
		menu.add(0, 1, 1, "About");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				// Help opens the bundled help page in WebViewer and tells it which screen called.
				Intent intent=new Intent();
				intent.setClass(this, WebViewer.class);
				intent.putExtra("url", "file:///android_asset/help.htm");
				intent.putExtra("from", "MeasureView");
				startActivity(intent);
			break;
			case 1:
				// About shows the information layout in a centred dialog at half opacity.
				AlertDialog.Builder build = new AlertDialog.Builder(this);
				View view = getLayoutInflater().inflate(R.layout.view_information, null);
				build.setView(view);
		        AlertDialog infoSettingDlg  = build.create();
				infoSettingDlg.show();
				Window window = infoSettingDlg.getWindow();
				window.setGravity(Gravity.CENTER);
				window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.alpha = 0.5f;
				window.setAttributes(lp);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
