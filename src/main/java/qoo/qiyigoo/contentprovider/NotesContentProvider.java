/*
 * Serves notes and folders from an SQLite database through content uris, each matched to one of
 * four codes: a whole table or one row by id. query, insert, update and delete switch on that code
 * to pick the table. For single-row uris they add an _id condition taken from the second path
 * segment, and unknown uris throw IllegalArgumentException. Writes call notifyChange on the uri,
 * and query registers the uri on the cursor it returns, so list cursors learn of changes. The
 * nested helper creates both tables on first open and seeds one folder and three notes.
 */
package qoo.qiyigoo.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

import qoo.qiyigoo.contentprovider.NotesMetaData.Folder;
import qoo.qiyigoo.contentprovider.NotesMetaData.Notes;

/**
 * 
 * description: 便签和文件夹的ContentProvider，数据存放在SQLite数据库中
 */
public class NotesContentProvider extends ContentProvider {

	/**
	 * Codes returned by uriMatcher: collection uris address a whole table, and single uris end in
	 * a numeric row id.
	 */
	public static final int NOTE_COLLECTION = 1;
	public static final int NOTE_SINGLE = 2;
	public static final int FOLDER_COLLECTION = 3;
	public static final int FOLDER_SINGLE = 4;// 用匹配器matcher

	private static final String DATABASE_NAME = "Notes.db";
	private static final int DATABASE_VERSION = 1;
	private static final String NOTES_TABLE_NAME = "notes";
	private static final String FOLDER_TABLE_NAME = "folder";

	/**
	 * Identity maps from each column name to itself; SQLiteQueryBuilder checks a query's requested
	 * columns against these keys, and a null projection selects every column listed.
	 */
	public static HashMap<String, String> notesProjectionMap;//查询时的字段映射
	public static HashMap<String, String> folderProjectionMap;
	public static final UriMatcher uriMatcher;

	private NotesDBHelper notesDBHelper;

	static {
		// "#" matches only a numeric segment, so a uri like notes/abc gets NO_MATCH, which every
		// switch below turns into an exception.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(NotesMetaData.AUTHORITY, "notes/", NOTE_COLLECTION);
		uriMatcher.addURI(NotesMetaData.AUTHORITY, "notes/#", NOTE_SINGLE);
		uriMatcher.addURI(NotesMetaData.AUTHORITY, "folder/", FOLDER_COLLECTION);
		uriMatcher.addURI(NotesMetaData.AUTHORITY, "folder/#", FOLDER_SINGLE);

		notesProjectionMap = new HashMap<String, String>();
		notesProjectionMap.put(Notes._ID, Notes._ID);
		notesProjectionMap.put(Notes.CREATE_TIME, Notes.CREATE_TIME);
		notesProjectionMap.put(Notes.FIX_TIME, Notes.FIX_TIME);
		notesProjectionMap.put(Notes.ALERT_TIME, Notes.ALERT_TIME);
		notesProjectionMap.put(Notes.BGCOLOR_ID, Notes.BGCOLOR_ID);
		notesProjectionMap.put(Notes.FOLDER_ID, Notes.FOLDER_ID);
		notesProjectionMap.put(Notes.WIDGET_ID, Notes.WIDGET_ID);
		notesProjectionMap.put(Notes.CONTENTS, Notes.CONTENTS);

		folderProjectionMap = new HashMap<String, String>();
		folderProjectionMap.put(Folder._ID, Folder._ID);
		folderProjectionMap.put(Folder.FOLDER_NAME, Folder.FOLDER_NAME);
	}

