/*
 * Binds a cursor of either notes or folders to list rows and tracks which rows are ticked for
 * batch delete or move. bindView tells the two kinds apart by whether the cursor has a folderName
 * column. It then sets the background, text, time label and icons, and shows a checkbox when the
 * action string asks for batch work. getView lets the superclass build and bind each row, then
 * restores its checkbox from isCheck, a map from position to tick state. deleteSelect and
 * moveSelect walk that map, send provider calls for each ticked row, and then clear the tick.
 */
package qoo.qiyigoo.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import qoo.qiyigoo.contentprovider.NotesMetaData;
import qoo.qiyigoo.contentprovider.NotesMetaData.Folder;
import qoo.qiyigoo.contentprovider.NotesMetaData.Notes;
import qoo.qiyigoo.notes.R;
import qoo.qiyigoo.tools.ActionTool;

/**
 * 
 * description:便签列表的适配器，同时显示便签和文件夹。
 *                 值为"qoo.notes.action.DELETE"时列表可选择多个便签或文件夹进行删除
 *                 值为"qoo.notes.action.MOVE"时列表可选择多个便签进行移动
 *                 
 */
public class NotesListAdapter extends SimpleCursorAdapter {
	/**
	 * Compared with the ActionTool constants in bindView; any other value, null included, shows
	 * rows with their time and no checkbox.
	 */
	private String mAction;
	private Context context;
	
	//这是list的选中状态
	public final Map<Integer, Boolean> isCheck = new HashMap<Integer, Boolean>();
	private LayoutInflater mInflater;//LayoutInflater的作用就是将layout的xml布局文件实例化为View类对象
	
