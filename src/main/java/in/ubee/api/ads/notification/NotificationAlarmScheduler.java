package in.ubee.api.ads.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import in.ubee.api.ads.AdReceiver;
import in.ubee.api.ads.AdSettings;
import in.ubee.api.private_.DebugFlags;

import java.util.Date;

/**
 * Schedules and cancels the alarm that triggers notification ad requests.
 * <p/>
 * The alarm uses a unique broadcast PendingIntent to AdReceiver with the action
 * "in.ubee.api.ALARM_FIRED".
 */
public final class NotificationAlarmScheduler {

    /**
     * Schedules the alarm. The trigger time considers the last time a notification ad was
     * received and the minimum interval between requests.
     *
     * @param context the app context
     */
    public static void scheduleAlarm(Context context) {

        // wait is the interval minus the time since the last notification. For example, a 24 h
        // interval with 20 h elapsed gives 4 h. With no notification yet, the last time is 0, so
        // wait is far below zero.
        long since = System.currentTimeMillis() - NotificationPreferences.getLastReceived(context);
        long interval = NotificationPreferences.getRequestInterval(context);
        long wait = interval - since;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT replaces any matching pending intent, so rescheduling never stacks
        // alarms.
        PendingIntent intent = buildAlarmIntent(context, PendingIntent.FLAG_CANCEL_CURRENT);
        // The delay is never shorter than the notification repetition period from AdSettings, even
        // when the interval has already passed.
        long delay = Math.max(AdSettings.getPreferences(context).getNotificationRepetitionPeriod(), wait);

        long timeToFire = System.currentTimeMillis() + delay;
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeToFire, intent);
        if (DebugFlags.isDebugEnabled()) {
            Date date = new Date(timeToFire);
            Log.d("NotificationAdsAlarmManager", "Notification alarm scheduled to " + date.toString());
        }
    }


    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent intent = buildAlarmIntent(context, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(intent);
        // Cancelling the PendingIntent too lets isAlarmScheduled see that no alarm is left.
        intent.cancel();
        if (DebugFlags.isDebugEnabled()) {
            Log.d("NotificationAdsAlarmManager", "Notification alarm cancelled");
        }
    }

    /**
     * The same component, action and request code 0 are used each time, so schedule, cancel and
     * check all refer to one PendingIntent.
     */
    private static PendingIntent buildAlarmIntent(Context context, int flag) {
        Intent alarmFired = new Intent(context, AdReceiver.class);
        alarmFired.setAction("in.ubee.api.ALARM_FIRED");
        return PendingIntent.getBroadcast(context, 0, alarmFired, flag);
    }

    public static boolean isAlarmScheduled(Context context) {
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists.
        return buildAlarmIntent(context, PendingIntent.FLAG_NO_CREATE) != null;
    }

}
