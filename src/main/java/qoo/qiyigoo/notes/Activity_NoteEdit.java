/*
 * Edits one note, named by the data URI of the launching intent. onResume loads the note's fields
 * from the content provider and shows its background, alert countdown, last-modified time and
 * text. onPause writes them back when the text or background changed, and onDestroy deletes the
 * note if it finishes empty. Picker buttons set bgColorId, and bgShow repaints from it. A Handler
 * loop refreshes the alert countdown every second while an alert exists. The menu can create a
 * sibling note in the same folder, open the alert dialog, or delete the note by emptying its text.
 */
package qoo.qiyigoo.notes;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.util.Calendar;
import java.util.Random;

import qoo.qiyigoo.contentprovider.NotesMetaData;
import qoo.qiyigoo.notes.dialog.Dialog_Alert_Set;
import qoo.qiyigoo.tools.ActionTool;

public class Activity_NoteEdit extends Activity {
	private static final int MENU_ADD = Menu.FIRST;
	private static final int MENU_ALERT = Menu.FIRST + 1;
	private static final int MENU_DELETE = Menu.FIRST + 2;
	RelativeLayout noteEdit_title = null;
	TextView noteEdit_fixTime = null;
	ImageView noteEdit_alert_icon = null;
	TextView noteEdit_alertTime = null;
	EditText noteEdit_content = null;
	LinearLayout noteEdit_bg_picker = null;
	ImageView noteedit_bg_flag_1 = null;
	ImageView noteedit_bg_flag_2 = null;
	ImageView noteedit_bg_flag_3 = null;
	ImageView noteedit_bg_flag_4 = null;

	/**
	 * Values 1 to 4 select a drawable set in bgShow; any other value leaves the current
	 * backgrounds as they are.
	 */
	private int bgColorId;
	private long fixTime;
	/**
	 * Epoch milliseconds; 0 means no alert is set, which alertShow uses to hide the icon and stop
	 * the countdown.
	 */
	private long alertTime;
	private Uri noteUri = null;
	/**
	 * Set by a background pick or a text change and never reset, so every later onPause also
	 * saves.
	 */
	private boolean isEdit = false;

