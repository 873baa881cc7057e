package com.dorbenia.WiFiScope;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

/**
 * Shows the page named by the "url" extra. "from" names the screen that opened it.
 */
public class WebViewer extends Activity {
	private String sFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_web);

		sFrom = getIntent().getStringExtra("from");
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * Preview finishes itself when it pauses, so it is started again. Other screens are still
	 * behind this one.
	 */
	@Override
	public void onBackPressed() {
		finish();
		if ("Preview".equals(sFrom)) {
			Intent intent = new Intent();
			intent.setClass(this, Preview.class);
			startActivity(intent);
		}
	}
}
