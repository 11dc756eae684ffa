/*
 * Gives the app's Robolectric tests one application, its content resolver and a few helpers. The
 * helpers let a test walk the app's screens as Android would: take the intent an activity started,
 * resolve it through the manifest, launch the matching activity and press menu items by title.
 * They also read notes and count rows through the provider. Each helper that launches or clicks
 * drains the main looper afterwards, so posted work has run before the test checks any state.
 */
package qoo.qiyigoo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import qoo.qiyigoo.contentprovider.NotesMetaData.Notes;

/** Runs the app under Robolectric and follows its intents as Android would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected final ContentResolver resolver = app.getContentResolver();

	protected static void idle() {
		// Runs the tasks queued on the main looper that are due now, so the effect of a click or
		// launch that was posted rather than done at once becomes visible.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity intent that the app started. */
	protected Intent next() {
		// Robolectric removes the intent it returns, so a second call gives the one started after
		// it, or fails the test when none is left.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return intent;
	}

	/** Starts the activity that the manifest gives the intent, asking the provider for its type first. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T start(Intent intent) throws Exception {
		// The provider is asked for the data URI's MIME type, as the system does when resolving,
		// so that intent filters declaring a type can match; the notes collection URI gives
		// vnd.android.cursor.dir/notes.
		Intent typed = new Intent(intent).setDataAndType(intent.getData(), intent.resolveTypeIfNeeded(resolver));
		ResolveInfo info = app.getPackageManager().resolveActivity(typed, 0);
		assertNotNull("nothing handles " + intent, info);
		Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
		// The activity is built from the caller's intent, not the typed copy, so it sees what the
		// app sent; setup runs it through create, start and resume.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	protected <T extends Activity> T follow() throws Exception {
		return start(next());
	}

	protected static void menu(Activity activity, String title) {
		// Builds a fresh menu through the activity's own onCreateOptionsMenu, then selects the
		// first item whose title equals the text; the test fails if no title matches.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.contentEquals(item.getTitle())) {
				activity.onOptionsItemSelected(item);
				idle();
				return;
			}
		}
		fail("no menu item " + title);
	}

	/** The notes column of one note, or null when the note is gone. */
	protected String note(long id, String column) {
		// Queries the item URI, for example notes/4 for id 4, with no projection, so every column
		// is there; an empty cursor means the row was deleted.
		try (Cursor c = resolver.query(Uri.withAppendedPath(Notes.CONTENT_URI, "" + id), null, null, null, null)) {
			return c.moveToNext() ? c.getString(c.getColumnIndex(column)) : null;
		}
	}

	protected int count(Uri uri, String where) {
		// The where argument is a raw selection such as folderId=1; null counts every row at the
		// URI.
		try (Cursor c = resolver.query(uri, null, where, null, null)) {
			return c.getCount();
		}
	}
}
