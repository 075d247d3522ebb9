/*
 * Dimmed dialog-style activity that can appear over the lock screen and shows a push message page
 * in a WebView, addressed by the url extra as viewSeq. Its OK button finishes the MainActivity
 * held in the static instance and starts a new one with the same url and msg_type, so the main
 * screen opens the pushed content. Cancel only closes the popup.
 */
package net.galtaza.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.galtaza.hairaebom.MainActivity;
import net.galtaza.hairaebom.R;

public class PushPopup extends Activity implements DialogInterface.OnClickListener {
	private String linkUrl;
	private String msgType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These flags let the popup show over the keyguard and light the screen while the device
		// is locked.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		// requestWindowFeature has to run before setContentView, so it comes ahead of the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.7f;
		getWindow().setAttributes(layoutParams);

		this.setContentView(R.layout.pushpopup);

		findViewById(R.id.message_btn_ok).setOnClickListener(buttonClickListener);
		findViewById(R.id.message_btn_cancel).setOnClickListener(buttonClickListener);

		// 팝업웹뷰 설정
		WebView webview = findViewById(R.id.webPopup);
		webview.setWebViewClient(new PopupWebViewClient());

		WebSettings webSettings = webview.getSettings();

		webSettings.setJavaScriptEnabled(true); // 자바스크립트 설정
		webSettings.setBuiltInZoomControls(false); // 줌 컨트롤 설정 여부
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSupportZoom(true);

		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
			}
		});

		Intent intent = getIntent();
		if (intent != null) {
			String title = intent.getStringExtra("title");
			String msg = intent.getStringExtra("message");
			linkUrl = intent.getStringExtra("url");
			String img = intent.getStringExtra("img");
			msgType = intent.getStringExtra("msg_type");
		} else {
			finish();
		}

		linkUrl = getIntent().getStringExtra("url");
		String param = "viewSeq=" + linkUrl;
		param += "&site_cate_seq=256";

		webview.loadUrl("https://app.example/mobile/content/push/message_m_view.jsp?" + param);
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
			
	}
	
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.message_btn_ok:
				try {
					// instance is null when no MainActivity has been created; the resulting
					// exception is caught and ignored.
					MainActivity.instance.finish();
				} catch (Exception e) {
					
				}

				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("msg_type", msgType);
				intent.putExtra("url", linkUrl);
				// No break follows, so OK continues into the cancel case and also closes the
				// popup.
				startActivity(intent);

			case R.id.message_btn_cancel:
				finish();
				break;
			}
		}
	};

	class PopupWebViewClient extends WebViewClient {
		@Override
		// 다른 페이지로 갈 때 제어
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded inside the popup's own WebView instead of being handed to
			// another app.
			view.loadUrl(url);
			return true;
		}
	}
	
	public void onClick(View v) {
		
	}
}
