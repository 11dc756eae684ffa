package qoo.qiyigoo.contentprovider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 
 * description: 便签和文件夹表的uri、MIME类型和字段定义
 */
public class NotesMetaData {

	public static final String AUTHORITY ="qoo.qiyigoo.contentprovider.NotesContentProvider";
    
	/* 
	 * 实现BaseColumns以获得_ID字段
	 */                                          
	public static final class Notes implements BaseColumns {
		
		/**
		 * The content:// style URL for table 
		 */
		public static final Uri CONTENT_URI=Uri.parse("content://"+AUTHORITY+"/notes");
		
		/**
		 * The MIME type of {@link #CONTENT_URI} providing a directory of notes. 
		 */
		public static final String CONTENT_TYPE= "vnd.android.cursor.dir/notes";//cursor的返回值是dir
	    
		/**
		 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single note.
		 */
		public static final String CONTENT_TYPE_ITEM= "vnd.android.cursor.item/notes";//cursor的返回值是item
		
		/**
		 * The default sort order for this table
		 */	
	    public static final String DEFAULT_SORT_ORDER="fixTime desc";

	    /**
	     * The leading space and the trailing comma are part of the SQL that CREATE TABLE builds by
	     * plain concatenation.
	     */
	    public static final String _ID_TYPE = " INTEGER PRIMARY KEY AUTOINCREMENT,";
	    /**
	     * note text
	     *Type: text 
	     */
	    public static final String CONTENTS="contents";
	    /**
	     * No trailing comma, because contents is the last column in the notes table.
	     */
	    public static final String CONTENTS_TYPE=" VARCHAR(500)";
	    /**
	     * 便签所在文件夹的id
	     *Type: INTEGER 
	     */
		public static final String FOLDER_ID = "folderId";
		/**
		 * Holds the folder's _id, or -1 for notes outside any folder.
		 */
		public static final String FOLDER_ID_TYPE = " INTEGER,";
		/**
		 * Type: INTEGER 
		 * 
		 */
		public static final String ALERT_TIME = "alertTime";
		/**
		 * 0 or null means no alert. The adapter shows the alert icon only when this value is
		 * non-zero.
		 */
		public static final String ALERT_TIME_TYPE = " INTEGER,";
		/**
		 * Type: INTEGER (long, from System.curentTimeMillis())
		 */
		public static final String CREATE_TIME = "createTime";
	    public static final String CREATE_TIME_TYPE = " INTEGER,";
		/**
		 * to label the background color of note 
		 * Type: INTEGER 
		 * 
		 */
		public static final String BGCOLOR_ID = "bgColorId";
		/**
		 * The list adapter draws backgrounds only for 0 to 4; any other value gets none.
		 */
		public static final String BGCOLOR_ID_TYPE = " INTEGER,";
		
		/**
		 * last modification time of the note
		 * Type: INTEGER (long, from System.curentTimeMillis())
		 */
		public static final String FIX_TIME = "fixTime";
		public static final String FIX_TIME_TYPE = " INTEGER,";
		/**
		 * to store bond widget 
		 * Type: INTEGER 
		 * 
		 */
		public static final String WIDGET_ID = "widgetId";
		public static final String WIDGET_ID_TYPE = " INTEGER,";
		
	} 
	
	public static final class Folder implements BaseColumns{
		
		public static final Uri CONTENT_URI=Uri.parse("content://"+AUTHORITY+"/folder");
		
		public static final String CONTENT_TYPE= "vnd.android.cursor.dir/folder";
	    
		public static final String CONTENT_TYPE_ITEM= "vnd.android.cursor.item/folder";
		
		/**
		 * The provider also uses this as the fallback sort for notes queries that pass no order.
		 */
		public static final String DEFAULT_SORT_ORDER="_id asc";

		public static final String _ID_TYPE = " INTEGER PRIMARY KEY AUTOINCREMENT,";

		/**
		 * folder name
		 *Type: text
		 */
		public static final String FOLDER_NAME = "folderName";
		/**
		 * No trailing comma, because folderName is the last column in the folder table.
		 */
		public static final String FOLDER_NAME_TYPE = " VARCHAR(500)";
	
	}
    
}
