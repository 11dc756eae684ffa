/*
 * Forwards a fired note alarm to Dialog_Alarm, carrying the note URI from the broadcast in the
 * activity's intent data.
 */
package qoo.qiyigoo.notes.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import qoo.qiyigoo.notes.dialog.Dialog_Alarm;

public class Receiver_Alert extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		Intent alarm = new Intent(context, Dialog_Alarm.class);
		alarm.setData(intent.getData());
		// NEW_TASK is required when starting an activity from a receiver context. NO_USER_ACTION
		// marks the launch as not caused by the user.
		alarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(alarm);
	}
}
