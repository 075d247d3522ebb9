/*
 * Robolectric tests of push handling. A message fed to MyFirebaseMessagingService must post a
 * notification on channel "10th" that reopens MainActivity, and each push must raise the badge by
 * one. msg_type "0" must also open PushPopup, and a new token must be kept on
 * MainActivity.fcmToken. PushPopup and MainActivity are then started with the push's msg_type and
 * url extras to check the popup page, its buttons and the gate URL.
 */
package net.galtaza.hairaebom;

import static net.galtaza.hairaebom.AppTest.startMain;
import static net.galtaza.hairaebom.AppTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.galtaza.util.MyFirebaseMessagingService;
import net.galtaza.util.PushPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Gate URL prefix for ANDROID_ID "d1"; the token, acode, msg_type and viewSeq follow it.
	 */
	static final String GATE = "https://app.example/mobile/content/push/gate.jsp?site_cate_seq=467&devicetype=0&app_id=d1&devicetoken=";

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a fresh test instance per test, so each test gets its own service, created
	 * through Robolectric so its lifecycle has run first.
	 */
	final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

	@Before
	public void device() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d1");
	}

	/**
	 * Sends a push with a URL-encoded title and message, an empty image and the given msg_type;
	 * url and viewSeq both carry 1234.
	 */
	void push(String msgType) {
		Map<String, String> data = new HashMap<>();
		data.put("title", "%EC%83%88+%EC%86%8C%EC%8B%9D");
		data.put("message", "50%25+%ED%95%A0%EC%9D%B8");
		data.put("img", "");
		data.put("msg_type", msgType);
		data.put("url", "1234");
		data.put("viewSeq", "1234");
		data.put("site_seq", "467");
		service.onMessageReceived(new RemoteMessage("sender", data));
	}

	Intent opened(String msgType, String url) {
		// Builds an intent with the msg_type and url extras that a push carries on to the
		// activities.
		return new Intent(app, MainActivity.class).putExtra("msg_type", msgType).putExtra("url", url);
	}

	int lastBadge() {
		// Reads the count from the latest broadcast, because each push sends a new badge update.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1).getIntExtra("badge_count", -1);
	}

	@Test
	public void pushPostsANotificationThatOpensMainAndCountsTheBadge() {
		push("1");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("10th", notification.getChannelId());
		// The title and message must arrive decoded from their URL encoding.
		assertEquals("새 소식", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("50% 할인", notification.extras.getString(Notification.EXTRA_TEXT));
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("1", tap.getStringExtra("msg_type"));
		assertEquals("1234", tap.getStringExtra("url"));
		assertEquals(1, lastBadge());
		// msg_type 1 only notifies; no activity is started.
		assertNull(shadowOf(app).getNextStartedActivity());

		push("2");
		assertEquals(2, lastBadge());
		// The first notification's pending intent now reports msg_type 2, so a later push updates
		// the extras of the same PendingIntent.
		assertEquals("2", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("msg_type"));
	}

	@Test
	public void popupPushAlsoOpensThePopup() {
		push("0");
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(PushPopup.class.getName(), popup.getComponent().getClassName());
		assertEquals("0", popup.getStringExtra("msg_type"));
		assertEquals("1234", popup.getStringExtra("url"));
	}

	@Test
	public void newTokenIsKept() {
		service.onNewToken("token-2");
		assertEquals("token-2", MainActivity.fcmToken);
	}

	@Test
	public void popupShowsTheMessageAndOkOpensIt() {
		MainActivity running = startMain(null);
		// The popup page takes viewSeq from the url extra and uses a site_cate_seq of 256, not the
		// 467 used elsewhere.
		PushPopup popup = Robolectric.buildActivity(PushPopup.class, opened("0", "1234")).setup().get();
		WebView page = popup.findViewById(R.id.webPopup);
		assertEquals("https://app.example/mobile/content/push/message_m_view.jsp?viewSeq=1234&site_cate_seq=256",
				shadowOf(page).getLastLoadedUrl());
		int flags = popup.getWindow().getAttributes().flags;
		// The popup must show over the lock screen and dim what is behind it; other flags are
		// masked off.
		assertEquals(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				flags & (WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DIM_BEHIND));
		popup.findViewById(R.id.message_btn_ok).performClick();
		// OK finishes the running MainActivity and the popup, then starts a fresh MainActivity
		// with the push's extras.
		assertTrue(running.isFinishing());
		assertTrue(popup.isFinishing());
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("0", main.getStringExtra("msg_type"));
		assertEquals("1234", main.getStringExtra("url"));

		PushPopup cancelled = Robolectric.buildActivity(PushPopup.class, opened("0", "1234")).setup().get();
		// Cancel only finishes the popup and starts nothing.
		cancelled.findViewById(R.id.message_btn_cancel).performClick();
		assertTrue(cancelled.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void openingFromAPushLoadsTheGate() {
		MainActivity main = startMain(opened("1", "1234"));
		String token = FirebaseInstanceId.getInstance().getToken();
		assertEquals(GATE + token + "&acode=YOUR_ACODE&msg_type=1&viewSeq=1234", web(main).getLastLoadedUrl());

		// A push opened while MainActivity is running arrives through onNewIntent and must reload
		// the gate with the new extras.
		main.onNewIntent(opened("0", "5678"));
		AppTest.idle();
		assertEquals(GATE + token + "&acode=YOUR_ACODE&msg_type=0&viewSeq=5678", web(main).getLastLoadedUrl());
	}
}
