/*
 * Static helpers: reads the ANDROID_ID secure setting, URL-encodes values as UTF-8 for query
 * strings, and writes debug lines under the AppUtils tag.
 */
package net.galtaza.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AppUtils {

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by Java, so this cannot happen in practice.
			throw new IllegalStateException(e);
		}
	}

	public static void log(String msg) {
		Log.d("AppUtils", msg);
	}
}
