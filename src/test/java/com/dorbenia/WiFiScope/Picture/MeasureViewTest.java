/*
 * Robolectric tests that drive the MeasureView activity through its buttons, dialogs and touches,
 * and check the shapes it keeps in arrayShapes, the static Shape scale, and the pixels of its
 * drawing bitmap. Each test writes a picture through Host and opens it with open(). Drags are
 * given in picture pixels, and touch() maps them onto the view with the same fit-and-centre scale.
 * Pictures with a trailer are read at 10 um a pixel. Pictures without one start with no scale, so
 * only calibration measures until a magnification or a calibration line is set.
 */
package com.dorbenia.WiFiScope.Picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorbenia.WiFiScope.FileListView;
import com.dorbenia.WiFiScope.Host;
import com.dorbenia.WiFiScope.Measure.Shape;
import com.dorbenia.WiFiScope.Measure.ShapeCircles;
import com.dorbenia.WiFiScope.Measure.ShapeEllipses;
import com.dorbenia.WiFiScope.Measure.ShapeLines;
import com.dorbenia.WiFiScope.Measure.ShapePolygons;
import com.dorbenia.WiFiScope.Measure.ShapeRectangles;
import com.dorbenia.WiFiScope.Measure.ShapeTriangles;
import com.dorbenia.WiFiScope.R;
import com.dorbenia.WiFiScope.WebViewer;
import com.dorbenia.WiFiScope.Welcome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MeasureViewTest {
	/**
	 * The activity under test. Each open() call replaces it, and every helper below reads it.
	 */
	private MeasureView measure;

	@Before
	public void mount() {
		// Runs before every test, since pictures, saved copies and measure.cfg are all written to
		// storage.
		Host.mountStorage();
	}

	/**
	 * setup() runs the activity up to resumed, so views such as measureview are laid out and can
	 * be tapped or read straight away.
	 */
	private void open(File picture) {
		// The filePath extra is the only input MeasureView is given about which picture to load.
		Intent intent = new Intent(Host.context(), MeasureView.class).putExtra("filePath", picture.getPath());
		measure = Robolectric.buildActivity(MeasureView.class, intent).setup().get();
	}

	/** Host.writePicture's 640x480 picture at magnification 30: 2240/1120 * 150/30 = 10 um a pixel. */
	private File picture() throws Exception {
		// The name 1000.p01 comes back later as the Properties Id and as the default Save As name
		// 1000.jpg.
		return Host.writePicture("1000.p01", 640, 480, 30f);
	}

	/** A picture without the trailer. */
	private File plainPicture() throws Exception {
		// Holds only JPEG bytes, so the activity finds no magnification and shows NONE.
		File file = new File(Host.folder("Pictures"), "2000.p01");
		FileOutputStream out = new FileOutputStream(file);
		out.write(Host.jpeg(640, 480, Color.GRAY));
		out.close();
		return file;
	}

	private String magText() {
		return ((TextView) measure.findViewById(R.id.MeasureMagText)).getText().toString();
	}

	private int pixel(int iX, int iY) {
		// Coordinates are picture pixels. The assertions compare them directly with the points
		// given to drag.
		return measure.bitmapDraw.getPixel(iX, iY);
	}

	private EditText edit(Dialog dialog, int iId) {
		return (EditText) dialog.findViewById(iId);
	}

	/** Picks a tool in the Measure button's dialog, then drags along fours of fXY, each released after lUp ms. */
	private void draw(int iId, long lUp, float... fXY) {
		// The Measure button opens MeasureToolDlg. Clicking a radio button in it picks the tool
		// used by the drags that follow.
		Host.tap(measure.findViewById(R.id.ButtonMeasure));
		measure.MeasureToolDlg.findViewById(iId).performClick();
		// The loop steps by four, so fXY must hold whole groups of four. For example,
		// 50,250,150,250,150,350,150,350 is one moving drag, then one press that stays on
		// (150,350) for lUp ms.
		for (int i = 0; i < fXY.length; i += 4)
			drag(fXY[i], fXY[i + 1], fXY[i + 2], fXY[i + 3], lUp);
	}

	/** A finger at picture pixel (fX,fY), lTime ms after it went down. */
	private void touch(int iAction, long lTime, float fX, float fY) {
		View view = measure.findViewById(R.id.measureview);
		float fW = measure.fPictureWidth, fH = measure.fPictureHeight;
		// This is the fit-inside scale: the smaller ratio keeps the whole picture in the view. For
		// a 960x960 view and a 640x480 picture, fScale = min(1.5, 2) = 1.5.
		float fScale = Math.min(view.getWidth() / fW, view.getHeight() / fH);
		// The down time is 0 and the event time is lTime, so the event's age equals how long the
		// finger has been down. The picture is centred: with the numbers above the offsets are 0
		// and (960-720)/2 = 120, so picture (100,100) becomes view (150,270).
		view.dispatchTouchEvent(MotionEvent.obtain(0, lTime, iAction,
				(view.getWidth() - fW * fScale) / 2 + fX * fScale, (view.getHeight() - fH * fScale) / 2 + fY * fScale, 0));
	}

	/** Down at the first point, moved to the second and released there lUp ms after down. */
	private void drag(float fX1, float fY1, float fX2, float fY2, long lUp) {
		touch(MotionEvent.ACTION_DOWN, 0, fX1, fY1);
		// The move happens halfway through the press. The time at ACTION_UP is what tells a long
		// press from a short tap.
		touch(MotionEvent.ACTION_MOVE, lUp / 2, fX2, fY2);
		touch(MotionEvent.ACTION_UP, lUp, fX2, fY2);
	}

	private void file(int iChoice) {
		Host.tap(measure.findViewById(R.id.ButtonFile));
		// In these tests the File list is used as: 0 save, 1 save as, 2 export, 3 properties.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(iChoice);
	}

	@Test
	public void linePlacedOnPictureIsDrawnWithItsLengthAndDraggedByItsPoint() throws Exception {
		open(picture());
		// 30.0 is read from the picture's trailer.
		assertEquals("30.0", magText());
		// From picture pixel (100,100) to (400,500): 300 across, 400 down.
		drag(100, 100, 400, 500, 200);
		ShapeLines line = (ShapeLines) measure.arrayShapes.get(0);
		assertEquals(500f, line.fDistance, 0.5f);
		// Length times 10 um times 0.001 gives mm. Note the two spaces before the unit.
		assertEquals("L: " + line.fDistance * (10f * 0.001f) + "  mm", line.sText);
		// (250,300) is the line's midpoint, and red is the default line colour.
		assertEquals(Color.RED, pixel(250, 300));
		// A touch within Point.SELECT_RANGE of the end drags it to (100,400).
		drag(420, 490, 100, 400, 200);
		// The end moved from (400,500) to (100,400), so the line now runs from (100,100) to
		// (100,400): length 300.
		assertEquals(300f, line.fDistance, 0.5f);
		assertEquals(Color.RED, pixel(100, 150));
		// The old midpoint is no longer red, so moving a point redraws the bitmap instead of
		// painting over it.
		assertNotEquals(Color.RED, pixel(250, 300));
		// A tap without extent is undone at once; a tap on the line's point keeps the line.
		drag(500, 100, 500, 100, 50);
		assertEquals(1, measure.arrayShapes.size());
		// (100,400) is the end point that was just moved.
		drag(100, 400, 100, 400, 50);
		assertEquals(Color.RED, pixel(100, 150));
	}

	@Test
	public void lineToolsSnapAndPolylinesTakeLongPressesUntilAShortTap() throws Exception {
		open(picture());
		// A 45° line from (50,50) toward (150,80) snaps to a second point at (150,150). The 90°
		// line from (300,50) toward (400,80) snaps flat to y = 50, which gives length 100.
		draw(R.id.RadioButtonLine45, 200, 50, 50, 150, 80);
		draw(R.id.RadioButtonLine90, 200, 300, 50, 400, 80);
		// Each long press that does not move adds a point, drawn with its label at once.
		float fUnit = 10f * 0.001f;
		draw(R.id.RadioButtonLineContinuous, 400, 50, 250, 150, 250, 150, 350, 150, 350);
		assertEquals(Color.RED, pixel(150, 300));
		// The points are (50,250), (150,250) and (150,350), so the length is 100 + 100 = 200. The
		// text has a single space before mm.
		assertEquals("L: " + 200f * fUnit + " mm", measure.arrayShapes.get(2).sText);
		// A short tap at an empty spot ends the polyline.
		drag(600, 400, 600, 400, 50);
		// The points are (300,250), (500,250) and (500,400). (500,325) lies on the second side.
		draw(R.id.RadioButtonPolygon, 400, 300, 250, 500, 250, 500, 400, 500, 400);
		assertEquals(Color.RED, pixel(500, 325));
		assertEquals("L: " + 600f * fUnit + " mm", measure.arrayShapes.get(3).sText);
		drag(600, 50, 600, 50, 50);

		ShapeLines line45 = (ShapeLines) measure.arrayShapes.get(0), line90 = (ShapeLines) measure.arrayShapes.get(1);
		assertEquals(150f, line45.arrayPoint.get(1).y, 0.01f);
		assertEquals(50f, line90.arrayPoint.get(1).y, 0.01f);
		assertEquals(100f, line90.fDistance, 0.01f);
		ShapePolygons continuous = (ShapePolygons) measure.arrayShapes.get(2);
		ShapePolygons polygon = (ShapePolygons) measure.arrayShapes.get(3);
		assertEquals(3, continuous.arrayPoint.size());
		assertEquals(200f, continuous.fDistance, 0.01f);
		assertEquals("L: " + continuous.fDistance * fUnit + " mm", continuous.sText);
		// The polygon closes back to its first point: 200 + 150 + 250.
		assertEquals(3, polygon.arrayPoint.size());
		assertEquals(600f, polygon.fDistance, 0.01f);
		// (400,325) is the midpoint of the closing side, from (500,400) back to (300,250).
		for (int[] p : new int[][] {{75, 75}, {325, 50}, {150, 300}, {400, 325}})
			assertEquals(Color.RED, pixel(p[0], p[1]));
	}

	@Test
	public void areaToolsAngleTextAndMarkDrawWhatTheyMeasure() throws Exception {
		open(picture());
		// CircleR takes the drag as a radius of 50. CircleD takes the 100-pixel drag as a
		// diameter, which also gives radius 50. So both areas are π·2500.
		draw(R.id.RadioButtonCircleR, 200, 100, 100, 150, 100);
		draw(R.id.RadioButtonCircleD, 200, 300, 100, 400, 100);
		// The ellipse's 150x100 box gives semi-axes 75 and 50.
		draw(R.id.RadioButtonEllipse, 200, 450, 50, 600, 150);
		draw(R.id.RadioButtonRectangle, 200, 50, 250, 150, 300);
		// The third corners of the triangle and the angle are tapped.
		draw(R.id.RadioButtonTriangle, 200, 250, 250, 350, 250);
		// The right triangle (250,250), (350,250), (250,350) has area 100·100/2 = 5000.
		drag(250, 350, 250, 350, 50);
		draw(R.id.RadioButtonAngle, 200, 450, 300, 550, 300);
		// The rays from (450,300) go to (550,300) and to (450,200), which are perpendicular, hence
		// 90.0.
		drag(450, 200, 450, 200, 50);
		// A 50 ms press without extent places the text. The typed "Cell " is stored as "Cell"
		// without the trailing space.
		draw(R.id.RadioButtonText, 50, 50, 420, 50, 420);
		measure.editText.setText("Cell ");
		measure.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		draw(R.id.RadioButtonMark, 200, 300, 450, 600, 450);

		float fUnit = 10f * 0.001f;
		ShapeCircles radius = (ShapeCircles) measure.arrayShapes.get(0);
		assertEquals(50f, radius.fDistance, 0.01f);
		assertEquals(Math.PI * 50 * 50, radius.fArea, 0.1f);
		// Area in square pixels times the square of the mm-per-pixel unit gives square mm.
		assertEquals("S: " + radius.fArea * fUnit * fUnit + " square mm", radius.sText);
		assertEquals(Math.PI * 50 * 50, ((ShapeCircles) measure.arrayShapes.get(1)).fArea, 0.1f);
		assertEquals(Math.PI * 75 * 50, ((ShapeEllipses) measure.arrayShapes.get(2)).fArea, 0.1f);
		assertEquals(5000f, ((ShapeRectangles) measure.arrayShapes.get(3)).fArea, 0f);
		ShapeTriangles triangle = (ShapeTriangles) measure.arrayShapes.get(4);
		assertEquals(5000f, triangle.fArea, 0.1f);
		assertEquals("S: " + triangle.fArea * fUnit * fUnit + " square mm", triangle.sText);
		assertEquals("A: 90.0 degree", measure.arrayShapes.get(5).sText);
		assertEquals("Cell", measure.arrayShapes.get(6).sText);
		assertEquals(3, measure.arrayShapes.get(7).arrayPoint.size());
		for (int[] p : new int[][] {{150, 50}, {350, 50}, {450, 100}, {50, 275}, {300, 300}, {450, 240}, {450, 450}})
			assertEquals(Color.RED, pixel(p[0], p[1]));
		// The text is drawn in outline, so its row crosses a few blue edges.
		int iBlue = 0;
		for (int x = 50; x < 140; x++)
			iBlue += pixel(x, 400) == Color.BLUE ? 1 : 0;
		assertTrue(iBlue >= 4);
	}

	@Test
	public void pictureWithoutTrailerOffersOnlyCalibrationWhichSetsTheScale() throws Exception {
		open(plainPicture());
		// A picture without a trailer starts with no magnification.
		assertEquals("NONE", magText());
		// Line is refused; the tool stays calibration, whose line opens its dialog. Replace keeps the line.
		draw(R.id.RadioButtonLine, 200, 100, 100, 400, 500);
		// Picking Line without a scale brings up this refusal message.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Please set magnification rate or use calibration tool"));
		assertTrue(measure.dlgCalibration.isShowing());
		measure.dlgCalibration.findViewById(R.id.buttonReplace).performClick();
		assertFalse(measure.dlgCalibration.isShowing());
		// Replace keeps the drawn line, and it has no measuring subtype.
		assertEquals(Shape.SHAPE_SUBTYPE_NONE, measure.arrayShapes.get(0).iSubType);
		// 100 mil over 500 pixels: 5.08 um a pixel, so 2240/1120 * 150/5.08 = 59.06.
		drag(100, 400, 400, 0, 200);
		Dialog dialog = measure.dlgCalibration;
		dialog.findViewById(R.id.RadioButtonUnitMil).performClick();
		edit(dialog, R.id.EditTextLength).setText("100");
		dialog.findViewById(R.id.buttonOK).performClick();
		// 100 mil is 2540 um. Over 500 pixels that is 5.08 um a pixel.
		assertEquals(5.08f, Shape.fScale, 1e-4f);
		assertEquals(59.06f, Float.parseFloat(magText()), 0.01f);
		assertEquals(1, measure.arrayShapes.size());
		// Once a scale exists, Line is accepted and measures in the unit chosen during
		// calibration.
		draw(R.id.RadioButtonLine, 200, 100, 300, 600, 300);
		assertEquals(Shape.SHAPE_SUBTYPE_LINE, measure.arrayShapes.get(1).iSubType);
		assertTrue(measure.arrayShapes.get(1).sText.endsWith(" mil"));
		// Calibration dragging the measuring line's point, or tapped without extent, opens no dialog.
		draw(R.id.RadioButtonCalibration, 200, 600, 300, 600, 200);
		drag(300, 450, 300, 450, 50);
		// Neither action opened a calibration dialog, and the shape count stays at 2.
		assertEquals(null, measure.dlgCalibration);
		assertEquals(2, Shape.iTotalShapes);
		// (350,250) is the midpoint of the moved line from (100,300) to (600,200).
		assertEquals(Color.RED, pixel(350, 250));
	}

	@Test
	public void magnificationDialogSetsOrClearsTheScaleAndClampsTypedValues() throws Exception {
		open(picture());
		Host.tap(measure.findViewById(R.id.MeasureMagSet));
		EditText mag = edit(measure.setMagDlg, R.id.EditTextSetMag);
		assertEquals("30.0", mag.getText().toString());
		// Pressing Done clamps the typed value into the range 1.0 to 999.99.
		mag.setText("5000");
		mag.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("999.99", mag.getText().toString());
		mag.setText("0.5");
		mag.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("1.0", mag.getText().toString());
		mag.setText("15");
		measure.setMagDlg.findViewById(R.id.buttonSetMagOK).performClick();
		assertEquals("15.0", magText());
		// The scale is 2240/1120 · 150/15 = 20 um a pixel.
		assertEquals(20f, Shape.fScale, 1e-4f);

		// Tapping the magnification text opens the same dialog.
		Host.tap(measure.findViewById(R.id.MeasureMagText));
		// A value that cannot be read as a number clears the scale to -1 and shows NONE.
		edit(measure.setMagDlg, R.id.EditTextSetMag).setText("x");
		measure.setMagDlg.findViewById(R.id.buttonSetMagOK).performClick();
		assertEquals("NONE", magText());
		assertEquals(-1f, Shape.fScale, 0f);
	}

	@Test
	public void settingsApplyToTheNextShapeResetRefillsDefaultsAndABadColourIsRefused() throws Exception {
		open(picture());
		Host.tap(measure.findViewById(R.id.ButtonSetting));
		Dialog dialog = measure.settingDlg;
		dialog.findViewById(R.id.RadioButtonUnitUM).performClick();
		edit(dialog, R.id.EditTextLineSize).setText("9");
		// Colours are typed as x followed by two hex digits. These set the line to green.
		edit(dialog, R.id.EditTextLineColourR).setText("x00");
		edit(dialog, R.id.EditTextLineColourG).setText("xff");
		edit(dialog, R.id.EditTextFontSize).setText("30");
		edit(dialog, R.id.EditTextFontColourR).setText("xFF");
		dialog.findViewById(R.id.RadioButtonFontStyleBold).performClick();
		EditText colour = edit(dialog, R.id.EditTextFontColourB);
		// xG0 is not hex. A toast is shown, and the field falls back to x00.
		colour.setText("xG0");
		colour.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Value inputed must be in the range of x00~xFF", ShadowToast.getTextOfLatestToast());
		assertEquals("x00", colour.getText().toString());
		// The settings apply only to shapes drawn after Apply.
		dialog.findViewById(R.id.buttonApply).performClick();

		drag(100, 100, 400, 500, 200);
		ShapeLines line = (ShapeLines) measure.arrayShapes.get(0);
		assertEquals(9, line.iLineSize);
		// The font colour is red: R is xFF and B fell back to x00.
		assertEquals(Color.RED, line.iColorText);
		assertEquals(30, line.iTextSize);
		// In um the length is multiplied by 10 with no 0.001 factor.
		assertEquals("L: " + line.fDistance * 10f + "  um", line.sText);
		assertEquals(Color.GREEN, pixel(250, 300));

		Host.tap(measure.findViewById(R.id.ButtonSetting));
		dialog = measure.settingDlg;
		// Reopening the dialog shows the values last applied.
		assertEquals("9", edit(dialog, R.id.EditTextLineSize).getText().toString());
		assertEquals(R.id.RadioButtonFontStyleBold, ((RadioGroup) dialog.findViewById(R.id.RadioGroupFontStyle)).getCheckedRadioButtonId());
		// Reset refills the default values shown below.
		dialog.findViewById(R.id.buttonReset).performClick();
		assertEquals(R.id.RadioButtonUnitMM, ((RadioGroup) dialog.findViewById(R.id.RadioGroupUnit)).getCheckedRadioButtonId());
		assertEquals("5", edit(dialog, R.id.EditTextLineSize).getText().toString());
		assertEquals("xFF", edit(dialog, R.id.EditTextLineColourR).getText().toString());
		assertEquals("50", edit(dialog, R.id.EditTextFontSize).getText().toString());
		assertEquals("xFF", edit(dialog, R.id.EditTextFontColourB).getText().toString());
		assertEquals(R.id.RadioButtonFontStyleNormal, ((RadioGroup) dialog.findViewById(R.id.RadioGroupFontStyle)).getCheckedRadioButtonId());
	}

	@Test
	public void undoRedoAndANewTouchDropsWhatWasUndone() throws Exception {
		open(picture());
		drag(100, 100, 300, 100, 200);
		drag(100, 300, 300, 300, 200);
		View undo = measure.findViewById(R.id.ButtonUndo), redo = measure.findViewById(R.id.ButtonRedo);
		Host.tap(undo);
		// Undo marks the newest active shape as undone instead of removing it, and erases it from
		// the bitmap.
		assertEquals(Shape.STATE_UNDO, measure.arrayShapes.get(1).iState);
		assertNotEquals(Color.RED, pixel(150, 300));
		Host.tap(redo);
		assertEquals(Color.RED, pixel(150, 300));
		Host.tap(undo);
		// Two more undos leave both lines undone, the first being the second shape undone again
		// after the redo.
		Host.tap(undo);
		assertNotEquals(Color.RED, pixel(150, 100));
		// A new shape drops the undone ones, so the redo after it has nothing to restore and only
		// one shape is left.
		drag(100, 400, 300, 400, 200);
		Host.tap(redo);
		assertEquals(1, measure.arrayShapes.size());
		assertNotEquals(Color.RED, pixel(150, 100));
		assertEquals(Color.RED, pixel(150, 400));
	}

	@Test
	public void fileSavesSavesAsExportsAndShowsProperties() throws Exception {
		File picture = picture();
		open(picture);
		drag(100, 100, 400, 100, 200);
		file(0);
		// Save writes over the opened picture itself.
		assertRed(BitmapFactory.decodeFile(picture.getPath()));

		file(1);
		ListView folders = (ListView) measure.dlgFileSaveAs.findViewById(R.id.FolderListView);
		measure.dlgFileSaveAs.findViewById(R.id.imageButtonHome).performClick();
		// In this list, row 1 is the SD card.
		folders.performItemClick(null, 1, 0); // SD card
		int iRow = 0;
		// The rows are maps, and the loop looks for the row whose "name" is STRWiFiScope, the
		// parent of the Pictures folder.
		while (!"STRWiFiScope".equals(((Map<?, ?>) folders.getItemAtPosition(iRow)).get("name")))
			iRow++;
		folders.performItemClick(null, iRow, 0);
		// The default name keeps the picture's id and takes a .jpg extension.
		assertEquals("1000.jpg", edit(measure.dlgFileSaveAs, R.id.editTextFileName).getText().toString());
		measure.dlgFileSaveAs.findViewById(R.id.buttonFileSaveAs).performClick();
		assertRed(BitmapFactory.decodeFile(new File(Host.folder("Pictures").getParent(), "1000.jpg").getPath()));

		File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
		// Export writes into the external DCIM folder.
		file(2);
		assertRed(BitmapFactory.decodeFile(new File(dcim, "1000.jpg").getPath()));

		file(3);
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		assertEquals("Id:  1000.p01", items[0]);
		assertEquals("Resolution:  640x480", items[1]);
		// Row 2 is not checked. Row 3 gives the file size in KB.
		assertTrue(items[3].toString().matches("Size:  [0-9.]+KB"));
	}

	private void assertRed(Bitmap saved) {
		int iColor = saved.getPixel(150, 100);
		// JPEG saving shifts colours, so only a strong red is required. The hex value is the
		// failure message.
		assertTrue(Integer.toHexString(iColor), Color.red(iColor) > 200 && Color.green(iColor) < 60);
	}

	@Test
	public void backChoicesSaveSettingsAndTrailerSoReopeningShowsTheMagnification() throws Exception {
		File picture = plainPicture();
		long lJpeg = picture.length();
		// The back dialog's choices 0, 1 and 2 lead to Welcome, to FileListView, and to no new
		// activity.
		String[] sNext = {Welcome.class.getName(), FileListView.class.getName(), null};
		for (int i = 0; i < 3; i++) {
			open(picture);
			Host.tap(measure.findViewById(R.id.MeasureMagSet));
			// The loop sets 10, 11 and 12 in turn.
			edit(measure.setMagDlg, R.id.EditTextSetMag).setText("1" + i);
			measure.setMagDlg.findViewById(R.id.buttonSetMagOK).performClick();
			measure.onBackPressed();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			assertTrue(measure.isFinishing());
			Intent next = shadowOf(measure).getNextStartedActivity();
			assertEquals(sNext[i], next == null ? null : next.getComponent().getClassName());
			String sConfig = new String(Files.readAllBytes(new File(Host.context().getFilesDir(), "measure.cfg").toPath()));
			// Whichever way back is left, the magnification is saved in measure.cfg.
			assertTrue(sConfig, sConfig.contains("fMagnification=1" + i + ".0"));
		}
		// The trailer is appended once, then rewritten in place.
		assertEquals(lJpeg + MeasureView.INFO_SIZE, picture.length());
		open(picture);
		// Reopening reads the last saved value from the trailer.
		assertEquals("12.0", magText());
	}

	@Test
	public void menuOpensHelpAndAbout() throws Exception {
		open(picture());
		Menu menu = new RoboMenu();
		measure.onCreateOptionsMenu(menu);
		// Item 0 is help, opened in WebViewer with the asset URL and this activity's name.
		measure.onOptionsItemSelected(menu.getItem(0));
		Intent intent = shadowOf(measure).getNextStartedActivity();
		assertEquals(WebViewer.class.getName(), intent.getComponent().getClassName());
		assertEquals("file:///android_asset/help.htm", intent.getStringExtra("url"));
		assertEquals("MeasureView", intent.getStringExtra("from"));
		// Item 1 shows an about dialog containing the version string.
		measure.onOptionsItemSelected(menu.getItem(1));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog.getWindow().getDecorView()).innerText().contains(measure.getString(R.string.Version)));
	}
}
