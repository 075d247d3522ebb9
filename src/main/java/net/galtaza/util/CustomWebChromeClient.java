/*
 * Lets the web page pick files and open new windows. Both file-chooser entry points store the
 * page's callback on MainActivity and call showChooser. showChooser starts a chooser under request
 * code 1 that offers the camera and a multi-select picker for any file type. MainActivity's result
 * handling then completes the stored callback. New windows get a throwaway WebView whose link
 * loads go into the opening view instead.
 */
package net.galtaza.util;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.galtaza.hairaebom.MainActivity;

public class CustomWebChromeClient extends WebChromeClient {
	private final MainActivity activity;

	public CustomWebChromeClient(MainActivity activity) {
		this.activity = activity;
	}

	// Android 5.0 이상
	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		activity.filePathCallback = filePathCallback;
		showChooser();
		return true;
	}

	// Android 5.0 미만
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		activity.uploadMessage = uploadMsg;
		showChooser();
	}

	// 파일 선택과 카메라 촬영 중 고르게 한다 (결과는 MainActivity.onActivityResult 1)
	private void showChooser() {
		// A new, empty MediaStore image row is where the camera writes. Its URI string is kept so
		// that a result with no data can be read as this photo.
		Uri photo = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new ContentValues());
		activity.photoUri = photo.toString();

		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camera.putExtra(MediaStore.EXTRA_OUTPUT, photo);

		Intent picker = new Intent(Intent.ACTION_GET_CONTENT);
		picker.addCategory(Intent.CATEGORY_OPENABLE);
		picker.setType("*/*");
		picker.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

		Intent chooser = Intent.createChooser(picker, null);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { camera });
		activity.startActivityForResult(chooser, 1);
	}

	// 새 창 (window.open, target=_blank) 은 메인 웹뷰에서 연다
	@Override
	public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		WebView newWindow = new WebView(view.getContext());
		newWindow.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView window, String url) {
				// The throwaway view never loads anything itself; its first navigation is sent to
				// the view that opened it.
				view.loadUrl(url);
				return true;
			}
		});

		((WebView.WebViewTransport) resultMsg.obj).setWebView(newWindow);
		resultMsg.sendToTarget();
		return true;
	}
}
