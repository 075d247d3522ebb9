/*
 * Hosts the app's web content in a CustomWebView and builds its start address from push extras,
 * the device id and the messaging token. onCreate reads the "url" and "msg_type" extras,
 * configures the view, then asks Firebase for the instance token. Only when that call succeeds
 * does loadMainUrl run buildUrl and load the page, and onNewIntent repeats the same path with the
 * new extras. The static instance and fcmToken fields are shared with PushPopup and the messaging
 * service. onActivityResult completes whichever file-chooser callback is pending in the public
 * fields.
 */
package net.galtaza.hairaebom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import net.galtaza.util.AndroidJsInterface;
import net.galtaza.util.AppUtils;
import net.galtaza.util.BadgeUtils;
import net.galtaza.util.CustomWebChromeClient;
import net.galtaza.util.CustomWebView;
import net.galtaza.util.CustomWebViewClient;
import net.galtaza.util.FileUtils;

public class MainActivity extends Activity {

	/**
	 * Set to the latest created activity in onCreate; PushPopup calls finish on it before starting
	 * this activity again with new extras.
	 */
	public static MainActivity instance;
	
	/**
	 * Shared token, set by the listener in initFcmToken and by the messaging service's onNewToken,
	 * and read by buildUrl; a null value is appended to the address as the text null.
	 */
	public static String fcmToken;

	private static String deviceId;

	/**
	 * Holds the raw "url" extra until buildUrl replaces it with the full page address; in the push
	 * case that raw value becomes the viewSeq parameter.
	 */
	private static String siteUrl;

	private CustomWebView webView;

	private String msgType;
	private String siteCategorySeq = "467";

	/**
	 * uploadMessage serves releases before Lollipop and filePathCallback later ones;
	 * onActivityResult gives each one value and then clears it.
	 */
	public ValueCallback<Uri> uploadMessage;
	public ValueCallback<Uri[]> filePathCallback;
	/**
	 * String form of a Uri that resolveResultUri falls back to when the returned intent carries no
	 * data.
	 */
	public String photoUri;

	/**
	 * Asks the system crop activity for a square 1:1 crop scaled to 256 by 256 pixels, with the
	 * image returned in the result extras under request code 3.
	 */
	private void cropImage(Uri imageUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 256);
		intent.putExtra("outputY", 256);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Picks the Uri a picker returned; with no intent or an empty data string it falls back to
	 * photoUri, or to null when that is unset too.
	 */
	private Uri resolveResultUri(Intent intent) {
		if (intent == null || TextUtils.isEmpty(intent.getDataString()) == true) {
			if (photoUri != null) {
				return Uri.parse(photoUri);
			}

			return null;
		}

		// Before Lollipop the content Uri is turned into a filesystem path through FileUtils and
		// given a file: scheme.
		String uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? intent.getDataString()
				: "file:" + FileUtils.getPath(this, intent.getData());

		return Uri.parse(uri);
	}

	/**
	 * Clears all WebView cookies the first time the app runs, keyed on a boolean in the "isFirst"
	 * preferences that defaults to false.
	 */
	public void clearCookiesOnFirstRun() {
		SharedPreferences preferences = getSharedPreferences("isFirst", Activity.MODE_PRIVATE);
		if (!preferences.getBoolean("isFirst", false)) {
			Log.d("Is first Time?", "first");
			SharedPreferences.Editor editor = preferences.edit();
			// The flag is committed synchronously before the cookies are removed, so later
			// launches skip this block.
			editor.putBoolean("isFirst", true);
			editor.commit();
			CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(webView.getContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookie();
			cookieManager.removeAllCookie();

			cookieSyncManager.sync();
		}
	}

	public void initDeviceId() {
		deviceId = AppUtils.encode(AppUtils.getDeviceId(this));
	}

	/**
	 * Fetches the Firebase instance token asynchronously; on success it stores the token and loads
	 * the start page, on failure it only logs, so this path loads no page.
	 */
	public void initFcmToken() {
		FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
			@Override
			public void onComplete(Task<InstanceIdResult> task) {
				if (!task.isSuccessful()) {
					Log.w("MainActivity", "getInstanceId failed", task.getException());
					return;
				}

				// Get new Instance ID token
				fcmToken = task.getResult().getToken();
				Log.d("MainActivity", "FCM : " + fcmToken);

				loadMainUrl();
			}
		});

