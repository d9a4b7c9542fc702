/*
 * Turns a broadcast into a status-bar notification that opens Worldship when tapped and clears
 * itself. The notification's text, icon and id come from the broadcast extras. It is skipped when
 * the package named in the extras owns the foreground task. A broadcast with no extras does
 * nothing.
 */
package com.alsalin.games.worldship;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class DelayNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {		
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {

			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the topmost task is fetched; its top activity's package is compared with the
			// package_name extra so no notification appears while the app is on screen.
			List<RunningTaskInfo> taskinfo = am.getRunningTasks(1);
			if (taskinfo.size() > 0
					&& taskinfo.get(0).topActivity.getPackageName().equals(
							bundle.getCharSequence("package_name"))) {
				Log.e("testerr:", "app is running!");
			} else {
				// The id and icon extras must be decimal strings, and id, icon, app_name and msg
				// must all be present, or this block throws; the id keys the notification, so a
				// later broadcast with the same id replaces the earlier one.
				int id = Integer.parseInt(bundle.getCharSequence("id")
						.toString());
				int icon = Integer.parseInt(bundle.getCharSequence("icon")
						.toString());
				String name = bundle.getCharSequence("app_name").toString();
				String msg = bundle.getCharSequence("msg").toString();
				
				Notification baseNF = new Notification(icon, name, when);
				baseNF.icon = icon;
				baseNF.tickerText = msg;
				baseNF.defaults |= Notification.DEFAULT_SOUND;
				baseNF.defaults |= Notification.DEFAULT_LIGHTS;
				// Auto-cancel removes the notification once its content intent fires.
				baseNF.flags |= Notification.FLAG_AUTO_CANCEL;
				Intent openintent = new Intent(context, Worldship.class);
				// NEW_TASK is needed because the activity is launched from a receiver context, not
				// from an activity.
				openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pi = PendingIntent.getActivity(context, 0,
						openintent, 0);
				baseNF.setLatestEventInfo(context, name, msg, pi);
				nm.notify(id, baseNF);
			}
		}
	}
}
