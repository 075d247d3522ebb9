/*
 * Keeps http and https links inside the WebView and hands every other URL scheme to the system as
 * an ACTION_VIEW intent.
 */
package net.galtaza.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.galtaza.hairaebom.MainActivity;

public class CustomWebViewClient extends WebViewClient {
	private final MainActivity activity;

	public CustomWebViewClient(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			// Returning false lets the WebView load the page itself.
			return false;
		}

		// tel:, mailto:, market:, intent: 등은 시스템에 넘김
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
	}
}
