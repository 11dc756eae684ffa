/*
 * Covers reminders end to end on note 2. The editor's menu opens the set dialog, whose pickers and
 * sure or delete buttons store ALERT_TIME through the provider and schedule or clear an alarm; the
 * resumed editor then shows the result. Firing the scheduled PendingIntent starts the alarm
 * screen, which plays looping sound under a wake lock. Stop cancels the alarm, repeat or back
 * snooze it five minutes, and view opens the note through the start and list screens. If the note
 * has been deleted, the alarm screen closes at once.
 */
package qoo.qiyigoo.notes.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import qoo.qiyigoo.AppTest;
import qoo.qiyigoo.contentprovider.NotesMetaData.Notes;
import qoo.qiyigoo.notes.Activity_NoteEdit;
import qoo.qiyigoo.notes.Activity_NotesList;
import qoo.qiyigoo.notes.Activity_Start;
import qoo.qiyigoo.notes.R;

/** Reminders: set from the editor's menu, then ringing through the alarm broadcast. */
public class AlertTest extends AppTest {

	private final Uri note = Uri.withAppendedPath(Notes.CONTENT_URI, "2");
	/**
	 * The shadow shows what is scheduled on the application's AlarmManager; getNextScheduledAlarm
	 * gives null when nothing is.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	/** Tells the host's media player that the app's sound can be played. */
	@Before
	public void knowTheSound() {
		// Every data source is given a 1000 ms length with no preparation delay, so the alarm's
		// player can prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private ActivityController<Activity_NoteEdit> editor() {
		return Robolectric.buildActivity(Activity_NoteEdit.class, new Intent("qoo.note.action.EDIT", note)).setup();
	}

