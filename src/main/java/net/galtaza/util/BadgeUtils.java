/*
 * Stores the push count in the private "badge" preferences and broadcasts a badge-count update
 * carrying the count, this package and its launcher activity class.
 */
package net.galtaza.util;

import android.content.Context;
import android.content.Intent;

public class BadgeUtils {
	private static final String PREFS = "badge";
	private static final String PUSH_COUNT = "pushCount";

	public static void savePushCount(Context context, int count) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(PUSH_COUNT, count).apply();
	}

	public static int getPushCount(Context context) {
		// Returns 0 until a count has been saved.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(PUSH_COUNT, 0);
	}

	// 런처 아이콘에 배지 숫자 표시
	public static void updateBadgeCount(Context context, int count) {
		String packageName = context.getPackageName();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(packageName);

		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", packageName);
		// Names the activity from the package's launch intent, which is the activity whose icon
		// the count belongs on.
		intent.putExtra("badge_count_class_name", launcher.getComponent().getClassName());
		context.sendBroadcast(intent);
	}
}
