package net.galtaza.util;

import net.galtaza.hairaebom.MainActivity;

// 웹 페이지에서 Android 로 접근하는 객체
public class AndroidJsInterface {
	private final MainActivity activity;

	public AndroidJsInterface(MainActivity activity) {
		this.activity = activity;
	}
}
