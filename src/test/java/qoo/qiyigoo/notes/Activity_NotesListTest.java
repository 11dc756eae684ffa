/*
 * Exercises the notes list screen reached by qoo.notes.action.VIEW on the notes URI, either at the
 * root or inside a folder given as the folderId extra. Tests read list rows as child views, click
 * them through the ListView, and answer dialogs found through the latest AlertDialog shadow. They
 * cover row order and labels, opening a folder, adding notes and folders, and renaming. They also
 * cover the move and delete modes, each started from the menu as a separate list activity, setting
 * or clearing the password, and the about screen.
 */
package qoo.qiyigoo.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import qoo.qiyigoo.AppTest;
import qoo.qiyigoo.contentprovider.NotesMetaData.Folder;
import qoo.qiyigoo.contentprovider.NotesMetaData.Notes;
import qoo.qiyigoo.tools.CipherTool;

public class Activity_NotesListTest extends AppTest {

	/**
	 * Start resolves the activity through the manifest, so these helpers also check that the VIEW
	 * action reaches this list.
	 */
	private Activity_NotesList root() throws Exception {
		return start(new Intent("qoo.notes.action.VIEW", Notes.CONTENT_URI));
	}

	private Activity_NotesList folder() throws Exception {
		// The folder id travels as a String extra, "1" for the seeded folder;
		// clickOnFolderOpensItsList checks that the list sends it that way.
		return start(new Intent("qoo.notes.action.VIEW", Notes.CONTENT_URI).putExtra("folderId", "1"));
	}

	private static View row(Activity_NotesList list, int position) {
		// getChildAt counts the laid-out child views, so a position means a row on screen, and
		// null means fewer rows exist.
		return ((ListView) list.findViewById(R.id.notesList)).getChildAt(position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void click(Activity_NotesList list, int position) {
		ListView view = list.findViewById(R.id.notesList);
		// The click goes to the list's item click listener with the row view and its position,
		// passing 0 as the row id.
		view.performItemClick(row(list, position), position, 0);
		idle();
	}

	@Test
	public void rootShowsFolderFirstThenNotesNewestFirst() throws Exception {
		ContentValues values = new ContentValues();
		// Note 3 gets an alert one hour ahead and note 2 a fix time a year back, so each should
		// show its own marker: the alert icon and a year-only label.
		values.put(Notes.ALERT_TIME, System.currentTimeMillis() + 3600000);
		resolver.update(Uri.withAppendedPath(Notes.CONTENT_URI, "3"), values, null, null);
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		values.clear();
		values.put(Notes.FIX_TIME, lastYear.getTimeInMillis());
		resolver.update(Uri.withAppendedPath(Notes.CONTENT_URI, "2"), values, null, null);
		// The list is opened after both updates, so its first query sees them.
		Activity_NotesList list = root();
		View folder = row(list, 0);
		assertEquals("文件夹", text(folder, R.id.noteslist_item_name));
		// The folder's count label is its number of notes in brackets: one seeded note here.
		assertEquals("(1)", text(folder, R.id.noteslist_item_folder_count));
		// The folder row's time label has the two-digit hours and minutes form, not a year.
		assertTrue(text(folder, R.id.noteslist_item_time).matches("\\d\\d:\\d\\d"));
		assertEquals(View.VISIBLE, folder.findViewById(R.id.noteslist_item_folder_icon).getVisibility());
		View newest = row(list, 1);
		assertTrue(text(newest, R.id.noteslist_item_name).startsWith("奇异果便签可以批量删除"));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.noteslist_item_alert_icon).getVisibility());
		assertNotNull(newest.getBackground());
		View older = row(list, 2);
		assertTrue(text(older, R.id.noteslist_item_name).startsWith("欢迎使用"));
		// Note 2's fix time is in the previous year, so its label is just that year's number.
		assertEquals("" + lastYear.get(Calendar.YEAR), text(older, R.id.noteslist_item_time));
		assertEquals(View.GONE, older.findViewById(R.id.noteslist_item_alert_icon).getVisibility());
		// The check box is hidden in the plain list, unlike in the delete mode below.
		assertEquals(View.GONE, older.findViewById(R.id.noteslist_item_check).getVisibility());
		// One folder and two root notes make exactly three rows; note 1 is inside the folder, so
		// it is not listed at the root.
		assertNull(row(list, 3));
	}

