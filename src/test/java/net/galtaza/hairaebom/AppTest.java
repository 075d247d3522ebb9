/*
 * Robolectric tests of the app's launch and web view behaviour. Each test sets a known ANDROID_ID
 * and starts activities through startMain, which runs setup and then drains the main looper.
 * Results are read through shadows: loaded URLs, started intents, toasts, dialogs and broadcasts.
 * The splash screen hands over from another thread, so waitForMain and the permission loop poll
 * with sleeps instead of idling the looper.
 */
package net.galtaza.hairaebom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.Method;

import net.galtaza.util.BadgeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Expected start URL. The ANDROID_ID set in device() appears URL-encoded here ("dev id/7" as
	 * "dev+id%2F7"); the tests append the push token and acode.
	 */
	static final String INDEX = "https://app.example/mobile/index.jsp?site_cate_seq=467&devicetype=0&app_id=dev+id%2F7&devicetoken=";

	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void device() {
		// Runs before each test so that the device id in INDEX is the one the app reads.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev id/7");
	}

	static MainActivity startMain(Intent intent) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		return main;
	}

	static void idle() {
		// Runs every task already queued on the main looper, so work posted during setup has
		// finished before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ShadowWebView web(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webView));
	}

	// the splash timer hands over from its own thread
	static Intent waitForMain() throws InterruptedException {
		// Polls 25 times at 100 ms, about 2.5 seconds, for a started activity that has a
		// component. Null means nothing was handed over in that time.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(100);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				return next;
			}
		}
		return null;
	}

	static void grant() {
		// Grants exactly the three permissions the splash screen is expected to request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
	}

	@Test
	public void launchWithoutNetworkToastsAndCloses() throws Exception {
		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		grant();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
		assertEquals("인터넷에 접속되어 있지 않습니다!", ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());
		assertNull(waitForMain());
	}

	@Test
	public void launchAsksForPermissionsUntilGrantedThenOpensMain() throws Exception {
		// API 23 is the first that asks at run time; Robolectric resets SDK_INT after the test
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("컨텐츠 관련 권한사용에 동의해 주세요", ShadowToast.getTextOfLatestToast());
		// The request can come after setup returns, so the loop polls up to 25 times at 100 ms.
		for (int i = 0; i < 25 && shadowOf(splash).getLastRequestedPermission() == null; i++) {
			Thread.sleep(100);
		}
		assertArrayEquals(new String[] { Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA },
				shadowOf(splash).getLastRequestedPermission().requestedPermissions);
		// Pressing back while the permissions are still pending must not close the splash screen.
		splash.onBackPressed();
		assertFalse(splash.isFinishing());

		grant();
		assertEquals(MainActivity.class.getName(), waitForMain().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void mainPageCarriesDeviceIdAndTokenAndResetsBadge() {
		// A stored count of 3 must be reset to 0 once the main page opens.
		BadgeUtils.savePushCount(app, 3);
		MainActivity main = startMain(null);
		// getToken makes the token once and then returns that same token, so this matches the
		// token the app used.
		assertEquals(INDEX + FirebaseInstanceId.getInstance().getToken() + "&acode=YOUR_ACODE", web(main).getLastLoadedUrl());
		assertEquals(0, BadgeUtils.getPushCount(app));
		// The first broadcast is the badge update; its class name is the launcher activity,
		// SplashActivity.
		Intent badge = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(0, badge.getIntExtra("badge_count", -1));
		assertEquals(SplashActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
	}

	@Test
	public void cookiesAreClearedOnFirstRunOnly() {
		CookieManager cookies = CookieManager.getInstance();
		cookies.setCookie("http://app.example", "a=1");
		startMain(null);
		assertNull(cookies.getCookie("http://app.example"));
		// The second start must leave a fresh cookie alone, so cookies are cleared only on the
		// first MainActivity start.
		cookies.setCookie("http://app.example", "a=1");
		startMain(null);
		assertEquals("a=1", cookies.getCookie("http://app.example"));
	}

	@Test
	public void backGoesBackOffTheIndexAndAsksOnIt() {
		MainActivity main = startMain(null);
		WebView view = main.findViewById(R.id.webView);
		// canGoBack is forced true so that back on a non-index page calls goBack instead of
		// asking.
		web(main).setCanGoBack(true);
		view.loadUrl("http://app.example/mobile/other.jsp");
		main.onBackPressed();
		assertEquals(1, web(main).getGoBackInvocations());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// On the index URL, back shows a confirm dialog instead. The positive button, labelled 취소,
		// only dismisses it, and the negative button finishes the activity.
		view.loadUrl(INDEX);
		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("취소", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
	}

	/**
	 * A callback that records the last value and whether it was called at all, so a null result
	 * can be told apart from no call.
	 */
	static class Received<T> implements ValueCallback<T> {
		T value;
		boolean called;

		public void onReceiveValue(T value) {
			this.value = value;
			called = true;
		}
	}

	Received<Uri[]> choose(MainActivity main) {
		Received<Uri[]> received = new Received<>();
		WebView view = main.findViewById(R.id.webView);
		// Drives the chrome client's chooser directly and checks that it started an activity for
		// result with request code 1.
		web(main).getWebChromeClient().onShowFileChooser(view, received, null);
		assertEquals(1, shadowOf(main).getNextStartedActivityForResult().requestCode);
		return received;
	}

	@Test
	public void uploadHandsFilesPhotoOrNothingToThePage() {
		MainActivity main = startMain(null);
		Uri a = Uri.parse("content://media/a"), b = Uri.parse("content://media/b");

		Received<Uri[]> one = choose(main);
		// A single pick: the data URI becomes a one-element array.
		main.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(a));
		assertArrayEquals(new Uri[] { a }, one.value);

		Received<Uri[]> several = choose(main);
		// A multi-select: every ClipData item is passed on, in order.
		ClipData clip = ClipData.newRawUri(null, a);
		clip.addItem(new ClipData.Item(b));
		Intent picked = new Intent();
		picked.setClipData(clip);
		main.onActivityResult(1, Activity.RESULT_OK, picked);
		assertArrayEquals(new Uri[] { a, b }, several.value);

		Received<Uri[]> photo = choose(main);
		// RESULT_OK with no intent is read as a camera shot, so the page gets the photoUri that
		// showChooser kept.
		main.onActivityResult(1, Activity.RESULT_OK, null);
		assertArrayEquals(new Uri[] { Uri.parse(main.photoUri) }, photo.value);

		Received<Uri[]> cancelled = choose(main);
		// Cancelling must still call the callback, with null.
		main.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.called);
		assertNull(cancelled.value);
	}

	@Test
	public void pickedImageGoesToTheCrop() {
		MainActivity main = startMain(null);
		Uri image = Uri.parse("content://media/a");
		// Request code 2 with a picked image must start a crop, under request code 3, on the same
		// URI.
		main.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(image));
		org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(3, crop.requestCode);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(image, crop.intent.getData());
	}

	@Test
	public void webLinksStayOtherSchemesAndNewWindowsAreHandled() {
		MainActivity main = startMain(null);
		WebView view = main.findViewById(R.id.webView);
		// http(s) links stay in the WebView and start nothing; tel: goes to the system as
		// ACTION_VIEW.
		assertFalse(web(main).getWebViewClient().shouldOverrideUrlLoading(view, "https://app.example/a"));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(web(main).getWebViewClient().shouldOverrideUrlLoading(view, "tel:0212345678"));
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals("tel:0212345678", call.getDataString());

		// A transport on a message to the main looper plays the engine's new-window request. The
		// window it receives must send its first URL to the main view.
		WebView.WebViewTransport transport = view.new WebViewTransport();
		web(main).getWebChromeClient().onCreateWindow(view, false, true,
				Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
		WebView window = transport.getWebView();
		shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, "http://app.example/new.jsp");
		assertEquals("http://app.example/new.jsp", web(main).getLastLoadedUrl());
	}

	@Test
	public void hybridAppCallAndroidShowsAToast() throws Exception {
		MainActivity main = startMain(null);
		// The HybridApp bridge is called by reflection through its public callAndroid(String).
		// idle() runs any work it posted before the toast is checked.
		Object bridge = web(main).getJavascriptInterface("HybridApp");
		Method call = bridge.getClass().getMethod("callAndroid", String.class);
		call.setAccessible(true);
		call.invoke(bridge, "hello");
		idle();
		assertEquals("출력할 문자열", ShadowToast.getTextOfLatestToast());
	}
}
