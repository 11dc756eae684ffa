/*
 * Shows a note's reminder text when its alarm fires, plays a looping sound and keeps the screen
 * bright while visible, and lets the user open the note, snooze it or dismiss it. The note URI
 * comes from the launching intent, is read once in onCreate, and is then passed to Alarm by every
 * button and by Back. The sound player and wake lock are created in onResume and released in
 * onPause, so they exist only while the dialog is in the foreground. Opening or dismissing the
 * note cancels its pending alarm. Snoozing or pressing Back reschedules the alarm five minutes
 * ahead.
 */
package qoo.qiyigoo.notes.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import qoo.qiyigoo.contentprovider.NotesMetaData;
import qoo.qiyigoo.notes.Activity_Start;
import qoo.qiyigoo.notes.R;
import qoo.qiyigoo.tools.Alarm;

public class Dialog_Alarm extends Activity {

	private Uri uri = null;
	Handler handler = new Handler();
	private MediaPlayer mp = null;
	PowerManager.WakeLock mWakeLock = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alarm);
		// The URI is the note that Receiver_Alert attached to the intent, and it is kept for every
		// later Alarm call.
		uri = getIntent().getData();
		Cursor cursor = this.getContentResolver().query(uri, null, null, null,
				null);
		// Only the first row is used. If there is no row, the note is gone, so its alarm is
		// cancelled and the dialog closes without showing anything.
		if (cursor.moveToNext()) {
			TextView content = (TextView) findViewById(R.id.alarm_content);
			content.setText(cursor.getString(cursor
					.getColumnIndex(NotesMetaData.Notes.CONTENTS)));
		} else {
			Alarm.disableAlert(this, uri);
			finish();
		}
		cursor.close();
	}

	protected void onStart() {
		Button button_look = (Button) findViewById(R.id.button_look);
		Button button_repeat = (Button) findViewById(R.id.button_repeat);
		Button button_stop = (Button) findViewById(R.id.button_stop);
		// Opening the note cancels the alarm first, then forwards the same URI to Activity_Start,
		// so the reminder does not fire again.
		button_look.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Alarm.disableAlert(Dialog_Alarm.this, uri);
				Intent intent = new Intent(Dialog_Alarm.this,
						Activity_Start.class);
				intent.setData(getIntent().getData());
				startActivity(intent);
				finish();
			}
		});
		// Snoozing replaces the note's pending alarm with one five minutes from now.
		button_repeat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Alarm.repeatAlert(Dialog_Alarm.this, uri);
				finish();
			}
		});
		button_stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Alarm.disableAlert(Dialog_Alarm.this, uri);
				finish();
			}
		});
		super.onStart();
	}

	protected void onResume() {
		// The player is created inside a Runnable posted to the main-thread handler, so it starts
		// after onResume returns. Because the handler runs posts in order, the stop posted by
		// onPause always runs after this start.
		Runnable mpStart = new Runnable() {

			@Override
			public void run() {
				mp = MediaPlayer.create(Dialog_Alarm.this, R.raw.alarm);
				mp.setLooping(true);
				mp.start();
			}
		};
		handler.post(mpStart);
		// A screen-bright wake lock keeps the display on while the alarm is in the foreground.
		// onPause releases it and clears the field, so each resume takes a fresh lock.
		mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
						"Dialog_Alarm");
		mWakeLock.acquire();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		// Stopping and releasing go through the same handler, so they run after any pending start
		// in the queue.
		Runnable mpStop = new Runnable() {

			@Override
			public void run() {
				mp.stop();
				mp.release();
			}
		};
		handler.post(mpStop);
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * Back counts as a snooze: the alarm is rescheduled five minutes ahead before the dialog
	 * closes, and the key is consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Alarm.repeatAlert(this, uri);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
