// Stand-in for Firebase's messaging service: Firebase calls i(message) for a push and k(token) for a new token.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
	public void i(c message) {
	}

	public void k(String token) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