	private String folderId = null;
	/**
	 * Text as last loaded or saved; onPause compares it with the editor, and onDestroy deletes the
	 * note when it is empty.
	 */
	private String contents = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_edit);
		// Every query, update, delete and the alert dialog use this URI, so it must address a
		// single note.
		noteUri = getIntent().getData();
		setAllViews();

	}

	private void setAllViews() {
		noteEdit_title = (RelativeLayout) findViewById(R.id.noteEdit_title);
		noteEdit_fixTime = (TextView) findViewById(R.id.noteEdit_fixTime);
		noteEdit_alert_icon = (ImageView) findViewById(R.id.noteEdit_alert_icon);
		noteEdit_alertTime = (TextView) findViewById(R.id.noteEdit_alertTime);
		noteEdit_content = (EditText) findViewById(R.id.noteEdit_content);
		noteEdit_bg_picker = (LinearLayout) findViewById(R.id.noteEdit_bg_picker);
		noteedit_bg_flag_1 = (ImageView) findViewById(R.id.noteedit_bg_flag_1);
		noteedit_bg_flag_2 = (ImageView) findViewById(R.id.noteedit_bg_flag_2);
		noteedit_bg_flag_3 = (ImageView) findViewById(R.id.noteedit_bg_flag_3);
		noteedit_bg_flag_4 = (ImageView) findViewById(R.id.noteedit_bg_flag_4);

		Button noteEdit_set_bg = (Button) findViewById(R.id.noteEdit_set_bg);
		Button noteedit_bg_picker_1 = (Button) findViewById(R.id.noteedit_bg_picker_1);
		Button noteedit_bg_picker_2 = (Button) findViewById(R.id.noteedit_bg_picker_2);
		Button noteedit_bg_picker_3 = (Button) findViewById(R.id.noteedit_bg_picker_3);
		Button noteedit_bg_picker_4 = (Button) findViewById(R.id.noteedit_bg_picker_4);
		// One listener serves all five buttons and branches on the clicked view's id.
		BgPickerListener bgPickerListener = new BgPickerListener();
		noteEdit_set_bg.setOnClickListener(bgPickerListener);
		noteedit_bg_picker_1.setOnClickListener(bgPickerListener);
		noteedit_bg_picker_2.setOnClickListener(bgPickerListener);
		noteedit_bg_picker_3.setOnClickListener(bgPickerListener);
		noteedit_bg_picker_4.setOnClickListener(bgPickerListener);

	}

	class BgPickerListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.noteEdit_set_bg) {
				if (noteEdit_bg_picker.getVisibility() == View.GONE) {
					noteEdit_bg_picker.setVisibility(View.VISIBLE);
				} else {
					noteEdit_bg_picker.setVisibility(View.GONE);
				}
			} else {
				if (v.getId() == R.id.noteedit_bg_picker_1)
					bgColorId = 1;
				else if (v.getId() == R.id.noteedit_bg_picker_2)
					bgColorId = 2;
				else if (v.getId() == R.id.noteedit_bg_picker_3)
					bgColorId = 3;
				else if (v.getId() == R.id.noteedit_bg_picker_4)
					bgColorId = 4;
				// Set even when the same color is picked again, so the next onPause rewrites the
				// note and refreshes fixTime.
				isEdit = true;
				bgShow(bgColorId);
				noteEdit_bg_picker.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back first closes an open picker and keeps the user here; only otherwise does the
		// default handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& noteEdit_bg_picker.getVisibility() == View.VISIBLE) {
			noteEdit_bg_picker.setVisibility(View.GONE);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	protected void onResume() {
		// Reloads on every resume, so changes made while this screen was paused, such as from the
		// alert dialog it starts, appear on return.
		Cursor mCursor = getContentResolver().query(noteUri, null, null, null,
				null);
		// Only the first row is read; with no row the fields keep their previous values.
		if (mCursor.moveToNext()) {
			fixTime = mCursor.getLong(mCursor
					.getColumnIndex(NotesMetaData.Notes.FIX_TIME));
			alertTime = mCursor.getLong(mCursor
					.getColumnIndex(NotesMetaData.Notes.ALERT_TIME));
			bgColorId = mCursor.getInt(mCursor
					.getColumnIndex(NotesMetaData.Notes.BGCOLOR_ID));
			folderId = mCursor.getString(mCursor
					.getColumnIndex(NotesMetaData.Notes.FOLDER_ID));
			contents = mCursor.getString(mCursor
					.getColumnIndex(NotesMetaData.Notes.CONTENTS));
			// A null column becomes "" so that equals in onPause and length in onDestroy can run.
			if (contents == null) {

				contents = "";
			}

		}

		mCursor.close();
		bgShow(bgColorId);
		alertShow();
		// The pattern hh gives a 12-hour clock with no AM/PM marker.
		noteEdit_fixTime.setText(DateFormat.format("MM月dd日 hh:mm", fixTime));
		noteEdit_content.setText(contents);
		super.onResume();

		MobclickAgent.onResume(this);
	}

	/**
	 * All four check marks are hidden first, so at most the mark matching bg_id ends up visible.
	 */
	private void bgShow(int bg_id) {
		noteedit_bg_flag_1.setVisibility(View.GONE);
		noteedit_bg_flag_2.setVisibility(View.GONE);
		noteedit_bg_flag_3.setVisibility(View.GONE);
		noteedit_bg_flag_4.setVisibility(View.GONE);
		switch (bg_id) {
		case 1:
			noteEdit_title
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.noteslist_item_bg_1));
			noteEdit_content
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.noteedit_bg_1));
			noteedit_bg_flag_1.setVisibility(View.VISIBLE);

			break;
		case 2:
			noteEdit_title
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.noteslist_item_bg_2));
			noteEdit_content
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.noteedit_bg_2));
			noteedit_bg_flag_2.setVisibility(View.VISIBLE);

			break;
		case 3:
			noteEdit_title
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.noteslist_item_bg_3));
			noteEdit_content
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.noteedit_bg_3));
			noteedit_bg_flag_3.setVisibility(View.VISIBLE);
			break;
		case 4:
			noteEdit_title
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.noteslist_item_bg_4));
			noteEdit_content
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.noteedit_bg_4));
			noteedit_bg_flag_4.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	// Message 0 refreshes the alert text and reschedules itself every second
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				mhandler.post(setAlert);
				// The chain ends only through removeMessages(0) in alertShow, onPause or setAlert
				// once the alert has expired.
				mhandler.sendEmptyMessageDelayed(0, 1000);
				break;
			default:
				break;
			}
		};
	};

	private void alertShow() {
		if (alertTime != 0) {
			noteEdit_alert_icon.setVisibility(View.VISIBLE);
			// onPause removes any pending message 0, so each resume starts just one refresh chain.
			mhandler.sendEmptyMessage(0);
		} else {
			noteEdit_alert_icon.setVisibility(View.GONE);
			noteEdit_alertTime.setText("");
			mhandler.removeMessages(0);
		}
	}

	Runnable setAlert = new Runnable() {

		@Override
		public void run() {
			String alertStr = "后提醒";
			// Whole seconds left, truncated. For example, 90 s gives min 1 and "1分钟后提醒", and 7200
			// s gives hour 2. From 0 down to -120 s the alert shows as in progress. Below that it
			// is expired and the loop stops.
			long alert = (alertTime - System.currentTimeMillis()) / 1000;
			if (alert <= 0) {
				if (alert >= -2 * 60) {
					alertStr = "进行中";
				} else {
					alertStr = "提醒已过期";
					mhandler.removeMessages(0);
				}
			} else if (alert <= 60) {
				alertStr = alert + "秒" + alertStr;
			} else {
				long min = alert / 60;
				// The bounds are inclusive, so 3600 s still shows "60分钟", and anything under 25
				// hours shows as hours, up to "24小时".
				if (min <= 60) {
					alertStr = min + "分钟" + alertStr;
				} else {
					long hour = min / 60;
					if (hour <= 24) {
						alertStr = hour + "小时" + alertStr;
					} else {
						// Beyond the hour range no countdown is shown; the text becomes the
						// alert's month and day.
						java.sql.Date alertDate = new java.sql.Date(alertTime);
						alertStr = DateFormat.format("MM月dd日 提醒", alertDate)
								.toString();
					}
				}
			}
			noteEdit_alertTime.setText(" " + alertStr);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, MENU_ADD, 0, "新建便签")
				.setIcon(R.drawable.menu_add_icon);
		menu.add(0, MENU_ALERT, 0, "设置提醒").setIcon(R.drawable.menu_alert_icon);
		menu.add(0, MENU_DELETE, 0, "删除便签").setIcon(
				R.drawable.menu_delete_icon);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		switch (item.getItemId()) {
		case MENU_ALERT:
			intent = new Intent(this, Dialog_Alert_Set.class);
			intent.setData(noteUri);
			startActivity(intent);
			break;
		case MENU_ADD:
			addNote();
			break;
		case MENU_DELETE:
			// Empty content makes onDestroy delete the note
			noteEdit_content.setText("");
			// finish leads to onPause, which saves the empty text, and then to onDestroy, which
			// deletes the note.
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Stops the countdown while the screen is not visible.
		mhandler.removeMessages(0);
		// Copying the editor text into contents also lets onDestroy see an emptied note.
		if (!contents.equals(noteEdit_content.getText().toString())) {
			isEdit = true;
			contents = noteEdit_content.getText().toString();
		}
		if (isEdit) {
			Calendar calendar = Calendar.getInstance();
			ContentValues values = new ContentValues();
			// Every save stamps the current time as the modification time; folderId is not written
			// here.
			values.put(NotesMetaData.Notes.FIX_TIME, calendar.getTimeInMillis());
			values.put(NotesMetaData.Notes.ALERT_TIME, alertTime);
			values.put(NotesMetaData.Notes.BGCOLOR_ID, bgColorId);
			values.put(NotesMetaData.Notes.CONTENTS, contents);
			getContentResolver().update(noteUri, values, null, null);
		}
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// This covers notes the user emptied, notes removed from the menu, and notes left blank.
		// A rotation also destroys the editor, but without finishing it, and the note stays.
		if (contents.length() == 0 && isFinishing()) {
			getContentResolver().delete(noteUri, null, null);
		}
		super.onDestroy();
	}

	private void editNote(Uri noteUri) {
		// The new note's URI goes to whichever activity handles this action string.
		Intent intent = new Intent(ActionTool.ACTION_NOTE_EDIT, noteUri);
		startActivity(intent);
	}

	private void addNote() {
		Calendar calendar = Calendar.getInstance();
		Random random = new Random();
		ContentValues values = new ContentValues();
		values.put(NotesMetaData.Notes.CREATE_TIME, calendar.getTimeInMillis());
		values.put(NotesMetaData.Notes.FIX_TIME, calendar.getTimeInMillis());
		values.put(NotesMetaData.Notes.FOLDER_ID, folderId);
		// nextInt(4) yields 0 to 3, so the stored id lands in the valid range 1 to 4.
		values.put(NotesMetaData.Notes.BGCOLOR_ID, random.nextInt(4) + 1);

		// The new note gets the current folder and timestamps but no contents column.
		Uri uri = getContentResolver().insert(NotesMetaData.Notes.CONTENT_URI,
				values);
		editNote(uri);

	}

}
