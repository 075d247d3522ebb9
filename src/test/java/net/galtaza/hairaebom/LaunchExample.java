package net.galtaza.hairaebom;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The start: plays Android's part (launcher, user, looper) and prints the URL the web view loaded.
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
	@Test
	public void launch() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "3f2a9c0d71b4e685");
		Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		AppTest.grant();
		MainActivity main = AppTest.startMain(AppTest.waitForMain());
		System.out.println(AppTest.web(main).getLastLoadedUrl());
	}
}
