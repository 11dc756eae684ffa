/*
 * Checks the launcher screen. With no password, it opens the notes list on qoo.notes.action.VIEW
 * after a delay between 1.4 and 1.5 seconds and then finishes. Leaving or recreating it within
 * that delay must not start an extra list. With a password stored through CipherTool, it asks for
 * the digits in a dialog and asks again after a wrong entry. After too many wrong entries it shows
 * a fail dialog, and it finishes on cancel or back.
 */
package qoo.qiyigoo.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import qoo.qiyigoo.AppTest;
import qoo.qiyigoo.contentprovider.NotesMetaData.Notes;
import qoo.qiyigoo.tools.CipherTool;

public class Activity_StartTest extends AppTest {

	private Intent launcher() {
		// The launch intent comes from the manifest's launcher entry, so these tests also check
		// that Activity_Start is the entry point.
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	private Activity_Start launch() {
		Activity_Start start = Robolectric.buildActivity(Activity_Start.class, launcher()).setup().get();
		// Advancing the main looper by 1.5 s of fake time runs everything the screen posts within
		// that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return start;
	}

	private AlertDialog enter(String digits) {
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		((EditText) shadowOf(prompt).getView()).setText(digits);
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return prompt;
	}

	@Test
	public void withoutPasswordOpensTheListAfterTheDelay() throws Exception {
		Activity_Start start = Robolectric.buildActivity(Activity_Start.class, launcher()).setup().get();
		// Nothing has started at 1.4 s and the list has started by 1.5 s, which pins the delay
		// between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent list = next();
		assertEquals("qoo.notes.action.VIEW", list.getAction());
		assertEquals(Notes.CONTENT_URI, list.getData());
		assertTrue(start(list) instanceof Activity_NotesList);
		assertTrue(start.isFinishing());
	}

	@Test
	public void backOrRotationWithinTheDelayOpensNoStrayList() {
		ActivityController<Activity_Start> controller = Robolectric.buildActivity(Activity_Start.class, launcher()).setup();
		// The first screen is left by back and destroyed within the delay, and a second is
		// recreated as on rotation; after 1.5 s exactly one list intent may appear.
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		Robolectric.buildActivity(Activity_Start.class, launcher()).setup().recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("qoo.notes.action.VIEW", next().getAction());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void rightPasswordOpensTheListAndWrongOneAsksAgain() throws Exception {
		// Storing a password before launch makes the screen ask for it.
		new CipherTool(app).createCipher("1234");
		Activity_Start start = launch();
		assertNull(shadowOf(app).getNextStartedActivity());
		enter("0000");
		assertEquals(app.getString(R.string.toast_cipher_wrong), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		enter("1234");
		assertEquals("qoo.notes.action.VIEW", next().getAction());
		assertTrue(start.isFinishing());
	}

	@Test
	public void wrongEntriesPastTheCountShowTheFailDialog() {
		new CipherTool(app).createCipher("1234");
		Activity_Start start = launch();
		// The first three wrong entries each bring the prompt back; the fourth replaces it with
		// the fail dialog, which finishes the screen only once confirmed.
		for (int i = 0; i < 3; i++) {
			enter("9");
		}
		AlertDialog prompt = enter("9");
		AlertDialog fail = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(fail == prompt);
		assertEquals(app.getString(R.string.dialog_cipher_fail), ((TextView) shadowOf(fail).getView()).getText().toString());
		assertFalse(start.isFinishing());
		fail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(start.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void cancelOrBackFinishesTheScreen() {
		new CipherTool(app).createCipher("1234");
		Activity_Start start = launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(start.isFinishing());
		start = launch();
		// Back pressed on the prompt dialog itself also finishes the screen, and neither route
		// starts a list.
		ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(start.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
