/*
 * Lets the user choose a reminder date and time for a note, then saves it to the note's ALERT_TIME
 * column and schedules or cancels the matching Alarm. The note URI comes from the launching intent
 * and is used by both the confirm and delete buttons. Confirming always writes the chosen time,
 * but an alarm is scheduled only if that time is still in the future. Deleting writes an empty
 * value and cancels the alarm.
 */
package qoo.qiyigoo.notes.dialog;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.util.Calendar;

import qoo.qiyigoo.contentprovider.NotesMetaData;
import qoo.qiyigoo.notes.R;
import qoo.qiyigoo.tools.Alarm;

public class Dialog_Alert_Set extends Activity {

	private Uri noteUri = null;
	private DatePicker datePicker = null;
	private TimePicker timePicker = null;
	/**
	 * One Calendar is reused for every confirm; each confirm overwrites its date and time.
	 */
	private Calendar calendar = Calendar.getInstance();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alert_set);
		noteUri = getIntent().getData();
		setTitle("设定提醒时间：");
		datePicker = (DatePicker) findViewById(R.id.datepicker);
		timePicker = (TimePicker) findViewById(R.id.timepicker);
		timePicker.setIs24HourView(true);
		Button sure = (Button) findViewById(R.id.alert_sure);
		Button cancel = (Button) findViewById(R.id.alert_cancel);
		Button delete = (Button) findViewById(R.id.alert_delete);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DatePicker months are zero-based, like Calendar months, so they pass straight
				// through. Seconds are set to 0 and milliseconds keep their value from
				// getInstance().
				calendar.set(datePicker.getYear(), datePicker.getMonth(),
						datePicker.getDayOfMonth(),
						timePicker.getCurrentHour(),
						timePicker.getCurrentMinute(), 0);
				ContentValues values = new ContentValues();
				values.put(NotesMetaData.Notes.ALERT_TIME,
						calendar.getTimeInMillis());
				getContentResolver().update(noteUri, values, null, null);
				// Example: at 10:00:30, choosing 10:00 today gives 10:00:00. That is not after
				// now, so the alarm is cancelled and the failure toast is shown, although the time
				// has already been saved.
				Calendar now = Calendar.getInstance();
				if (calendar.after(now)) {
					Alarm.enableAlert(Dialog_Alert_Set.this, noteUri,
							calendar.getTimeInMillis());
					Toast.makeText(Dialog_Alert_Set.this, "提醒设置成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Alarm.disableAlert(Dialog_Alert_Set.this, noteUri);
					Toast.makeText(Dialog_Alert_Set.this, "提醒设置失败",
							Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentValues values = new ContentValues();
				// The alert time is cleared by writing an empty string rather than a number.
				values.put(NotesMetaData.Notes.ALERT_TIME, "");
				getContentResolver().update(noteUri, values, null, null);
				Alarm.disableAlert(Dialog_Alert_Set.this, noteUri);
				Toast.makeText(Dialog_Alert_Set.this, "提醒清除成功",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
