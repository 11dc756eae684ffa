/*
 * Drives the note editor, opened with qoo.note.action.EDIT on a note's item URI, and checks what
 * reaches the provider. The editor shows the note's text, fix time and colour flag, and the colour
 * picker swaps which flag is visible. Typed text and the picked colour are saved when the editor
 * pauses. Emptying a note and leaving, or choosing delete from the menu, removes the row. The
 * new-note menu inserts a note in the same folder and opens it, and a new note survives recreation
 * until it is left.
 */
package qoo.qiyigoo.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import qoo.qiyigoo.AppTest;
import qoo.qiyigoo.contentprovider.NotesMetaData.Notes;

public class Activity_NoteEditTest extends AppTest {

	/**
	 * Setup runs the editor up to resumed, so the note is loaded before a test reads any view.
	 */
	static ActivityController<Activity_NoteEdit> edit(long id) {
		return Robolectric.buildActivity(Activity_NoteEdit.class,
				new Intent("qoo.note.action.EDIT", Uri.withAppendedPath(Notes.CONTENT_URI, "" + id))).setup();
	}

	@Test
	public void showsTheNoteAndSavesTypedTextAndPickedColourOnPause() {
		ActivityController<Activity_NoteEdit> controller = edit(2);
		Activity_NoteEdit editor = controller.get();
		EditText content = editor.findViewById(R.id.noteEdit_content);
		assertTrue(content.getText().toString().startsWith("欢迎使用"));
		// Seeded note 2 starts with colour 4, so flag 4 is the one shown.
		assertEquals(View.VISIBLE, editor.findViewById(R.id.noteedit_bg_flag_4).getVisibility());
		// The expected label is formatted from the stored FIX_TIME millis with the same MM月dd日
		// hh:mm pattern, where hh gives 12-hour hours, so the check holds at any clock time.
		String fixTime = DateFormat.format("MM月dd日 hh:mm", Long.parseLong(note(2, Notes.FIX_TIME))).toString();
		assertEquals(fixTime, ((TextView) editor.findViewById(R.id.noteEdit_fixTime)).getText().toString());
		editor.findViewById(R.id.noteEdit_set_bg).performClick();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.noteEdit_bg_picker).getVisibility());
		editor.findViewById(R.id.noteedit_bg_picker_2).performClick();
		assertEquals(View.GONE, editor.findViewById(R.id.noteEdit_bg_picker).getVisibility());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.noteedit_bg_flag_2).getVisibility());
		assertEquals(View.GONE, editor.findViewById(R.id.noteedit_bg_flag_4).getVisibility());
		content.setText("买牛奶");
		// The pause alone writes both the text and the colour.
		controller.pause();
		assertEquals("买牛奶", note(2, Notes.CONTENTS));
		// The provider hands the colour back as a string.
		assertEquals("2", note(2, Notes.BGCOLOR_ID));
	}

	@Test
	public void anEmptiedNoteOrMenuDeleteRemovesTheNote() {
		ActivityController<Activity_NoteEdit> controller = edit(2);
		((EditText) controller.get().findViewById(R.id.noteEdit_content)).setText("");
		// Back with empty text, followed by the rest of the lifecycle, must leave note 2 deleted.
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		assertNull(note(2, Notes.CONTENTS));

		controller = edit(3);
		// The menu delete finishes the editor at once, and note 1 staying in place shows that only
		// the edited note was removed.
		menu(controller.get(), "删除便签");
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		assertNull(note(3, Notes.CONTENTS));
		assertEquals("您可以在文件夹里创建新的便签。", note(1, Notes.CONTENTS));
	}

	@Test
	public void rotatingANewEmptyNoteKeepsItUntilTheEditorIsLeft() {
		menu(edit(1).get(), "新建便签");
		// The editor's menu inserted note 4 and sent its edit intent, which is opened here
		// directly.
		ActivityController<Activity_NoteEdit> controller = Robolectric.buildActivity(Activity_NoteEdit.class, next()).setup();
		// Recreate destroys and rebuilds the activity as a rotation would; the still-empty new
		// note must survive this, because text typed afterwards is saved into note 4.
		controller.recreate();
		((EditText) controller.get().findViewById(R.id.noteEdit_content)).setText("x");
		controller.pause();
		assertEquals("x", note(4, Notes.CONTENTS));
	}

	@Test
	public void menuNewNoteGoesIntoTheSameFolder() {
		menu(edit(1).get(), "新建便签");
		Intent intent = next();
		assertEquals("qoo.note.action.EDIT", intent.getAction());
		// Three seeded notes put the new one at id 4, in folder 1 like note 1, which it was opened
		// from.
		assertEquals(Uri.withAppendedPath(Notes.CONTENT_URI, "4"), intent.getData());
		assertEquals("1", note(4, Notes.FOLDER_ID));
	}
}