	public NotesListAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, String action) {
		super(context, layout, c, from, to);
		
		this.context=context;
		this.mAction = action;
	}
	/**
	 * 
	 * description: 把当前行的便签或文件夹数据绑定到列表项的view上。
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		//用findViewById这个方法来找到这个list的每个元素
		ImageView item_folder_icon = (ImageView) view.findViewById(R.id.noteslist_item_folder_icon);
		ImageView item_alert_icon = (ImageView) view.findViewById(R.id.noteslist_item_alert_icon);
		TextView item_name = (TextView) view.findViewById(R.id.noteslist_item_name);
		TextView item_folder_count = (TextView) view.findViewById(R.id.noteslist_item_folder_count);
		TextView item_time = (TextView) view.findViewById(R.id.noteslist_item_time);
		CheckBox item_check = (CheckBox) view.findViewById(R.id.noteslist_item_check);
		
		//默认是不可见的
		item_folder_icon.setVisibility(View.GONE);
		item_alert_icon.setVisibility(View.GONE);
		item_folder_count.setVisibility(View.GONE);
		item_check.setVisibility(View.GONE);
		item_time.setText("");
		item_time.setVisibility(View.VISIBLE);
		
		//没有folderName列的是便签，否则是文件夹
		if(cursor.getColumnIndex(Folder.FOLDER_NAME) == -1){
			// Colour ids 0 to 4 pick a background drawable; getItemBg returns null for any other
			// id, which leaves the row without a background.
			int bgColorId = cursor.getInt(cursor.getColumnIndex(Notes.BGCOLOR_ID));
			view.setBackgroundDrawable(this.getItemBg(bgColorId, view));
			item_name.setText(cursor.getString(cursor.getColumnIndex(Notes.CONTENTS)));//获取contents里面的内容
			
			//显示修改时间
			Date note_time = new Date(cursor.getLong(cursor.getColumnIndex(Notes.FIX_TIME)));
			item_time.setText(this.getItemTime(note_time));//通过函数获得这个时间
			
			//有提醒时显示提醒图标
			if(cursor.getLong(cursor.getColumnIndex(Notes.ALERT_TIME)) != 0)
				item_alert_icon.setVisibility(View.VISIBLE);
			
			if(ActionTool.ACTION_NOTES_DELETE.equals(mAction)){//批量删除时显示复选框
				item_check.setVisibility(View.VISIBLE);
				item_time.setVisibility(View.GONE);
			}else if(ActionTool.ACTION_NOTES_MOVE.equals(mAction)){//是否进行批量移动
				item_check.setVisibility(View.VISIBLE);
				item_time.setVisibility(View.GONE);
			}
		}else{
			// Folders always use background 0 and show a note count and the time of their newest
			// note, which comes from a query run each time the row is bound.
			view.setBackgroundDrawable(this.getItemBg(0, view));
			item_name.setText(cursor.getString(cursor.getColumnIndex(Folder.FOLDER_NAME)));
			
			String folderId = cursor.getString(cursor.getColumnIndex(Folder._ID));//文件夹的id
			// Sorted by fixTime descending, so the first row is the newest note; a folder with 3
			// notes shows "(3)", and an empty one keeps the empty time text.
			Cursor c = context.getContentResolver().query(NotesMetaData.Notes.CONTENT_URI, //查询文件夹里的便签
					null, Notes.FOLDER_ID + "=" + folderId, null,
					NotesMetaData.Notes.DEFAULT_SORT_ORDER);
			item_folder_count.setText("(" + c.getCount() + ")");
			
			if(c.moveToNext()){
				Date note_time = new Date(c.getLong(c.getColumnIndex(Notes.FIX_TIME)));
				item_time.setText(this.getItemTime(note_time));
			}
			
			c.close();
			
			item_folder_icon.setVisibility(View.VISIBLE);
			item_folder_count.setVisibility(View.VISIBLE);
			// Only delete mode gives folders a checkbox, so in move mode folders cannot be ticked,
			// which fits moveSelect skipping folder rows.
			if(ActionTool.ACTION_NOTES_DELETE.equals(mAction)){
				item_check.setVisibility(View.VISIBLE);
				item_time.setVisibility(View.GONE);
			}
		}
		
	}
	/**
	 * 
	 * description: 根据背景颜色id返回列表项的背景，未知id返回null
	 * 
	 */
	private Drawable getItemBg(int bgColorId, View view){
		Drawable drawable = null;
		
		switch(bgColorId){
		case 0:
			drawable = view.getResources().getDrawable(R.drawable.noteslist_item_bg_0);
			break;
		case 1:
			drawable = view.getResources().getDrawable(R.drawable.noteslist_item_bg_1);
			break;
		case 2:
			drawable = view.getResources().getDrawable(R.drawable.noteslist_item_bg_2);
			break;
		case 3:
			drawable = view.getResources().getDrawable(R.drawable.noteslist_item_bg_3);
			break;
		case 4:
			drawable = view.getResources().getDrawable(R.drawable.noteslist_item_bg_4);
			break;
		default:
			break;
		}
		
		return drawable;
	}
	
	/**
	 * Compares year, then month, then day of month with the current time. The same day gives hour
	 * and minute, one or two days earlier give the words for yesterday and the day before, other
	 * days in the same year give month-day, and another year gives the four-digit year.
	 */
	private String getItemTime(Date note_time){
		String itemTimeStr = null;
		
		Date now = new Date(System.currentTimeMillis());//获取系统时间
		int nowYear = now.getYear() + 1900;
		int nowMonth = now.getMonth();
		int nowDate = now.getDate();
		
		int noteYear = note_time.getYear() + 1900;
		int noteMonth = note_time.getMonth();
		int noteDate = note_time.getDate();
		
		// Months are compared before days, so a note from the last day of one month seen on the
		// first of the next gets month-day, not yesterday; a future note time gives a negative
		// difference and takes the default branches.
		switch(nowYear - noteYear){
		case 0://今年
			switch(nowMonth - noteMonth){
			case 0://此月
				switch(nowDate - noteDate){
				case 0://今天
					itemTimeStr = DateFormat.format("kk:mm", note_time).toString();
					break;
				case 1://昨天
					itemTimeStr = "昨天";
					break;
				case 2://前天
					itemTimeStr = "前天";
					break;
				default:
					itemTimeStr = DateFormat.format("MM-dd", note_time).toString();
					break;
				}
				break;
			default://此年
				itemTimeStr = DateFormat.format("MM-dd", note_time).toString();
				break;
			}
			break;
		default://往年
			itemTimeStr = DateFormat.format("yyyy", note_time).toString();
			break;
		}
		
		return itemTimeStr;
	}
	
	/**
	 * The superclass creates or reuses the row and calls bindView, which never sets the checkbox,
	 * so its state is applied here from isCheck.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View itemView = super.getView(position, view, parent);
		if (itemView == null) {
			System.out.println("mInflater用上了");
			itemView = mInflater.inflate(R.layout.activity_noteslist_item, null);
		}
		CheckBox item_check = (CheckBox) itemView.findViewById(R.id.noteslist_item_check);

		// A position seen for the first time is stored as unticked, so changeCheck and getCheck
		// find an entry for every row that has been shown.
		boolean check = false;
		if(isCheck.containsKey(position)){
			 check = isCheck.get(position);
		}else{
			isCheck.put(position, check);
		}
		item_check.setChecked(check);//设置复选框的选中状态
		return itemView;
	}
	
	/**
	 * Expects an entry for position; without one, isCheck.get returns null and unboxing it throws
	 * NullPointerException.
	 */
	public void changeCheck(int position){
		isCheck.put(position, !isCheck.get(position));
	}
	
	public boolean getCheck(int position){
		return isCheck.get(position);
	}
	
	public void deleteSelect(){//删除
		Set<Integer> key = isCheck.keySet();
		
		Iterator<Integer> it = key.iterator();
		while(it.hasNext()){
			int pos = it.next();
			if(isCheck.get(pos)){//被选中
				Cursor cursor = (Cursor) this.getItem(pos);//取该位置的数据
				if(cursor.getColumnIndex(Folder.FOLDER_NAME) == -1){
					Uri uri = Uri.withAppendedPath(Notes.CONTENT_URI, 
							cursor.getString(cursor.getColumnIndex(Notes._ID)));//此id是原始数据库序列
					context.getContentResolver().delete(uri, null, null);//删除选中的便签
					// Replacing the value of an existing key is not a structural change, so the
					// keySet iterator keeps working, and the cleared tick stops a second call from
					// deleting again.
					isCheck.put(pos, false);
				}else{
					String folderId = cursor.getString(cursor.getColumnIndex(Folder._ID));
					Uri folderUri = Uri.withAppendedPath(Folder.CONTENT_URI, 
							folderId);
					// Deleting by folder uri makes the provider remove the folder's notes as well;
					// the loop below then deletes, each by its own uri, any note a fresh query
					// still finds with this folder id.
					context.getContentResolver().delete(folderUri, null, null);//删除文件夹

					//再删除文件夹里的便签
					Cursor c = context.getContentResolver().query(Notes.CONTENT_URI, null, 
							Notes.FOLDER_ID+"=?", new String[]{folderId}, Notes.DEFAULT_SORT_ORDER);
					while(c.moveToNext()){
						Uri noteUri = Uri.withAppendedPath(Notes.CONTENT_URI, 
								c.getString(c.getColumnIndex(Notes._ID)));
						context.getContentResolver().delete(noteUri, null, null);
					}
					c.close();
					
					isCheck.put(pos, false);//数据库中删除，把当前项变成false
				}
			}
		}
	}
	
	/**
	 * Sets folderId to newFolderId on each ticked note through a single-note update and clears its
	 * tick; ticked folder rows are skipped.
	 */
	public void moveSelect(String newFolderId){
		Set<Integer> key = isCheck.keySet();
		
		Iterator<Integer> it = key.iterator();
		while(it.hasNext()){
			int pos = it.next();
			if(isCheck.get(pos)){//被选中
				Cursor cursor = (Cursor) this.getItem(pos);
				if(cursor.getColumnIndex(Folder.FOLDER_NAME) == -1){
					Uri uri = Uri.withAppendedPath(Notes.CONTENT_URI, 
							cursor.getString(cursor.getColumnIndex(Notes._ID)));
					ContentValues values = new ContentValues();
					values.put(Notes.FOLDER_ID, newFolderId);//移到新文件夹
					context.getContentResolver().update(uri, values, null, null);
					
					isCheck.put(pos, false);
				}
			}
		}
	}
}
