/*
 * Posts a status-bar notification with the given icon, texts and launch intent, keyed by a
 * caller-chosen number, and can clear every notification this app has posted.
 */
package com.galdaro.smarthome.Jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class TopNotification {
	public static void addNotification(Context context, int iconId,
			int nodificationNumber, String tickerText, String contentTitle, Intent intent,boolean cannel,
			boolean sound, boolean vibrate) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(iconId, tickerText,
				System.currentTimeMillis());
		// Auto-cancel removes the entry when tapped; otherwise it is marked ongoing, so the user
		// cannot swipe it away and only exit's cancelAll clears it.
		if (cannel) {
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		}else {
			 notification.flags = Notification.FLAG_ONGOING_EVENT;
		}
		if (sound) {
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		if (vibrate) {
			// The |= adds vibration to sound, and with sound off it sets vibration alone.
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}

		// The notification's number is the request code, so each number keeps its own intent and
		// extras; FLAG_UPDATE_CURRENT refreshes them when a number is posted again.
		PendingIntent contentIntent = PendingIntent.getActivity(context, nodificationNumber,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.setLatestEventInfo(context, tickerText, contentTitle,
				contentIntent);
		// Posting again with the same number replaces the earlier notification of that number.
		notificationManager.notify(nodificationNumber, notification);
	}
	public static void exit(Context context)
	{
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}
}
