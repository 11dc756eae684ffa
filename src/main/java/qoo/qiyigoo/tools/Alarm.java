/*
 * Schedules, snoozes and cancels one wake-up alarm per note through AlarmManager. Each method
 * builds the same broadcast intent for Receiver_Alert, carrying the note URI, with request code 0.
 * Because intent matching compares the data URI, each note has its own PendingIntent.
 * FLAG_CANCEL_CURRENT means a new call replaces any earlier alarm for that note instead of adding
 * a second one.
 */
package qoo.qiyigoo.tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Calendar;

import qoo.qiyigoo.notes.receiver.Receiver_Alert;

public class Alarm {
	// 同时设定提醒和修改提醒设置
	public static void enableAlert(Context context, Uri noteUri, long time) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, Receiver_Alert.class);
		intent.setData(noteUri);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// RTC_WAKEUP treats the time as wall-clock epoch milliseconds and wakes the device when
		// the alarm fires.
		am.set(AlarmManager.RTC_WAKEUP, time, sender);
	}

	public static void repeatAlert(Context context, Uri noteUri) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, Receiver_Alert.class);
		intent.setData(noteUri);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		Calendar c = Calendar.getInstance();
		// Example: called at 14:58, this fires at 15:03 and replaces the note's earlier alarm.
		c.add(Calendar.MINUTE, 5);
		am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
	}

	// 删除提醒
	public static void disableAlert(Context context, Uri noteUri) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, Receiver_Alert.class);
		intent.setData(noteUri);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// cancel finds the alarm by matching the intent, so it must be built exactly as in
		// enableAlert, with the same component and URI.
		am.cancel(sender);
	}
}
