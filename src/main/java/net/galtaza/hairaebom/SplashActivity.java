/*
 * Gate screen that closes at once when there is no active network, and otherwise shows a splash
 * layout and polls once a second on a Timer thread. Each tick checks that a Firebase token exists
 * and that all three runtime permissions are granted. When both hold it finishes, starts
 * MainActivity and cancels the timer; otherwise it requests the permissions again.
 */
package net.galtaza.hairaebom;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
	
	private Timer timer = null;
	private TimerTask timerTask;

	@TargetApi(Build.VERSION_CODES.M)
	private boolean checkPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int result = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
			int result1 = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int result2 = checkSelfPermission(Manifest.permission.CAMERA);

			if (result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED
					&& result2 == PackageManager.PERMISSION_GRANTED) {
				return true;
			}

			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Maps the active network to a label, returning NONE when there is no active network or its
	 * type is neither Wi-Fi nor mobile.
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return "WIFE";
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return "MOBILE";
			}
		}
		
		return "NONE";
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	private void requestRequiredPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] permissions = { Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA };
	
			requestPermissions(permissions, 100);
		}
	}
	
	/**
	 * Back is ignored so the splash cannot be dismissed while it polls.
	 */
	@Override
	public void onBackPressed() {
		/* Nothing */
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(SplashActivity.getNetworkType(this) == "NONE") {
			Toast.makeText(this, "인터넷에 접속되어 있지 않습니다!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		setContentView(R.layout.splashactivity_layout);

		boolean result = checkPermissions();

		if (result == false) {
			Toast.makeText(this, "컨텐츠 관련 권한사용에 동의해 주세요", Toast.LENGTH_SHORT).show();
		}

		// 인증 토큰 초기화
		FirebaseInstanceId.getInstance().getToken();

		timerTask = new TimerTask() {
			@Override
			public void run() {
				// The permission request repeats on every tick until all three are granted, and
				// the token check keeps MainActivity from starting before a token is available.
				if (FirebaseInstanceId.getInstance().getToken() != null && checkPermissions() == true) {
					finish();
					startActivity(new Intent(SplashActivity.this, MainActivity.class));
					timer.cancel();
				} else {
					requestRequiredPermissions();
				}
			}
		};

		timer = new Timer();
		// 1초 후 실행하고, 1초 마다 한번씩 실행한다.
		timer.schedule(timerTask, 1000, 1000);
	}
	
	/**
	 * Grant results are not acted on here; the next timer tick rechecks the permissions and moves
	 * on once all are granted.
	 */
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: {
                if (grantResults.length > 0) {
                    int phoneGranted = grantResults[0];
                }

                break;
            }
        }
    }
}
