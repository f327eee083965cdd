package com.fenvezo;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyGcmListenerService extends FirebaseMessagingService {

	private static final String TAG = "MyFirebaseMsgService";
	// Counts up from the time, in seconds, at which the service was first loaded, so each
	// notification gets an id of its own.
	private static int notificationId = (int) (System.currentTimeMillis() / 1000);

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.d(TAG, "From: " + remoteMessage.getFrom());

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			Log.d(TAG, "Message data payload: " + remoteMessage.getData());
		}

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
		}

		// Runs for every message, whatever the checks above found, and reads the values stored
		// under "title" and "message" as Strings.
		showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"));
	}

	private void showNotification(String title, String message) {
		int id = notificationId++;
		Intent intent = new Intent(this, MainActivity.class);
		// If MainActivity is already open, the activities above it are closed instead of a new
		// copy being stacked on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_ONE_SHOT lets this pending intent fire only once; the notification's id as request
		// code gives each notification a pending intent of its own.
		PendingIntent pIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_ONE_SHOT);
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.dm_logo)
						.setContentTitle(title)
						.setContentText(message)
						.setAutoCancel(true)
						.setSound(soundUri)
						.setContentIntent(pIntent);

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.setBigContentTitle(title);
		bigTextStyle.bigText(message);
		mBuilder.setStyle(bigTextStyle);

		NotificationManager mNotificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(id, mBuilder.build());
	}

}
