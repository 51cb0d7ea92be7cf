/*
 * Takes scheduled local notifications of the AirSelteVel extension through their whole course.
 * They are scheduled, counted and listed by id. Their AlarmManager alarms are fired, and the
 * posted notification and its tap intent are checked. They are cancelled one at a time and all at
 * once. Last, the id is read back from an Activity opened by the tap. A launcher activity is
 * registered first, because the tap intent is expected to point at it.
 */
package com.seltevel.ane.AirSelteVel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.seltevel.ane.AirSelteVel.receivers.NotificationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import host.AirHost;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest
{
    private static final Context APP = RuntimeEnvironment.getApplication();

    @Test
    public void scheduledNotificationsAreCountedPostedAndCancelled() throws Exception
    {
        AirHost _host = new AirHost(new AirSelteVelExtension());
        // A plain Activity with a MAIN/LAUNCHER filter is registered as the app's launcher. The
        // tap intent's component is compared with it below.
        ComponentName _launcher = new ComponentName(APP, Activity.class);
        IntentFilter _main = new IntentFilter(Intent.ACTION_MAIN);
        _main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(APP.getPackageManager()).addActivityIfNotPresent(_launcher);
        shadowOf(APP.getPackageManager()).addIntentFilterForActivity(_launcher, _main);

        _host.call("ScheduleNotification", 7, "Lives are full", "Come back and play", 3600);
        _host.call("ScheduleNotification", 3, "Daily bonus", "Your bonus is waiting", 60);
        // Scheduling id 3 again replaces the earlier one: the count stays at 2, and only two
        // alarms exist.
        _host.call("ScheduleNotification", 3, "Daily bonus", "Your bonus is waiting", 120);
        assertEquals(2, _host.call("GetActiveNotificationCount").getAsInt());
        // The list is a JSON array sorted by id, so [3,7], not the order of scheduling.
        assertEquals("[3,7]", _host.call("GetActiveNotificationList").getAsString());

        ShadowAlarmManager _alarms = shadowOf((AlarmManager) APP.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, _alarms.getScheduledAlarms().size());
        // Id 3's alarm, due in 60 or 120 seconds, comes before id 7's at 3600, so it is the next
        // alarm.
        ShadowAlarmManager.ScheduledAlarm _next = _alarms.peekNextScheduledAlarm();
        assertEquals(3, shadowOf(_next.operation).getSavedIntent().getIntExtra(NotificationReceiver.NOTIFICATION_ID, -1));
        // Firing sends the alarm's PendingIntent, and idling lets NotificationReceiver run and
        // post notification 3.
        _alarms.fireAlarm(_next);
        AirHost.idleMainLooper();

        Notification _posted = shadowOf((NotificationManager) APP.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
        assertEquals("Daily bonus", _posted.extras.getString(Notification.EXTRA_TITLE));
        Intent _tap = shadowOf(_posted.contentIntent).getSavedIntent();
        assertEquals(_launcher, _tap.getComponent());
        // Once posted, id 3 is no longer active, and only 7 remains.
        assertEquals("[7]", _host.call("GetActiveNotificationList").getAsString());

        _host.call("CancelNotificationById", 7);
        assertEquals(0, _host.call("GetActiveNotificationCount").getAsInt());
        // Cancelling by id also removes the notification's alarm, so no alarm is left.
        assertEquals(0, _alarms.getScheduledAlarms().size());

        _host.call("ScheduleNotification", 1, "Lives are full", "Come back and play", 60);
        _host.call("ScheduleNotification", 2, "Daily bonus", "Your bonus is waiting", 60);
        _host.call("CancelAllNotifications");
        assertEquals("[]", _host.call("GetActiveNotificationList").getAsString());
        assertEquals(0, _alarms.getScheduledAlarms().size());

        // The app opened from the notification
        assertEquals(-1, _host.call("GetNotificationID").getAsInt());
        // The Activity is built from the tap intent, so its launching intent carries id 3. Before
        // that, the answer is -1.
        _host.context.setActivity(Robolectric.buildActivity(Activity.class, _tap).setup().get());
        assertEquals(3, _host.call("GetNotificationID").getAsInt());
    }
}
