package com.dorbenia.WiFiScope;

public final class R {
	public static final class anim {
		public static final int dialog = 0x7f040000;
	}
	public static final class array {
		public static final int File = 0x7f080006;
		public static final int FilelistviewBack = 0x7f080004;
		public static final int FpsOptions = 0x7f080003;
		public static final int MeasureBack = 0x7f080005;
		public static final int PictureOptions = 0x7f080001;
		public static final int ResolutionOptions = 0x7f080002;
		public static final int VideoOptions = 0x7f080000;
	}
	public static final class attr {
		public static final int buttonBarButtonStyle = 0x7f010001;
		public static final int buttonBarStyle = 0x7f010000;
	}
	public static final class color {
		public static final int SelectedBkgrd = 0x7f060001;
		public static final int black_overlay = 0x7f060000;
	}
	public static final class drawable {
		public static final int album = 0x7f020000;
		public static final int albumpressed = 0x7f020001;
		public static final int angle = 0x7f020002;
		public static final int black = 0x7f020003;
		public static final int btn_enter = 0x7f020004;
		public static final int btn_normal = 0x7f020005;
		public static final int buttonbkgnd = 0x7f020006;
		public static final int buttonbkgndlight = 0x7f020007;
		public static final int calibration = 0x7f020008;
		public static final int capture = 0x7f020009;
		public static final int capturepressed = 0x7f02000a;
		public static final int circle_d = 0x7f02000b;
		public static final int circle_r = 0x7f02000c;
		public static final int continuous = 0x7f02000d;
		public static final int ellipse = 0x7f02000e;
		public static final int file = 0x7f02000f;
		public static final int filedialog_device = 0x7f020010;
		public static final int filedialog_folder = 0x7f020011;
		public static final int filedialog_folderup = 0x7f020012;
		public static final int filedialog_home = 0x7f020013;
		public static final int filedialog_sdcard = 0x7f020014;
		public static final int help = 0x7f020015;
		public static final int helppressed = 0x7f020016;
		public static final int ic_launcher = 0x7f020017;
		public static final int information = 0x7f020018;
		public static final int informationpressed = 0x7f020019;
		public static final int line = 0x7f02001a;
		public static final int line45 = 0x7f02001b;
		public static final int line90 = 0x7f02001c;
		public static final int magreset = 0x7f02001d;
		public static final int magresetgray = 0x7f02001e;
		public static final int magresetpressed = 0x7f02001f;
		public static final int magset = 0x7f020020;
		public static final int magsetpressed = 0x7f020021;
		public static final int main = 0x7f020022;
		public static final int mark = 0x7f020023;
		public static final int modepicture = 0x7f020024;
		public static final int modepicturepressed = 0x7f020025;
		public static final int modevideo = 0x7f020026;
		public static final int modevideopressed = 0x7f020027;
		public static final int modifyssid = 0x7f020028;
		public static final int modifyssidpressed = 0x7f020029;
		public static final int pause = 0x7f02002a;
		public static final int play = 0x7f02002b;
		public static final int polygon = 0x7f02002c;
		public static final int previewsetting = 0x7f02002d;
		public static final int previewsettingpressed = 0x7f02002e;
		public static final int rect = 0x7f02002f;
		public static final int redo = 0x7f020030;
		public static final int security = 0x7f020031;
		public static final int securitypressed = 0x7f020032;
		public static final int setting = 0x7f020033;
		public static final int text = 0x7f020034;
		public static final int trash_can = 0x7f020035;
		public static final int trash_canpressed = 0x7f020036;
		public static final int triangle = 0x7f020037;
		public static final int undo = 0x7f020038;
		public static final int welcome = 0x7f020039;
		public static final int wifi = 0x7f02003a;
		public static final int wifipressed = 0x7f02003b;
	}
	public static final class id {
		public static final int Album = 0x7f0a0018;
		public static final int ButtonFile = 0x7f0a000a;
		public static final int ButtonMeasure = 0x7f0a0008;
		public static final int ButtonRedo = 0x7f0a0009;
		public static final int ButtonSetting = 0x7f0a0007;
		public static final int ButtonUndo = 0x7f0a0006;
		public static final int Capture = 0x7f0a0016;
		public static final int Dummy = 0x7f0a000e;
		public static final int EditTextFontColourB = 0x7f0a0070;
		public static final int EditTextFontColourG = 0x7f0a006e;
		public static final int EditTextFontColourR = 0x7f0a006c;
		public static final int EditTextFontSize = 0x7f0a0068;
		public static final int EditTextIP = 0x7f0a007d;
		public static final int EditTextLength = 0x7f0a0025;
		public static final int EditTextLineColourB = 0x7f0a0065;
		public static final int EditTextLineColourG = 0x7f0a0063;
		public static final int EditTextLineColourR = 0x7f0a0061;
		public static final int EditTextLineSize = 0x7f0a005e;
		public static final int EditTextPassword = 0x7f0a0056;
		public static final int EditTextPort = 0x7f0a007f;
		public static final int EditTextSSID = 0x7f0a007a;
		public static final int EditTextSetMag = 0x7f0a0059;
		public static final int FolderListView = 0x7f0a0035;
		public static final int FrameMagSet = 0x7f0a000b;
		public static final int Help = 0x7f0a001d;
		public static final int Information = 0x7f0a0017;
		public static final int MagReset = 0x7f0a001a;
		public static final int MagText = 0x7f0a001b;
		public static final int MeasureMagSet = 0x7f0a000c;
		public static final int MeasureMagText = 0x7f0a000d;
		public static final int MjpegView = 0x7f0a0013;
		public static final int Mode = 0x7f0a0015;
		public static final int ModifySSID = 0x7f0a0019;
		public static final int Pictures = 0x7f0a0001;
		public static final int PreviewSetting = 0x7f0a0014;
		public static final int RadioButton1024x768FPS30 = 0x7f0a0050;
		public static final int RadioButton1280x960FPS15 = 0x7f0a0051;
		public static final int RadioButton1280x960FPS30 = 0x7f0a0052;
		public static final int RadioButton640x480FPS30 = 0x7f0a004f;
		public static final int RadioButtonAngle = 0x7f0a0049;
		public static final int RadioButtonCalibration = 0x7f0a003e;
		public static final int RadioButtonCircleD = 0x7f0a0044;
		public static final int RadioButtonCircleR = 0x7f0a0043;
		public static final int RadioButtonEllipse = 0x7f0a0045;
		public static final int RadioButtonFontStyleBold = 0x7f0a0074;
		public static final int RadioButtonFontStyleBoldItalic = 0x7f0a0076;
		public static final int RadioButtonFontStyleItalic = 0x7f0a0075;
		public static final int RadioButtonFontStyleNormal = 0x7f0a0073;
		public static final int RadioButtonLine = 0x7f0a003f;
		public static final int RadioButtonLine45 = 0x7f0a0040;
		public static final int RadioButtonLine90 = 0x7f0a0041;
		public static final int RadioButtonLineContinuous = 0x7f0a0042;
		public static final int RadioButtonMark = 0x7f0a004b;
		public static final int RadioButtonPolygon = 0x7f0a0048;
		public static final int RadioButtonRectangle = 0x7f0a0047;
		public static final int RadioButtonText = 0x7f0a004a;
		public static final int RadioButtonTriangle = 0x7f0a0046;
		public static final int RadioButtonUnitInch = 0x7f0a002a;
		public static final int RadioButtonUnitMM = 0x7f0a0028;
		public static final int RadioButtonUnitMil = 0x7f0a0029;
		public static final int RadioButtonUnitUM = 0x7f0a0027;
		public static final int RadioGroupFontStyle = 0x7f0a0072;
		public static final int RadioGroupPreviewSetting = 0x7f0a004e;
		public static final int RadioGroupUnit = 0x7f0a0026;
		public static final int SetSecurity = 0x7f0a001c;
		public static final int TextViewDummyA = 0x7f0a0053;
		public static final int TextViewDummyB = 0x7f0a004d;
		public static final int TextViewFontColour = 0x7f0a006a;
		public static final int TextViewFontSetting = 0x7f0a0066;
		public static final int TextViewFontSize = 0x7f0a0067;
		public static final int TextViewFontSizeUnit = 0x7f0a0069;
		public static final int TextViewLineColour = 0x7f0a005f;
		public static final int TextViewLineSetting = 0x7f0a005c;
		public static final int TextViewMag = 0x7f0a0058;
		public static final int TextViewNetSetting = 0x7f0a002d;
		public static final int TextViewPassword = 0x7f0a0055;
		public static final int TextViewPreviewSetting = 0x7f0a004c;
		public static final int TextViewSSID = 0x7f0a0079;
		public static final int TextVieweScope = 0x7f0a0039;
		public static final int Trash = 0x7f0a0003;
		public static final int Videoes = 0x7f0a0002;
		public static final int buttonAlbum = 0x7f0a002f;
		public static final int buttonApply = 0x7f0a0078;
		public static final int buttonExit = 0x7f0a0031;
		public static final int buttonFileSaveAs = 0x7f0a0038;
		public static final int buttonOK = 0x7f0a002c;
		public static final int buttonPasswordSet = 0x7f0a0057;
		public static final int buttonPreviewSet = 0x7f0a0054;
		public static final int buttonReplace = 0x7f0a002b;
		public static final int buttonReset = 0x7f0a0077;
		public static final int buttonRetry = 0x7f0a0030;
		public static final int buttonSSIDSet = 0x7f0a007b;
		public static final int buttonSetMagOK = 0x7f0a005a;
		public static final int buttonWifiAP = 0x7f0a002e;
		public static final int buttonWifiSet = 0x7f0a0080;
		public static final int editTextFileName = 0x7f0a0037;
		public static final int gridview = 0x7f0a0004;
		public static final int imageButtonHome = 0x7f0a0034;
		public static final int imageButtonPlay = 0x7f0a0010;
		public static final int imageViewVideo = 0x7f0a000f;
		public static final int imageWelcom = 0x7f0a001f;
		public static final int item_filedialogicon = 0x7f0a0021;
		public static final int item_filedialogname = 0x7f0a0022;
		public static final int item_filedialogpath = 0x7f0a0023;
		public static final int linearLayoutFile = 0x7f0a0036;
		public static final int linearLayoutPath = 0x7f0a0032;
		public static final int measureview = 0x7f0a0005;
		public static final int radioGroupMeasure = 0x7f0a003d;
		public static final int relativeLayout = 0x7f0a0000;
		public static final int seekBar = 0x7f0a0011;
		public static final int textViewFontColourB = 0x7f0a006f;
		public static final int textViewFontColourG = 0x7f0a006d;
		public static final int textViewFontColourR = 0x7f0a006b;
		public static final int textViewFontStyle = 0x7f0a0071;
		public static final int textViewIP = 0x7f0a007c;
		public static final int textViewLength = 0x7f0a0024;
		public static final int textViewLineColourB = 0x7f0a0064;
		public static final int textViewLineColourG = 0x7f0a0062;
		public static final int textViewLineColourR = 0x7f0a0060;
		public static final int textViewLineSize = 0x7f0a005d;
		public static final int textViewPath = 0x7f0a0033;
		public static final int textViewPlayTime = 0x7f0a0012;
		public static final int textViewPort = 0x7f0a007e;
		public static final int textViewRight = 0x7f0a003c;
		public static final int textViewUnit = 0x7f0a005b;
		public static final int textViewVer = 0x7f0a003a;
		public static final int textViewWebsite = 0x7f0a003b;
		public static final int vw1 = 0x7f0a0020;
		public static final int webView = 0x7f0a001e;
	}
	public static final class layout {
		public static final int activity_filelistview = 0x7f030000;
		public static final int activity_measureview = 0x7f030001;
		public static final int activity_playvideo = 0x7f030002;
		public static final int activity_preview = 0x7f030003;
		public static final int activity_web = 0x7f030004;
		public static final int activity_welcome = 0x7f030005;
		public static final int item_filedialog = 0x7f030006;
		public static final int view_calibration = 0x7f030007;
		public static final int view_connect = 0x7f030008;
		public static final int view_filedialog = 0x7f030009;
		public static final int view_information = 0x7f03000a;
		public static final int view_measure = 0x7f03000b;
		public static final int view_previewsetting = 0x7f03000c;
		public static final int view_pwd = 0x7f03000d;
		public static final int view_setmag = 0x7f03000e;
		public static final int view_setting = 0x7f03000f;
		public static final int view_ssid = 0x7f030010;
		public static final int view_web = 0x7f030011;
		public static final int view_wifisetting = 0x7f030012;
	}
	public static final class raw {
		public static final int shutter = 0x7f050000;
		public static final int start = 0x7f050001;
		public static final int stop = 0x7f050002;
		public static final int trash = 0x7f050003;
	}
	public static final class string {
		public static final int Pictures = 0x7f070001;
		public static final int Version = 0x7f070003;
		public static final int Videoes = 0x7f070002;
		public static final int app_name = 0x7f070000;
	}
	public static final class style {
		public static final int Animaton = 0x7f090005;
		public static final int AppBaseTheme = 0x7f090000;
		public static final int AppTheme = 0x7f090001;
		public static final int ButtonBar = 0x7f090003;
		public static final int ButtonBarButton = 0x7f090004;
		public static final int FullscreenActionBarStyle = 0x7f090006;
		public static final int FullscreenTheme = 0x7f090002;
	}
	public static final class styleable {
		public static final int[] ButtonBarContainerTheme = {
			0x7f010000, 0x7f010001
		};
		/** Offset of attr.buttonBarButtonStyle in the ButtonBarContainerTheme array. */
		public static final int ButtonBarContainerTheme_buttonBarButtonStyle = 1;
		/** Offset of attr.buttonBarStyle in the ButtonBarContainerTheme array. */
		public static final int ButtonBarContainerTheme_buttonBarStyle = 0;
	};
}
