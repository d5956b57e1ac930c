/*
 * Posts a notification carried in a "ScheduleNotice" intent under the id from its extras, unless
 * Client.getCancelAllTime returns a time later than the intent's "now" extra; equal times still
 * post.
 */
package com.netease.frxy;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver
{
	public AlarmReceiver()
	{
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (action != null && action.equals("ScheduleNotice"))
		{
			Notification notice = intent.getExtras().getParcelable("notice");
			int id = intent.getExtras().getInt("id");
			long now = intent.getExtras().getLong("now");
			long cancelAll = Client.getCancelAllTime();
			// Notices scheduled before the last "cancel all" are dropped
			if (cancelAll > now)
			{
				return;
			}
			NotificationManager nm =
					(NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
			// notify with an id already in use replaces that earlier notification rather than
			// adding a second one.
			nm.notify(id, notice);
		}
	}
}
