/*
 * Checks the notes content provider through the resolver. It covers the folder and three notes
 * seeded on a fresh database, and inserting, updating and deleting single rows or whole selections
 * of notes and folders. It also checks that a folder's notes go with it, the MIME types for
 * collection and item URIs, and the IllegalArgumentException thrown for URIs the provider does not
 * match. Each test starts from the seeded rows, so new rows get id 4 for notes and id 2 for
 * folders.
 */
package qoo.qiyigoo.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;

import qoo.qiyigoo.AppTest;
import qoo.qiyigoo.contentprovider.NotesMetaData.Folder;
import qoo.qiyigoo.contentprovider.NotesMetaData.Notes;

public class NotesContentProviderTest extends AppTest {

	/**
	 * Appends the id as one path segment, giving the item form the provider matches; notes with id
	 * 4 becomes notes/4.
	 */
	private static Uri one(Uri collection, long id) {
		return Uri.withAppendedPath(collection, "" + id);
	}

	@Test
	public void firstRunSeedsOneFolderAndThreeNotes() {
		try (Cursor c = resolver.query(Folder.CONTENT_URI, null, null, null, null)) {
			c.moveToNext();
			assertEquals(1, c.getCount());
			assertEquals("文件夹", c.getString(c.getColumnIndex(Folder.FOLDER_NAME)));
		}
		assertEquals(3, count(Notes.CONTENT_URI, null));
		// A folderId of -1 marks a note at the root, outside every folder: one seeded note is in
		// folder 1 and two are at the root.
		assertEquals(1, count(Notes.CONTENT_URI, "folderId=1"));
		assertEquals(2, count(Notes.CONTENT_URI, "folderId=-1"));
	}

	@Test
	public void insertQueryUpdateAndDeleteNotesOneOrAll() {
		ContentValues values = new ContentValues();
		values.put(Notes.CONTENTS, "new");
		values.put(Notes.FOLDER_ID, -1);
		// With three seeded notes the new row gets id 4, and the returned URI is that row's item
		// URI.
		Uri uri = resolver.insert(Notes.CONTENT_URI, values);
		assertEquals(one(Notes.CONTENT_URI, 4), uri);
		assertEquals("new", note(4, Notes.CONTENTS));

		// The values still hold folderId -1, so the update rewrites the folder as well, to the
		// same value.
		values.put(Notes.CONTENTS, "changed");
		assertEquals(1, resolver.update(uri, values, null, null));
		assertEquals("changed", note(4, Notes.CONTENTS));
		// Note 1 is unchanged, which shows the item update touched only the row named in the URI.
		assertEquals("您可以在文件夹里创建新的便签。", note(1, Notes.CONTENTS));

		ContentValues color = new ContentValues();
		color.put(Notes.BGCOLOR_ID, 2);
		// The two seeded root notes plus the new one make three rows with folderId -1, and the
		// collection update recolours all of them.
		assertEquals(3, resolver.update(Notes.CONTENT_URI, color, "folderId=?", new String[] { "-1" }));
		assertEquals(3, count(Notes.CONTENT_URI, "bgColorId=2"));

		assertEquals(1, resolver.delete(uri, null, null));
		assertNull(note(4, Notes.CONTENTS));
		// Once note 4 is gone, two root notes remain to delete, which leaves only note 1 in folder
		// 1.
		assertEquals(2, resolver.delete(Notes.CONTENT_URI, "folderId=?", new String[] { "-1" }));
		assertEquals(1, count(Notes.CONTENT_URI, null));
	}

	@Test
	public void foldersAreInsertedRenamedAndDeletedWithTheirNotes() {
		ContentValues values = new ContentValues();
		values.put(Folder.FOLDER_NAME, "work");
		Uri uri = resolver.insert(Folder.CONTENT_URI, values);
		// The seeded folder has id 1, so the new one is id 2.
		assertEquals(one(Folder.CONTENT_URI, 2), uri);
		values.put(Folder.FOLDER_NAME, "home");
		assertEquals(1, resolver.update(uri, values, null, null));
		// Only folder 2 is named home at this point, so the count is 1.
		assertEquals(1, count(uri, "folderName='home'"));
		// A collection update with no selection renames both folders, so two rows change.
		assertEquals(2, resolver.update(Folder.CONTENT_URI, values, null, null));

		// Deleting folder 1 also removes its one note, leaving the two root notes.
		assertEquals(1, resolver.delete(one(Folder.CONTENT_URI, 1), null, null));
		assertEquals(0, count(Notes.CONTENT_URI, "folderId=1"));
		assertEquals(2, count(Notes.CONTENT_URI, null));
		// Only folder 2 is left for the unfiltered delete to remove.
		assertEquals(1, resolver.delete(Folder.CONTENT_URI, null, null));
		assertEquals(0, count(Folder.CONTENT_URI, null));
	}

	@Test
	public void typesAndUnknownUris() {
		assertEquals("vnd.android.cursor.dir/notes", resolver.getType(Notes.CONTENT_URI));
		assertEquals("vnd.android.cursor.item/notes", resolver.getType(one(Notes.CONTENT_URI, 1)));
		assertEquals("vnd.android.cursor.dir/folder", resolver.getType(Folder.CONTENT_URI));
		assertEquals("vnd.android.cursor.item/folder", resolver.getType(one(Folder.CONTENT_URI, 1)));

		// The authority is right, but the path other matches no pattern.
		Uri unknown = Uri.parse("content://" + NotesMetaData.AUTHORITY + "/other");
		assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
		assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
		// Insert accepts only collection URIs, so an item URI is refused like an unknown one.
		assertThrows(IllegalArgumentException.class, () -> resolver.insert(one(Notes.CONTENT_URI, 1), new ContentValues()));
		assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, new ContentValues(), null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
	}
}
