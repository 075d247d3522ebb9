/*
 * Receives Firebase data messages, turns each into a notification that reopens MainActivity with
 * the push extras, and keeps a stored push count in step with the launcher badge. Title and
 * message are URL-decoded while the other fields are read as they are; msg_type "0" also opens
 * PushPopup over the current screen. New tokens are written straight into MainActivity's shared
 * token field, which its next address build reads.
 */
package net.galtaza.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URLDecoder;
import java.util.Map;

import net.galtaza.hairaebom.MainActivity;
import net.galtaza.hairaebom.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

  // fcm 메시지가 왔을 때의 이벤트를 처리합니다.
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);
    Log.d("FCM", "OnMessageReceived Called.");

    remoteMessage.getFrom();

    // 메시지를 받아옵니다.
    Map<String, String> receiveMessage = remoteMessage.getData();

    String title = "";
    String msg = "";
    String url = "";
    String img = "";
    String msg_type = "";
    String viewSeq = "";
    String site_seq = "";

    try {
      // A missing title or message makes decode throw; the catch swallows it, so the notification
      // is built from the empty defaults plus whatever was read before the failure.
      title = URLDecoder.decode(receiveMessage.get("title"), "UTF-8");
      msg = URLDecoder.decode(receiveMessage.get("message"), "UTF-8");
      url = receiveMessage.get("url");
      img = receiveMessage.get("img");
      if (img != null && !img.isEmpty()) {
        Log.i("FCM", "image Url: " + img);
      }
      msg_type = receiveMessage.get("msg_type");
      viewSeq = receiveMessage.get("viewSeq");
      site_seq = receiveMessage.get("site_seq");
    } catch (Exception e) {
      e.printStackTrace();
    }

    Log.d("FCM", "title : " + title);
    Log.d("FCM", "message : " + msg);
    Log.d("FCM", "url : " + url);
    Log.d("FCM", "img : " + img);
    Log.d("FCM", "viewSeq : " + viewSeq);
    Log.d("FCM", "msg_type : " + msg_type);
    Log.d("FCM", "site_seq : " + site_seq);

    showNotification(title, msg, url, img, msg_type, site_seq);

    // 푸시 카운트 적용
    int pushMsgCount = BadgeUtils.getPushCount(this) + 1;
    BadgeUtils.savePushCount(this, pushMsgCount);
    BadgeUtils.updateBadgeCount(this, pushMsgCount);

    // 팝업 설정일 경우 푸시 팝업창 띄움
    if ("0".equals(msg_type)) {
      showPopup(this, title, msg, url, img, msg_type, site_seq);
    }
  }

  // 토큰이 새로 생성될 때 호출됩니다.
  @Override
  public void onNewToken(String token) {
    // Only the field is updated and no page is reloaded, so the new token reaches the server on
    // the next buildUrl.
    MainActivity.fcmToken = token;

    Log.d("onNewToken", "onNewToken :" + MainActivity.fcmToken);
  }

  private void showNotification(String title, String msg, String url, String img, String msg_type, String site_seq) {
    System.out.println("received message : " + msg);
    // With CLEAR_TOP and SINGLE_TOP a MainActivity already on top receives these extras through
    // onNewIntent instead of being recreated, and its handleNewIntent reads url and msg_type.
    Intent intent = new Intent(this, MainActivity.class);
    intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

    intent.putExtra("title ", title);
    intent.putExtra("message", msg);
    intent.putExtra("url", url);
    intent.putExtra("img", img);
    intent.putExtra("msg_type", msg_type);
    intent.putExtra("site_seq", site_seq);

    // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
    // whose extras are replaced, and notify id 0 replaces the previous notification, so only the
    // latest push stays visible and openable.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    Notification notification;

    // From Oreo a channel is required; creating it again with the same id does not add a second
    // channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String CHANNEL_ID = "10th";
      NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
              "10th notification",
              NotificationManager.IMPORTANCE_HIGH);

      channel.setDescription("Channel description");
      channel.enableLights(true);
      channel.setLightColor(Color.RED);
      channel.setVibrationPattern(new long[]{0, 1000});
      channel.enableVibration(true);
      notificationManager.createNotificationChannel(channel);

      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
      notificationBuilder.setAutoCancel(true);
      notificationBuilder.setColor(Color.WHITE);
      notificationBuilder.setWhen(System.currentTimeMillis());
      notificationBuilder.setSmallIcon(R.drawable.ic_notification);
      notificationBuilder.setTicker("10th");
      notificationBuilder.setContentTitle(title);
      notificationBuilder.setContentText(msg);
      notificationBuilder.setContentIntent(pendingIntent);
      notificationBuilder.setContentInfo("Info");
      notification = notificationBuilder.build();
    } else {
      // Older releases carry sound, lights and large icon on the notification itself.
      Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
      notificationBuilder.setSmallIcon(R.drawable.ic_notification);
      notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
      notificationBuilder.setContentTitle(title);
      notificationBuilder.setContentText(msg);
      notificationBuilder.setAutoCancel(true);
      notificationBuilder.setSound(soundUri);
      notificationBuilder.setLights(173, 500, 2000);
      notificationBuilder.setContentIntent(pendingIntent);

      PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
      // A 5-second full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on for the incoming
      // notification.
      PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
      wakelock.acquire(5000);

      notification = notificationBuilder.build();

    }

    notificationManager.notify(0, notification);
  }


  /**
   * 푸시 팝업창을 띄운다.
   */
  public void showPopup(Context context, String title, String msg, String url,
                        String img, String msg_type, String site_seq) {

    // Started from the service context, so FLAG_ACTIVITY_NEW_TASK is required; the extras mirror
    // those of the notification intent.
    Intent Popintent = new Intent(context, PushPopup.class);

    Popintent.putExtra("title", title);
    Popintent.putExtra("message", msg);
    Popintent.putExtra("url", url);
    Popintent.putExtra("img", img);
    Popintent.putExtra("msg_type", msg_type);
    Popintent.putExtra("site_seq", site_seq);
    Popintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

    context.startActivity(Popintent);
  }
}
