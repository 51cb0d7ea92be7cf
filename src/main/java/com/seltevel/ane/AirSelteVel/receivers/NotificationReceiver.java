/*
 * schedule puts the title and message in a broadcast intent, sets a wake-up alarm for it and
 * records the id as active. When the alarm fires, onReceive drops the id and posts the
 * notification, and tapping it relaunches the app with the id as an extra. cancel removes the
 * alarm, the posted notification and the record. Active ids are kept as strings in a private
 * preferences file, which is read and rewritten whole on each change.
 */
package com.seltevel.ane.AirSelteVel.receivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

// Posts a local notification when its alarm fires; keeps the ids of the active ones (scheduled, neither shown nor cancelled)
public class NotificationReceiver extends BroadcastReceiver
{
	public static final String NOTIFICATION_ID = "notification_id";
	private static final String TITLE = "title";
	private static final String MESSAGE = "message";
	/**
	 * Used on Android 8 and later, where a notification posted without a channel is not shown.
	 */
	private static final String CHANNEL_ID = "AirSelteVel";
	private static final String PREFERENCES = "AirSelteVelNotifications";
	private static final String ACTIVE = "active";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// -1 when the intent carries no id.
		int _id = intent.getIntExtra(NOTIFICATION_ID, -1);
		setActive(context, _id, false);

		NotificationManager _manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder _builder;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Creating the channel again on every alarm is allowed by the platform; the channel
			// takes the app's label as its name.
			_manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
			_builder = new Notification.Builder(context, CHANNEL_ID);
		}
		else
		{
			_builder = new Notification.Builder(context);
		}

		Intent _launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The id travels as an extra of the launch intent for this app.
		_launch.putExtra(NOTIFICATION_ID, _id);

		_builder.setContentTitle(intent.getStringExtra(TITLE));
		_builder.setContentText(intent.getStringExtra(MESSAGE));
		_builder.setSmallIcon(context.getApplicationInfo().icon);
		_builder.setAutoCancel(true);
		// The request code is the id, so each id keeps its own PendingIntent; FLAG_UPDATE_CURRENT
		// refreshes the extras of an existing one, and FLAG_IMMUTABLE is needed on Android 12 and
		// later.
		_builder.setContentIntent(PendingIntent.getActivity(context, _id, _launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		_manager.notify(_id, _builder.build());
	}

	// Scheduling an id again replaces its alarm
	public static void schedule(Context _context, int _id, String _title, String _message, int _delay_seconds)
	{
		Intent _intent = new Intent(_context, NotificationReceiver.class);
		_intent.putExtra(NOTIFICATION_ID, _id);
		_intent.putExtra(TITLE, _title);
		_intent.putExtra(MESSAGE, _message);

		AlarmManager _alarms = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
		// The 1000L keeps the product in long, so a large delay can't overflow int; for example,
		// 3600 seconds adds 3,600,000 ms. set() is inexact from Android 4.4 on, so the system may
		// deliver the alarm late.
		_alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + _delay_seconds * 1000L, getAlarm(_context, _intent, _id));
		setActive(_context, _id, true);
	}

	public static void cancel(Context _context, int _id)
	{
		AlarmManager _alarms = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
		// An intent with no extras still matches the scheduled one, because PendingIntent matching
		// ignores extras and compares the component and the request code, here the id.
		_alarms.cancel(getAlarm(_context, new Intent(_context, NotificationReceiver.class), _id));

		((NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(_id);
		setActive(_context, _id, false);
	}

	public static Set<Integer> getActive(Context _context)
	{
		Set<Integer> _ids = new TreeSet<Integer>();

		for(String _id : getPreferences(_context).getStringSet(ACTIVE, new HashSet<String>()))
		{
			// Every stored entry comes from String.valueOf of an int in setActive.
			_ids.add(Integer.parseInt(_id));
		}
		return _ids;
	}

	private static PendingIntent getAlarm(Context _context, Intent _intent, int _id)
	{
		// The same request code and a matching intent return the same PendingIntent, which is how
		// schedule replaces an alarm and cancel finds it.
		return PendingIntent.getBroadcast(_context, _id, _intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static void setActive(Context _context, int _id, boolean _active)
	{
		// The set returned by getStringSet must not be modified in place, so a copy is edited and
		// stored back; commit writes it synchronously.
		Set<String> _ids = new HashSet<String>(getPreferences(_context).getStringSet(ACTIVE, new HashSet<String>()));

		if(_active)
		{
			_ids.add(String.valueOf(_id));
		}
		else
		{
			_ids.remove(String.valueOf(_id));
		}
		getPreferences(_context).edit().putStringSet(ACTIVE, _ids).commit();
	}

	private static SharedPreferences getPreferences(Context _context)
	{
		return _context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