	/** Picks the time in the dialog opened from the editor's menu and presses the given button. */
	private void alert(ActivityController<Activity_NoteEdit> editor, Calendar time, int button) throws Exception {
		menu(editor.get(), "设置提醒");
		// The editor is paused as it would be under the dialog activity, and it is resumed once
		// the dialog finishes.
		editor.pause();
		// Follow takes the intent the menu sent and launches the dialog activity it resolves to.
		Dialog_Alert_Set dialog = follow();
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(time.get(Calendar.YEAR),
				time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
		TimePicker picker = dialog.findViewById(R.id.timepicker);
		// setHour takes the 24-hour value, so afternoon times are kept as picked.
		picker.setHour(time.get(Calendar.HOUR_OF_DAY));
		picker.setMinute(time.get(Calendar.MINUTE));
		dialog.findViewById(button).performClick();
		assertTrue(dialog.isFinishing());
		editor.resume();
		idle();
	}

	private long alertTime() {
		String time = note(2, Notes.ALERT_TIME);
		// An empty column means no reminder and reads as 0; otherwise millis become whole minutes
		// (7,260,000 ms gives 121), matching pickers that have no seconds.
		return time.isEmpty() ? 0 : Long.parseLong(time) / 60000;
	}

	@Test
	public void futureTimeIsStoredAndScheduledPastOneOnlyStoredDeleteClears() throws Exception {
		ActivityController<Activity_NoteEdit> editor = editor();
		Calendar later = Calendar.getInstance();
		later.add(Calendar.HOUR_OF_DAY, 2);
		alert(editor, later, R.id.alert_sure);
		assertEquals("提醒设置成功", ShadowToast.getTextOfLatestToast());
		// The stored time equals the picked one to the minute.
		assertEquals(later.getTimeInMillis() / 60000, alertTime());
		ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(later.getTimeInMillis() / 60000, alarm.getTriggerAtMs() / 60000);
		assertEquals(View.VISIBLE, editor.get().findViewById(R.id.noteEdit_alert_icon).getVisibility());
		assertEquals(" 1小时后提醒", ((TextView) editor.get().findViewById(R.id.noteEdit_alertTime)).getText().toString());

		Calendar earlier = Calendar.getInstance();
		earlier.add(Calendar.DAY_OF_MONTH, -1);
		// A time one day back is still stored, but no alarm is scheduled and the label marks it
		// expired.
		alert(editor, earlier, R.id.alert_sure);
		assertEquals("提醒设置失败", ShadowToast.getTextOfLatestToast());
		assertEquals(earlier.getTimeInMillis() / 60000, alertTime());
		// Null also shows that the alarm set two hours ahead earlier was cancelled.
		assertNull(alarms.getNextScheduledAlarm());
		assertEquals(" 提醒已过期", ((TextView) editor.get().findViewById(R.id.noteEdit_alertTime)).getText().toString());

		// A future reminder is set again so that delete has an alarm to cancel; delete empties
		// ALERT_TIME, which alertTime reads as 0.
		alert(editor, later, R.id.alert_sure);
		alert(editor, later, R.id.alert_delete);
		assertEquals(0, alertTime());
		assertNull(alarms.getNextScheduledAlarm());
		assertEquals(View.GONE, editor.get().findViewById(R.id.noteEdit_alert_icon).getVisibility());
	}

	/** Sets a reminder, fires it, and returns the alarm screen that the receiver started. */
	private ActivityController<Dialog_Alarm> ring() throws Exception {
		Calendar later = Calendar.getInstance();
		later.add(Calendar.HOUR_OF_DAY, 1);
		alert(editor(), later, R.id.alert_sure);
		// Sending the alarm's PendingIntent fires it without waiting, and the receiver it reaches
		// starts the alarm screen for the note.
		alarms.getNextScheduledAlarm().operation.send();
		idle();
		Intent intent = next();
		assertEquals(Dialog_Alarm.class.getName(), intent.getComponent().getClassName());
		assertEquals(note, intent.getData());
		// The intent names its component, so the screen is built directly instead of being
		// resolved through start.
		ActivityController<Dialog_Alarm> controller = Robolectric.buildActivity(Dialog_Alarm.class, intent).setup();
		idle();
		return controller;
	}

	@Test
	public void theAlarmRingsWithTheNoteAndStopCancelsIt() throws Exception {
		Dialog_Alarm alarm = ring().get();
		assertTrue(((TextView) alarm.findViewById(R.id.alarm_content)).getText().toString().startsWith("欢迎使用"));
		// The player is read from the private field mp by reflection.
		MediaPlayer player = ReflectionHelpers.getField(alarm, "mp");
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		alarm.findViewById(R.id.button_stop).performClick();
		assertTrue(alarm.isFinishing());
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void repeatOrBackSnoozesFiveMinutesAndViewOpensTheNoteThroughStart() throws Exception {
		Dialog_Alarm alarm = ring().get();
		// The expected snooze time is taken before the click, and the check allows one second
		// either way.
		long inFive = System.currentTimeMillis() + 5 * 60000;
		alarm.findViewById(R.id.button_repeat).performClick();
		assertTrue(alarm.isFinishing());
		assertEquals(inFive / 1000, alarms.getNextScheduledAlarm().getTriggerAtMs() / 1000, 1);

		alarm = ring().get();
		// Each ring call sets a new reminder; the back key snoozes the same way as repeat.
		alarm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(alarm.isFinishing());
		assertEquals(inFive / 1000, alarms.getNextScheduledAlarm().getTriggerAtMs() / 1000, 1);

		alarm = ring().get();
		alarm.findViewById(R.id.button_look).performClick();
		// View cancels the alarm and starts Activity_Start with the note URI; after its delay,
		// that screen opens the list, which then opens the editor on the note.
		assertNull(alarms.getNextScheduledAlarm());
		Intent start = next();
		assertEquals(note, start.getData());
		assertTrue(start(start) instanceof Activity_Start);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(follow() instanceof Activity_NotesList);
		Intent edit = next();
		assertEquals("qoo.note.action.EDIT", edit.getAction());
		assertEquals(note, edit.getData());
	}

	@Test
	public void aDeletedNoteCancelsTheAlarmAndCloses() throws Exception {
		Calendar later = Calendar.getInstance();
		later.add(Calendar.HOUR_OF_DAY, 1);
		alert(editor(), later, R.id.alert_sure);
		resolver.delete(note, null, null);
		// Only create is run, because the screen is already finishing after create once its note
		// is gone, and the alarm set for that note is cancelled as well.
		Dialog_Alarm alarm = Robolectric.buildActivity(Dialog_Alarm.class, new Intent().setData(note)).create().get();
		assertTrue(alarm.isFinishing());
		assertNull(alarms.getNextScheduledAlarm());
	}
}