	@Test
	public void clickOnFolderOpensItsList() throws Exception {
		// Row 0 at the root is the seeded folder.
		click(root(), 0);
		Intent intent = next();
		assertEquals("qoo.notes.action.VIEW", intent.getAction());
		assertEquals("1", intent.getStringExtra("folderId"));
		// The folder's own list shows its name in the header and only its one note.
		Activity_NotesList folder = start(intent);
		assertEquals("文件夹", ((TextView) folder.findViewById(R.id.activity_folder_name)).getText().toString());
		assertEquals("您可以在文件夹里创建新的便签。", text(row(folder, 0), R.id.noteslist_item_name));
		assertNull(row(folder, 1));
	}

	@Test
	public void addButtonAndMenuInsertANoteInTheFolderShownAndEditIt() throws Exception {
		// At the root, the add button inserts a note with folderId -1 before opening it, so the
		// editor opens on an existing row with id 4.
		root().findViewById(R.id.activity_button_addNote).performClick();
		Intent edit = next();
		assertEquals("qoo.note.action.EDIT", edit.getAction());
		assertEquals(Uri.withAppendedPath(Notes.CONTENT_URI, "4"), edit.getData());
		assertEquals("-1", note(4, Notes.FOLDER_ID));
		assertTrue(start(edit) instanceof Activity_NoteEdit);

		// Inside folder 1 the menu does the same, giving note 5 with folderId 1.
		menu(folder(), "新建便签");
		assertEquals(Uri.withAppendedPath(Notes.CONTENT_URI, "5"), next().getData());
		assertEquals("1", note(5, Notes.FOLDER_ID));
	}

	private static void name(String name) {
		// The latest dialog's whole view is the EditText; the helper types the name, presses OK,
		// then idles so the work the click posts has run.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void newFolderTakesATypedNameAndSkipsAnEmptyOne() throws Exception {
		Activity_NotesList list = root();
		menu(list, "新建文件夹");
		// An empty name adds no folder, so only the seeded one is counted.
		name("");
		assertEquals(1, count(Folder.CONTENT_URI, null));
		menu(list, "新建文件夹");
		name("工作");
		assertEquals(1, count(Folder.CONTENT_URI, "folderName='工作'"));
	}

	@Test
	public void renameChangesTheFolderAndHeaderButNotToAnEmptyName() throws Exception {
		Activity_NotesList list = folder();
		menu(list, "文件夹重命名");
		name("");
		// An empty name leaves 文件夹 in place.
		assertEquals(1, count(Folder.CONTENT_URI, "folderName='文件夹'"));
		menu(list, "文件夹重命名");
		name("生活");
		assertEquals(1, count(Folder.CONTENT_URI, "_id=1 and folderName='生活'"));
		// The header on the open screen changes too, without reopening it.
		assertEquals("生活", ((TextView) list.findViewById(R.id.activity_folder_name)).getText().toString());
	}

	@Test
	public void moveModeAtRootMovesCheckedNotesIntoThePickedFolder() throws Exception {
		// At the root, the move menu starts another list activity with qoo.notes.action.MOVE,
		// which follow launches here.
		menu(root(), "移至文件夹");
		Activity_NotesList move = follow();
		assertEquals("qoo.notes.action.MOVE", move.getIntent().getAction());
		assertEquals(View.VISIBLE, move.findViewById(R.id.activity_folder_state_move).getVisibility());
		// Row 0 is the folder itself and rows 1 and 2 are notes; the second click on row 2
		// unchecks it.
		click(move, 0);
		click(move, 1);
		click(move, 2);
		click(move, 2);
		move.findViewById(R.id.activity_button_move_confirm).performClick();
		idle();
		ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The picker lists the folders, and item 0 is the only one, folder 1.
		picker.clickOnItem(0);
		idle();
		// Only the note in row 1 joins note 1 in folder 1; row 2 stays at the root, and the folder
		// checked in row 0 is still there.
		assertEquals(2, count(Notes.CONTENT_URI, "folderId=1"));
		assertEquals(1, count(Notes.CONTENT_URI, "folderId=-1"));
		assertEquals(1, count(Folder.CONTENT_URI, null));
		assertTrue(move.isFinishing());
	}

