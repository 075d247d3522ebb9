// Stand-in for Firebase's instance id, which needs a registered Firebase project and Google's servers.
// It makes this install's push token once, at random, and hands it out.
package com.google.firebase.iid;

import java.util.UUID;

import b.a.a.a.g.h;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	private String token;

	public static FirebaseInstanceId b() {
		return instance;
	}

	public synchronized String d() {
		if (token == null) {
			token = UUID.randomUUID().toString();
		}
		return token;
	}

	public h<InstanceIdResult> c() {
		return new h<>(new InstanceIdResult(d()), null);
	}
}
