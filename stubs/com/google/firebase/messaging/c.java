// Stand-in for Firebase's received message: its sender and data.
package com.google.firebase.messaging;

import java.util.Map;

public class c {
	private final String from;
	private final Map<String, String> data;

	public c(String from, Map<String, String> data) {
		this.from = from;
		this.data = data;
	}

	public Map<String, String> b() {
		return data;
	}

	public String d() {
		return from;
	}
}