	@Test
	public void moveModeInAFolderMovesCheckedNotesToTheRoot() throws Exception {
		// Inside a folder the menu item moves notes out, and confirming needs no picker.
		menu(folder(), "移出文件夹");
		Activity_NotesList move = follow();
		click(move, 0);
		move.findViewById(R.id.activity_button_move_confirm).performClick();
		// Row 0 is note 1, and it is already at the root with folderId -1 when checked, without
		// any idling.
		assertEquals("-1", note(1, Notes.FOLDER_ID));
		assertTrue(move.isFinishing());
	}

	@Test
	public void deleteModeDeletesCheckedNotesAndFoldersWithTheirNotes() throws Exception {
		menu(root(), "删除便签");
		Activity_NotesList delete = follow();
		assertEquals(View.VISIBLE, row(delete, 0).findViewById(R.id.noteslist_item_check).getVisibility());
		// Row 0 is the folder and row 2 is the older root note; deleting the folder also takes
		// note 1, so only the newer root note is left.
		click(delete, 0);
		click(delete, 2);
		delete.findViewById(R.id.activity_button_delete_confirm).performClick();
		assertEquals(0, count(Folder.CONTENT_URI, null));
		assertEquals(1, count(Notes.CONTENT_URI, null));
		assertTrue(delete.isFinishing());

		// A second delete mode, cancelled, removes nothing and still finishes.
		menu(root(), "删除便签");
		delete = follow();
		click(delete, 0);
		delete.findViewById(R.id.activity_button_delete_cancel).performClick();
		assertEquals(1, count(Notes.CONTENT_URI, null));
		assertTrue(delete.isFinishing());
	}

	private static void cipher(String password, String confirm) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's custom layout holds separate password and confirm fields, both filled
		// before OK is pressed.
		View layout = shadowOf(dialog).getView();
		((EditText) layout.findViewById(R.id.password)).setText(password);
		((EditText) layout.findViewById(R.id.confirm)).setText(confirm);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void passwordIsSetOnlyWhenBothEntriesMatchAndCanBeChangedOrCleared() throws Exception {
		Activity_NotesList list = root();
		// A CipherTool over the same application reads the password state that the screen writes.
		CipherTool cipher = new CipherTool(app);
		menu(list, "设置密码");
		// Mismatched entries show a toast and keep the dialog open for another try.
		cipher("1234", "123");
		assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(cipher.hasCipher());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		cipher("1234", "1234");
		assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(cipher.testCipher("1234"));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		menu(list, "设置密码");
		// With a password already set, the menu first shows a dialog: its positive button leads to
		// the entry dialog, and its negative button clears the password.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		cipher("5678", "5678");
		assertTrue(cipher.testCipher("5678"));
		menu(list, "设置密码");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("密码已清除", ShadowToast.getTextOfLatestToast());
		assertFalse(cipher.hasCipher());
	}

	@Test
	public void aboutMenuOpensTheAboutScreen() throws Exception {
		menu(root(), "关于我们");
		Activity_About about = follow();
		View text = about.getWindow().getDecorView();
		ArrayList<View> found = new ArrayList<View>();
		// The about text is looked up across the whole window by the value of the site string; it
		// must appear exactly once and be shown.
		text.findViewsWithText(found, about.getString(R.string.about_website), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		assertTrue(found.get(0).isShown());
	}
}
