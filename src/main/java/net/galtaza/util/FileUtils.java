/*
 * Turns a file: or content: URI into a filesystem path. For file: it uses the URI's path directly;
 * otherwise it takes the DATA column of the first row a query returns.
 */
package net.galtaza.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtils {

	// file: 또는 content: URI 의 파일 경로 (Android 5.0 미만)
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}

		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null,
				null, null);
		try {
			// Returns null when the query finds no row.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
