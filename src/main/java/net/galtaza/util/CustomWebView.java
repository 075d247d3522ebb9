/*
 * WebView subclass whose initSettings turns on JavaScript, DOM storage and wide-viewport layout,
 * hides zoom controls, disables caching, and exposes a HybridApp bridge to page scripts.
 */
package net.galtaza.util;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

public class CustomWebView extends WebView {
	/**
	 * Created with the view, so it posts to the thread that built it, normally the main thread.
	 */
	private final Handler uiHandler = new Handler();
	protected Context context = null;

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
	}

	public void initSettings(int lineHeightPercent) {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setDisplayZoomControls(false);
		settings.setSupportZoom(false);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setSupportMultipleWindows(true);
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 자바스크립트 인터페이스 연결
		Log.d("TAG", "defaultInit ");
		addJavascriptInterface(new HybridAppBridge(), "HybridApp");
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	// Javascript To Java Bridge Class
	private class HybridAppBridge {

		@JavascriptInterface
		public void callAndroid(final String msg) {
			Log.d("TAG", "callAndroid(" + msg + ")");
			uiHandler.post(new Runnable() {
				public void run() {
					Log.d("TAG", "callAndroid(" + msg + ")");

					Toast.makeText(context, "출력할 문자열", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