	@Override
	public boolean onCreate() {//得到context，用这个类帮助创建数据库
		// The helper opens the database lazily, creating or upgrading it on the first
		// getReadableDatabase or getWritableDatabase call.
		notesDBHelper = new NotesDBHelper(this.getContext());
		return true;// 启动时实例化数据库的帮助类，返回true说明加载成功
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {//此法可以返回匹配数值
		case NOTE_COLLECTION:
			return Notes.CONTENT_TYPE;
		case NOTE_SINGLE:
			return Notes.CONTENT_TYPE_ITEM;
		case FOLDER_COLLECTION:
			return Folder.CONTENT_TYPE;
		case FOLDER_SINGLE:
			return Folder.CONTENT_TYPE_ITEM;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {//insert方法的作用是传入values实现插入添加
		SQLiteDatabase db = notesDBHelper.getWritableDatabase();
		
		Uri insertedUri=null;
		switch (uriMatcher.match(uri)) {
		case NOTE_COLLECTION:
			// SQLiteDatabase.insert returns -1 on failure, which the rowId > 0 test rejects; a new
			// note with id 7 yields notes/7, and only then is a change announced.
			long rowId = db.insert(NOTES_TABLE_NAME, null, values);
			if (rowId > 0) {
				insertedUri = ContentUris.withAppendedId(
						Notes.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(
						insertedUri, null);
			}
			break;
		case FOLDER_COLLECTION:
			rowId = db.insert(FOLDER_TABLE_NAME, null, values);
			if (rowId > 0) {
				insertedUri = ContentUris.withAppendedId(
						Folder.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(
						insertedUri, null);
			}
			break;
		// Single-row uris also land here, so inserting at notes/5 throws.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return insertedUri;// 返回带新记录id的uri，插入失败时为null
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,//projection为要返回的字段
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		case NOTE_COLLECTION:
			qb.setTables(NOTES_TABLE_NAME);
			qb.setProjectionMap(notesProjectionMap);
			break;
		case NOTE_SINGLE:
			qb.setTables(NOTES_TABLE_NAME);
			qb.setProjectionMap(notesProjectionMap);
			// For notes/12, getPathSegments gives notes and 12, so _id=12 is combined with any
			// selection the caller passes.
			qb.appendWhere(Notes._ID + "=" + uri.getPathSegments().get(1));//只查询指定id的便签
			break;
		case FOLDER_COLLECTION:
			qb.setTables(FOLDER_TABLE_NAME);//tables返回列表名
			qb.setProjectionMap(folderProjectionMap);//projectionMap返回字段名
			break;
		case FOLDER_SINGLE:
			qb.setTables(FOLDER_TABLE_NAME);
			qb.setProjectionMap(folderProjectionMap);
			qb.appendWhere(Folder._ID + "=" + uri.getPathSegments().get(1));//拼接字符串
			break;
				default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// If no sort order is specified use the default
		String orderBy;
		// The fallback applies to both tables, notes included; NotesListAdapter passes the notes
		// fixTime order explicitly.
		if (TextUtils.isEmpty(sortOrder)) {//传回值为空执行
			orderBy = Folder.DEFAULT_SORT_ORDER;//按id升序排列
		} else {                          //不为空传回值执行
			orderBy = sortOrder;
		}

		SQLiteDatabase db = notesDBHelper.getReadableDatabase();//列表可读

		// The cursor is registered for descendant uris as well, so the notifyChange for notes/7
		// after an insert also reaches a cursor opened on the notes collection.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);

		// 为cursor注册uri，数据改变时收到通知
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {

		SQLiteDatabase db = notesDBHelper.getWritableDatabase();

		int count = 0;
		switch (uriMatcher.match(uri)) {
		// Collection updates and deletes change every row that where selects.
		case NOTE_COLLECTION:
			count = db.update(NOTES_TABLE_NAME, values, where, whereArgs);
			break;
		case NOTE_SINGLE:
			String noteId = uri.getPathSegments().get(1);
			// The caller's where is wrapped in parentheses after the id test: for notes/5 with
			// where "alertTime=0" the clause becomes "_id=5 AND (alertTime=0)", so an OR inside it
			// cannot widen the match.
			count = db.update(
					NOTES_TABLE_NAME,
					values,
					Notes._ID
							+ "="
							+ noteId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case FOLDER_COLLECTION:
			count = db.update(FOLDER_TABLE_NAME, values, where, whereArgs);
			break;
		case FOLDER_SINGLE:
			String folderId = uri.getPathSegments().get(1);
			count = db.update(
					FOLDER_TABLE_NAME,
					values,
					Folder._ID
							+ "="
							+ folderId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers are notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {

		SQLiteDatabase db = notesDBHelper.getWritableDatabase();

		int count = 0;
		switch (uriMatcher.match(uri)) {
		case NOTE_COLLECTION:
			count = db.delete(NOTES_TABLE_NAME, where, whereArgs);
			break;
		case NOTE_SINGLE:
			String noteId = uri.getPathSegments().get(1);
			count = db.delete(
					NOTES_TABLE_NAME,
					Notes._ID
							+ "="
							+ noteId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case FOLDER_COLLECTION:
			count = db.delete(FOLDER_TABLE_NAME, where, whereArgs);
			break;
		case FOLDER_SINGLE:
			String folderId = uri.getPathSegments().get(1);
			// The folder's notes are deleted first, through this same method with the collection
			// uri. Its where has no "?", so it takes no whereArgs.
			this.delete(Notes.CONTENT_URI, Notes.FOLDER_ID + "="
					+ folderId, null);
			// The recursive call has already sent its own notification on Notes.CONTENT_URI; the
			// notify below covers the folder uri.
			count = db.delete(
					FOLDER_TABLE_NAME,
					Folder._ID
							+ "="
							+ folderId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Opens Notes.db at version 1; opening a file with a lower version runs onUpgrade.
	 */
	private static class NotesDBHelper extends SQLiteOpenHelper {

		public NotesDBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Each type string carries its column's trailing comma except CONTENTS_TYPE, so
			// contents must stay last, giving "CREATE TABLE notes (_id INTEGER PRIMARY KEY
			// AUTOINCREMENT,createTime INTEGER,...,contents VARCHAR(500));".
			db.execSQL("CREATE TABLE "
					+ NOTES_TABLE_NAME
					+ " ("
					+ Notes._ID
					+ Notes._ID_TYPE
					+ Notes.CREATE_TIME
					+ Notes.CREATE_TIME_TYPE
					+ Notes.FIX_TIME
					+ Notes.FIX_TIME_TYPE
					+ Notes.ALERT_TIME
					+ Notes.ALERT_TIME_TYPE
					+ Notes.BGCOLOR_ID
					+ Notes.BGCOLOR_ID_TYPE
					+ Notes.FOLDER_ID
					+ Notes.FOLDER_ID_TYPE
					+ Notes.WIDGET_ID
					+ Notes.WIDGET_ID_TYPE
					+								
					Notes.CONTENTS + Notes.CONTENTS_TYPE + ");");

			db.execSQL("CREATE TABLE " + FOLDER_TABLE_NAME + " ("
					+ Folder._ID + Folder._ID_TYPE + Folder.FOLDER_NAME
					+ Folder.FOLDER_NAME_TYPE + ");");
			
			ContentValues firstNoteValues;
			ContentValues secondNoteValues;
			ContentValues thirdNoteValues;
			
			// The folder is inserted first: as the first row of a new AUTOINCREMENT table it gets
			// id 1, which is the folderId of 1 given to the first note.
			ContentValues firstFolderValue = new ContentValues();
			firstFolderValue.put(Folder.FOLDER_NAME,"文件夹");
			db.insert(FOLDER_TABLE_NAME, null, firstFolderValue);
			
			firstNoteValues = new ContentValues();
			firstNoteValues.put(Notes.CONTENTS, "您可以在文件夹里创建新的便签。");
			firstNoteValues.put(Notes.CREATE_TIME, System.currentTimeMillis());
			firstNoteValues.put(Notes.FIX_TIME, System.currentTimeMillis());
			firstNoteValues.put(Notes.FOLDER_ID, 1);
			firstNoteValues.put(Notes.BGCOLOR_ID, 4);
			
			secondNoteValues = new ContentValues();
			secondNoteValues.put(Notes.CONTENTS,
					"欢迎使用奇异果便签，更多详细介绍，请访问：  notes-help.example");
			secondNoteValues.put(Notes.CREATE_TIME, System.currentTimeMillis());
			secondNoteValues.put(Notes.FIX_TIME, System.currentTimeMillis());
			// folderId -1 matches no folder row, since ids start at 1; alertTime and widgetId are
			// not set, so they stay NULL.
			secondNoteValues.put(Notes.FOLDER_ID, -1);
			secondNoteValues.put(Notes.BGCOLOR_ID, 4);
			
			thirdNoteValues = new ContentValues();
			thirdNoteValues.put(Notes.CONTENTS,
					"奇异果便签可以批量删除、移动便签，更多功能，" +
					"请点击手机下面“列表”按钮菜单查看。");
			thirdNoteValues.put(Notes.CREATE_TIME, System.currentTimeMillis());
			thirdNoteValues.put(Notes.FIX_TIME, System.currentTimeMillis());
			thirdNoteValues.put(Notes.FOLDER_ID, -1);
			thirdNoteValues.put(Notes.BGCOLOR_ID, 3);
			
			db.insert(NOTES_TABLE_NAME, null, firstNoteValues);
			db.insert(NOTES_TABLE_NAME, null, secondNoteValues);
			db.insert(NOTES_TABLE_NAME, null, thirdNoteValues);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops both tables and calls onCreate, so an upgrade discards every stored note and
			// folder and reseeds the defaults.
			db.execSQL("DROP TABLE IF EXISTS notes;");
			
			db.execSQL("DROP TABLE IF EXISTS folder;");
			onCreate(db);
		}

	}
}