		// Runs before the listener fires, so it logs whatever token was already held, possibly
		// null.
		AppUtils.log("등록 ID -> " + fcmToken);
	}

	public void loadMainUrl() {
		buildUrl();
		webView.loadUrl(siteUrl);
	}

	/**
	 * Handles intents delivered to the running activity, such as a notification tap; it replaces
	 * siteUrl and msgType with the new extras, and a missing msg_type sends buildUrl to the index
	 * page.
	 */
	public void handleNewIntent(Intent intent) {
		if (intent != null) {
			siteUrl = intent.getStringExtra("url");
			msgType = intent.getStringExtra("msg_type");

			AppUtils.log("onNewIntent openSite");

			loadMainUrl();
		}
	}

	/**
	 * With msgType set the address targets the push gate page and passes the previous siteUrl as
	 * viewSeq, so msg_type 1 with url 42 ends in msg_type=1&viewSeq=42; otherwise it targets the
	 * index page. Both carry the category, device id and token.
	 */
	public void buildUrl() {
		StringBuilder builder = null;

		if ( msgType != null) {
			builder = new StringBuilder();
			builder.append("https://app.example/mobile/content/push/gate.jsp")
					.append("?site_cate_seq=")
					.append(siteCategorySeq)
					.append("&devicetype=0&app_id=")
					.append(deviceId)
					.append("&devicetoken=")
					.append(fcmToken)
					.append("&acode=")
					.append("YOUR_ACODE")
					.append("&msg_type=")
					.append(msgType)
					.append("&viewSeq=")
					.append(siteUrl);
		} else {
			builder = new StringBuilder();
			builder.append("https://app.example/mobile/index.jsp")
					.append("?site_cate_seq=")
					.append(siteCategorySeq)
					.append("&devicetype=0&app_id=")
					.append(deviceId)
					.append("&devicetoken=")
					.append(fcmToken)
					.append("&acode=")
					.append("YOUR_ACODE");
		}

		siteUrl = builder.toString();

		// 배지 숫자 초기화
		BadgeUtils.updateBadgeCount(MainActivity.this, 0);
		// Zeroing the stored push count as well makes the messaging service's next increment start
		// again from 1.
		BadgeUtils.savePushCount(MainActivity.this, 0);

		AppUtils.log(siteUrl);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request 1 is the file chooser, 2 a picked image to crop and 3 the crop result; any other
		// code cancels pending chooser callbacks. Branches that return skip the super call.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (filePathCallback == null)
						break;

					// A single pick arrives as data, or as no intent at all when the photoUri
					// fallback applies; a multiple pick arrives only as clip data, copied item by
					// item into the array.
					if (intent == null || intent.getData() != null) {
						Uri[] result = new Uri[] { resolveResultUri(intent) };
						filePathCallback.onReceiveValue(result);
					} else {
						ClipData clipData = intent.getClipData();

						if (clipData != null) {
							Uri[] result = new Uri[clipData.getItemCount()];
							for (int i = 0; i < clipData.getItemCount(); i++) {
								ClipData.Item item = clipData.getItemAt(i);
								Uri uri = item.getUri();
								result[i] = uri;
							}

							filePathCallback.onReceiveValue(result);
						}
					}

					filePathCallback = null;
				} else {
					if (uploadMessage == null)
						break;

					Uri result = resolveResultUri(intent);
					Log.d(MainActivity.class.getName(), "openFileChooser : " + result);
					uploadMessage.onReceiveValue(result);

					uploadMessage = null;
				}

				return;
			}

			// A cancelled or failed pick passes null, which ends the pending WebView request so
			// the page can open the chooser again.
			if (filePathCallback != null) {
				filePathCallback.onReceiveValue(null);
			}

			if (uploadMessage != null) {
				uploadMessage.onReceiveValue(null);
			}

			filePathCallback = null;
			uploadMessage = null;
			break;
		case 2:
			// The picked image goes straight to cropImage, whose result comes back as request 3.
			cropImage(resolveResultUri(intent));
			return;
		case 3:
			if (intent != null) {
				intent.getExtras();
			}
			return;
		default:
			if (filePathCallback != null) {
				filePathCallback.onReceiveValue(null);
			}

			if (uploadMessage != null) {
				uploadMessage.onReceiveValue(null);
			}

			filePathCallback = null;
			uploadMessage = null;
			break;
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// History is walked back except on the index page, where back instead asks the user to
		// confirm leaving.
		if (webView.canGoBack() && !webView.getUrl().contains("https://app.example/mobile/index.jsp")) {
			webView.goBack();
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
			alert.setMessage("정말로 종료하시겠습니까?");
			// The positive button, labelled cancel, only dismisses the dialog; the negative button
			// finishes the activity.
			alert.setPositiveButton("취소", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alert.setNegativeButton("종료", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MainActivity.this.finish();
				}
			});
	
			alert.setTitle(R.string.app_name);
	
			alert.create().show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		instance = this;

		Intent intent = getIntent();
		if (intent != null) {
			siteUrl = intent.getStringExtra("url");
			msgType = intent.getStringExtra("msg_type");
		}

		Log.d("MainActivity", "url : " + siteUrl);
		Log.d("MainActivity", "msg_type : " + msgType);

		this.webView = findViewById(R.id.webView);
		this.webView.addJavascriptInterface(new AndroidJsInterface(this), "Android");
		this.webView.initSettings(1);
		this.webView.setWebChromeClient(new CustomWebChromeClient(this));
		this.webView.setWebViewClient(new CustomWebViewClient(this));
		this.webView.getSettings().setSupportMultipleWindows(true);

		// buildUrl needs deviceId, which initDeviceId sets right after the token request is
		// started.
		initFcmToken();
		initDeviceId();
		clearCookiesOnFirstRun();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		handleNewIntent(intent);

		AppUtils.log("onNewIntent");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Below Lollipop cookies are persisted through CookieSyncManager, whose syncing is paused
		// and resumed with the activity; later releases handle this inside CookieManager.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().stopSync();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().startSync();
		}
	}
}
