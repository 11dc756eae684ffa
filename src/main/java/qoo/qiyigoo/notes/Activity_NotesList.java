/*
 * Shows the notes stored by a content provider, together with the folders when at the root. The
 * intent action picks one of three modes: DELETE and MOVE turn item clicks into checkbox toggles
 * and show confirm and cancel buttons, and any other action opens notes or folders on click. The
 * folderId extra, with "-1" meaning root, decides what is queried and which menu items appear.
 * Menu actions relaunch this activity with a MOVE or DELETE action and the same folderId. The
 * shared NotesListAdapter holds the checked rows, and CipherTool backs the password dialogs.
 */
package qoo.qiyigoo.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.util.Calendar;
import java.util.Random;

import qoo.qiyigoo.adapter.NotesListAdapter;
import qoo.qiyigoo.contentprovider.NotesMetaData;
import qoo.qiyigoo.tools.ActionTool;
import qoo.qiyigoo.tools.CipherTool;

/**
 * 便签列表界面<br>
 * <pre>
 * 便签列表界面的初始化
 * </pre>
 */
public class Activity_NotesList extends Activity {

	// 菜单常量
	private static final int MENU_ADD = (Menu.FIRST + 0);
	/**
	 * Each menu id is a distinct offset from Menu.FIRST, so onOptionsItemSelected can switch on
	 * them. MENU_MOVE is added only at the root and MENU_MOVEOUT only inside a folder, and both
	 * lead to moveNotes.
	 */
	private static final int MENU_NEW = (Menu.FIRST + 1);
	private static final int MENU_RENAME = (Menu.FIRST + 2);
	private static final int MENU_MOVE = (Menu.FIRST + 3);
	private static final int MENU_MOVEOUT = (Menu.FIRST + 4);
	private static final int MENU_DELETE = (Menu.FIRST + 5);
	private static final int MENU_CIPHER = (Menu.FIRST + 6);
	private static final int MENU_ABOUT = (Menu.FIRST + 7);
	// 对话框常量
	private static final int DIALOG_NEW_FOLDER = 0;
	/**
	 * These ids go to showDialog, and onCreateDialog builds each dialog, so the values must stay
	 * distinct.
	 */
	private static final int DIALOG_RENAME_FOLDER = 1;
	private static final int DIALOG_CIPHER_SELECT = 2;
	private static final int DIALOG_CIPHER_SET = 3;

	/**
	 * Written by the password dialog's buttons and back key and read by its dismiss listener.
	 * While it is false, dismissing the dialog shows it again.
	 */
	private boolean closeCipherDialog;

	// 活动所处理的任务
	private Uri mUri = null;
	/**
	 * Compared against the DELETE, MOVE and VIEW action strings to pick the UI mode and decide
	 * whether a menu exists.
	 */
	private String mAction = null;
	// 便签所在的文件夹ID
	private String folderId = null;

	/**
	 * Used to check for, create and delete the password.
	 */
	private CipherTool cipher = null;

	/**
	 * Shared by the click listeners, which call deleteSelect, moveSelect and the check toggles on
	 * it, so it holds the selection state for the confirm buttons.
	 */
	NotesListAdapter itemListAdapter = null;

	/**
	 * Assigned only when a folder other than the root is shown. renameFolder writes to it, and the
	 * rename item is offered only in that case.
	 */
	private TextView activity_folder_name = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noteslist);

		// 从Intent载入ID值
		mUri = getIntent().getData();
		mAction = getIntent().getAction();
		// folderId travels as a String extra. When it is absent the list falls back to the root,
		// "-1".
		folderId = getIntent().getStringExtra("folderId");
		// folderId设置，默认为根目录
		if (folderId == null) {
			folderId = "-1";
		}
		// 密码管理对象
		cipher = new CipherTool(this);

		// 如果用户直接添加便签直接跳到便签的新建界面
		if (getContentResolver().getType(mUri).equals(
				NotesMetaData.Notes.CONTENT_TYPE_ITEM)) {
			// When the provider reports the single-note type for the intent data, the editor opens
			// at once; the list below is still built behind it.
			editNote(mUri);
		}

		ListView notesList = (ListView) findViewById(R.id.notesList);
		// 根目录时同时显示文件夹和便签
		if (folderId.equals("-1")) {
			// Folders come in id order, and root notes come newest fixTime first.
			Cursor folderListCursor = getContentResolver().query(
					NotesMetaData.Folder.CONTENT_URI, null, null, null,
					NotesMetaData.Folder.DEFAULT_SORT_ORDER);
			Cursor notesListCursor = getContentResolver().query(
					NotesMetaData.Notes.CONTENT_URI, null,
					NotesMetaData.Notes.FOLDER_ID + "=?", new String[] { folderId },
					NotesMetaData.Notes.DEFAULT_SORT_ORDER);
			// The folder rows come first in the merged cursor, so folders list above notes.
			// ListClickListener tells the two kinds apart by whether the row has a folderName
			// column.
			MergeCursor mc = new MergeCursor(new Cursor[] { folderListCursor,
					notesListCursor });
			// 将光标内存数据绑定到ListView中
			itemListAdapter = new NotesListAdapter(this,
					R.layout.activity_noteslist_item, mc,
					new String[] { NotesMetaData.Folder.FOLDER_NAME },
					new int[] { R.id.noteslist_item_name }, mAction);
			
		} else {
			// 显示该便签所在文件夹名
			activity_folder_name = (TextView) findViewById(R.id.activity_folder_name);
			Cursor folderCursor = getContentResolver().query(
					Uri.withAppendedPath(NotesMetaData.Folder.CONTENT_URI,
							folderId), null, null, null, null);
			// A new cursor starts before the first row, so moveToNext reads the first match. If no
			// folder has this id, the header text stays as it is.
			if (folderCursor.moveToNext()) {
				activity_folder_name
						.setText(folderCursor.getString(folderCursor
								.getColumnIndex(NotesMetaData.Folder.FOLDER_NAME)));
			}
			folderCursor.close();
			// 将光标内存数据绑定到ListView中
			Cursor notesListCursor = getContentResolver().query(
					NotesMetaData.Notes.CONTENT_URI, null,
					NotesMetaData.Notes.FOLDER_ID + "=?", new String[] { folderId },
					NotesMetaData.Notes.DEFAULT_SORT_ORDER);
			// Even with one cursor, a MergeCursor is used so that ListClickListener's cast to
			// MergeCursor holds in both branches.
			MergeCursor mc = new MergeCursor(new Cursor[] { notesListCursor });
			itemListAdapter = new NotesListAdapter(this,
					R.layout.activity_noteslist_item, mc,
					new String[] { NotesMetaData.Notes.CONTENTS },
					new int[] { R.id.noteslist_item_name }, mAction);
		}

		// 放在else外面，同一部署
		// 将光标内存数据绑定到ListView中
		notesList.setAdapter(itemListAdapter);
		
		// The constant comes first, so a null action falls through to the normal mode.
		if (ActionTool.ACTION_NOTES_DELETE.equals(mAction)) {
			// 显示删除状态下的UI
			findViewById(R.id.activity_folder_state_delete).setVisibility(View.VISIBLE);
			Button button_delete_confirm = (Button) findViewById(R.id.activity_button_delete_confirm);
			Button button_delete_cancel = (Button) findViewById(R.id.activity_button_delete_cancel);

			button_delete_confirm.setOnClickListener(new DeleteNoteListener());
			button_delete_cancel.setOnClickListener(new CancelNoteListener());
			// In selection mode a click toggles a row's check instead of opening the row.
			notesList.setOnItemClickListener(new SelectListClickListener());
			
		} else if (ActionTool.ACTION_NOTES_MOVE.equals(mAction)) {
			// 显示移动状态下的UI
			findViewById(R.id.activity_folder_state_move).setVisibility(View.VISIBLE);
			Button button_move_confirm = (Button) findViewById(R.id.activity_button_move_confirm);
			Button button_move_cancel = (Button) findViewById(R.id.activity_button_move_cancel);

			// 当前不在根目录时，添加便签移到根目录的选项
			if (folderId.equals("-1")) {
				// At the root, confirming asks the user for a target folder. Inside a folder,
				// confirming moves the checked notes back to the root "-1".
				button_move_confirm	.setOnClickListener(new MoveNoteListener());
			}else {
				button_move_confirm.setOnClickListener(new MoveOutNoteListener());
			}
			button_move_cancel.setOnClickListener(new CancelNoteListener());
			notesList.setOnItemClickListener(new SelectListClickListener());
			
		} else {
			// 显示正常状态下的UI
			Button activity_button_addNote = (Button) findViewById(R.id.activity_button_addNote);

			activity_button_addNote.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					addNote();
				}

			});
			// In normal mode a click opens a note in the editor or opens a folder as a new list.
			notesList.setOnItemClickListener(new ListClickListener());
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// An unknown id leaves dialog null, and null is returned.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_NEW_FOLDER: {
			// onCreateDialog runs once per id, so this EditText is kept between showings. Clearing
			// it after either button leaves it empty the next time.
			final EditText inputFolderName = new EditText(this);
			inputFolderName.setSingleLine();
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_folderName_input)
					.setIcon(R.drawable.dialog_new_icon)
					.setView(inputFolderName)
					.setPositiveButton(R.string.dialog_button_positive,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String folderName = inputFolderName
											.getText().toString();
									// An empty name creates nothing, but the dialog still closes.
									if (folderName.length() != 0) {
										createFolder(folderName);
									}
									inputFolderName.setText("");
								}
							}).setNegativeButton(R.string.dialog_button_negative,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									inputFolderName.setText("");
								}
							}).show();
		}
			break;

		case DIALOG_RENAME_FOLDER: {
			final EditText newFolderName = new EditText(this);
			newFolderName.setSingleLine();
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_folderName_input)
					.setIcon(R.drawable.dialog_new_icon)
					.setView(newFolderName)
					.setPositiveButton(R.string.dialog_button_positive,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String folderName = newFolderName.getText()
											.toString();
									if (folderName.length() != 0) {
										// Renames the folder this list currently shows, identified
										// by the activity's folderId.
										renameFolder(folderId, folderName);
									}
									newFolderName.setText("");
								}
							}).setNegativeButton(R.string.dialog_button_negative,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									newFolderName.setText("");
								}
							}).show();
		}
		break;

		case DIALOG_CIPHER_SELECT: {
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_cipher_select)
					.setIcon(R.drawable.dialog_cipher_icon)
					.setPositiveButton(R.string.dialog_button_alterCipher,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Changing the password reuses the create dialog, which
									// overwrites the stored one via createCipher.
									showDialog(DIALOG_CIPHER_SET);
								}
							})
					.setNegativeButton(R.string.dialog_button_clearCipher,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The toast appears only when deleteCipher returns true.
									if (cipher.deleteCipher()) {
										Toast.makeText(Activity_NotesList.this, "密码已清除", Toast.LENGTH_SHORT).show();
									}
								}
							}).show();
		}
		break;

		case DIALOG_CIPHER_SET: {
			LayoutInflater inflater = getLayoutInflater();
			// The layout supplies two fields, the password and its confirmation.
			View layout = inflater.inflate(R.layout.dialog_cipher_create,
					(LinearLayout) findViewById(R.id.dialog_cipher_create));
			final EditText password = (EditText) layout
					.findViewById(R.id.password);
			final EditText confirm = (EditText) layout
					.findViewById(R.id.confirm);
			// 设置输入EditText的样式
			password.setSingleLine();
			// Both fields take digits only and mask what is typed.
			password.setInputType(InputType.TYPE_CLASS_NUMBER);
			password.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			confirm.setSingleLine();
			confirm.setInputType(InputType.TYPE_CLASS_NUMBER);
			confirm.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_createCipher_input)
					.setIcon(R.drawable.dialog_cipher_icon)
					.setView(layout)
					.setPositiveButton(R.string.dialog_button_positive,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String password1 = password.getText()
											.toString();
									String password2 = confirm.getText()
											.toString();
									// For example, "1234" and "1234" reach createCipher, and a
									// true result sets the flag so the dialog stays closed. For
									// "1234" and "123", a toast appears, the flag goes false and
									// the dismiss listener reopens the dialog with empty fields.
									if (password1.equals(password2)) {
										if (cipher.createCipher(password1)) {
											Toast.makeText(Activity_NotesList.this, "密码设置成功",
													Toast.LENGTH_SHORT).show();
											closeCipherDialog = true;
										}else {
											closeCipherDialog = false;
										}
										password.setText("");
										confirm.setText("");
									} else {
										Toast.makeText(Activity_NotesList.this, "密码不一致", Toast.LENGTH_SHORT)
												.show();
										closeCipherDialog = false;
										password.setText("");
										confirm.setText("");
									}
								}
							})
					.setNegativeButton(R.string.dialog_button_negative,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancelling sets the flag so the dismiss listener does not
									// reopen the dialog.
									closeCipherDialog = true;
									password.setText("");
									confirm.setText("");
								}
							}).show();
			// Returning false lets the back key still dismiss the dialog. Setting the flag first
			// keeps the dismiss listener from showing it again.
			dialog.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						closeCipherDialog = true;
						password.setText("");
						confirm.setText("");
					}
					return false;
				}
			});
			// 密码未设置成功时重新显示对话框
			dialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Reopens through showDialog, which reuses the dialog already built for this
					// id.
					if (!closeCipherDialog) {
						showDialog(DIALOG_CIPHER_SET);
					}
				}
			});
		}
		break;
		}
		return dialog;
	}

	/**
	 * <pre>
	 * 创建菜单
	 * </pre>
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;

		// The menu exists only for the VIEW action. In the move and delete modes result stays
		// false, and no menu is shown.
		if (ActionTool.ACTION_NOTES_VIEW.equals(mAction)) {
			menu.add(0, MENU_ADD, 0, "新建便签").setIcon(R.drawable.menu_add_icon);
			// 根目录
			if (folderId.equals("-1")) {
				menu.add(0, MENU_NEW, 0, "新建文件夹").setIcon(R.drawable.menu_new_icon);
				menu.add(0, MENU_MOVE, 0, "移至文件夹").setIcon(R.drawable.menu_move_icon);
				menu.add(0, MENU_DELETE, 0, "删除便签").setIcon(R.drawable.menu_delete_icon);
				menu.add(0, MENU_CIPHER, 0, "设置密码").setIcon(R.drawable.menu_cipher_icon);
				menu.add(0, MENU_ABOUT, 0, "关于我们").setIcon(R.drawable.menu_about_icon);
			} else {
				menu.add(0, MENU_RENAME, 0, "文件夹重命名").setIcon(R.drawable.menu_new_icon);
				menu.add(0, MENU_MOVEOUT, 0, "移出文件夹").setIcon(R.drawable.menu_move_icon);
				menu.add(0, MENU_DELETE, 0, "删除便签").setIcon(R.drawable.menu_delete_icon);
			}
			result = true;
		}
		return result;
	}

	/**
	 * <pre>
	 * 菜单选择响应
	 * </pre>
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ADD:
			addNote();
			break;
		case MENU_NEW:
			newFolder();
			break;
		case MENU_RENAME:
			renameFolder();
			break;
		case MENU_MOVE:
			moveNotes();
			break;
		case MENU_MOVEOUT:
			moveNotes();
			break;
		case MENU_DELETE:
			deleteNotes();
			break;
		case MENU_CIPHER:
			setCipher();
			break;
		case MENU_ABOUT:
			about();
			break;
		}

		// The superclass result is returned whether or not a case matched.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 文件夹添加
	 * 
	 * @param folderName
	 */
	private void createFolder(String folderName) {
		ContentValues values = new ContentValues();
		values.put(NotesMetaData.Folder.FOLDER_NAME, folderName);
		// Inserts only the name and leaves any other columns to the provider.
		getContentResolver().insert(NotesMetaData.Folder.CONTENT_URI, values);
	}

	/**
	 * 文件夹重命名
	 * 
	 * @param folderID
	 * @param folderName
	 */
	private void renameFolder(String folderID, String folderName) {
		Uri uri = Uri.withAppendedPath(NotesMetaData.Folder.CONTENT_URI,
				folderID);
		ContentValues values = new ContentValues();
		values.put(NotesMetaData.Folder.FOLDER_NAME, folderName);
		// Updates by appending the folder id to the folder URI, with no selection.
		getContentResolver().update(uri, values, null, null);
		// 文件夹名显示
		activity_folder_name.setText(folderName);
	}

	/**
	 * <pre>
	 * 编辑便签
	 * </pre>
	 * 
	 * @param noteUri
	 */
	private void editNote(Uri noteUri) {
		// The editor is reached through this action string and the note URI, not through a class
		// name.
		Intent intent = new Intent(ActionTool.ACTION_NOTE_EDIT, noteUri);
		startActivity(intent);
	}

	/**
	 * <pre>
	 * 添加便签
	 * </pre>
	 */
	private void addNote() {
		// createTime and fixTime get the same instant. bgColorId is 1 to 4, since nextInt(4)
		// returns 0 to 3.
		Calendar calendar = Calendar.getInstance();
		Random random = new Random();
		ContentValues values = new ContentValues();
		values.put(NotesMetaData.Notes.CREATE_TIME, calendar.getTimeInMillis());
		values.put(NotesMetaData.Notes.FIX_TIME,
				calendar.getTimeInMillis());
		values.put(NotesMetaData.Notes.FOLDER_ID, folderId);
		values.put(NotesMetaData.Notes.BGCOLOR_ID,
				random.nextInt(4) + 1);
		// The row is inserted first so the editor receives the new note's URI. Setting folderId
		// places the note in the folder being viewed.
		Uri uri = getContentResolver().insert(NotesMetaData.Notes.CONTENT_URI,
				values);

		// 启动便签内容编辑
		editNote(uri);
	}

	/**
	 * <pre>
	 * 新建文件夹
	 * </pre>
	 */
	private void newFolder() {
		showDialog(DIALOG_NEW_FOLDER);
	}

	/**
	 * <pre>
	 * 文件夹重命名
	 * </pre>
	 */
	private void renameFolder() {
		showDialog(DIALOG_RENAME_FOLDER);
	}

	/**
	 * <pre>
	 * 移动便签至文件夹
	 * </pre>
	 */
	private void moveNotes() {
		// Reopens this activity in MOVE mode for the current folder, where the user checks notes
		// and then confirms.
		Intent intent = new Intent(ActionTool.ACTION_NOTES_MOVE,
				NotesMetaData.Notes.CONTENT_URI);
		intent.putExtra("folderId", folderId);
		startActivity(intent);
	}

	/**
	 * <pre>
	 * 删除便签
	 * </pre>
	 */
	private void deleteNotes() {
		// Reopens this activity in DELETE mode for the current folder.
		Intent intent = new Intent(ActionTool.ACTION_NOTES_DELETE,
				NotesMetaData.Notes.CONTENT_URI);
		intent.putExtra("folderId", folderId);
		startActivity(intent);
	}

	/**
	 * 密码设置
	 */
	private void setCipher() {
		// With a stored password the user chooses between changing it and clearing it. Without
		// one, the create dialog opens directly.
		if (cipher.hasCipher()) {
			showDialog(DIALOG_CIPHER_SELECT);
		}else{
			showDialog(DIALOG_CIPHER_SET);
		}
	}

	/**
	 * 关于界面
	 */
	private void about() {
		startActivity(new Intent(this, Activity_About.class));
	}

	/**
	 * Deletes the checked rows through the adapter, then finishes and returns to the list that
	 * started this mode.
	 */
	class DeleteNoteListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			itemListAdapter.deleteSelect();
			finish();
		}
	}
	
	class CancelNoteListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
	class MoveNoteListener implements OnClickListener {

		private CursorAdapter folderNameList;
		
		@Override
		public void onClick(View v) {
			// 显示文件夹列表让用户选择文件夹
			Cursor cursor = getContentResolver().query(NotesMetaData.Folder.CONTENT_URI, null, null, null, null);
			folderNameList = new SimpleCursorAdapter(Activity_NotesList.this, R.layout.dialog_folder_item, cursor, new String[] { NotesMetaData.Folder.FOLDER_NAME }, new int[] { R.id.folder_name });
			new AlertDialog.Builder(Activity_NotesList.this)
					.setTitle("请选择文件夹：")
					.setAdapter(folderNameList, new MoveFolderListener())
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// A cancelled choice closes the folder cursor, as a selection does.
							folderNameList.getCursor().close();
						}
					})
					.show();
		}
		
		/**
		 * 选择文件夹后，便签移动至该选中的文件夹中
		 */
		class MoveFolderListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// getItem returns the folder cursor moved to the tapped row, and that row's _id
				// becomes the target folder.
				Cursor cursor = (Cursor) folderNameList.getItem(which);
				itemListAdapter.moveSelect(cursor.getString(cursor
						.getColumnIndex(NotesMetaData.Folder._ID)));
				cursor.close();
				
				finish();
			}
		}
	}
	
	class MoveOutNoteListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			// "-1" is the root id, so the checked notes leave their folder.
			itemListAdapter.moveSelect("-1");
			
			finish();
		}
		
	}
	
	class ListClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// getItemAtPosition returns the adapter's merged cursor moved to this row, so its
			// columns are read directly.
			MergeCursor mc = (MergeCursor) parent.getItemAtPosition(position);
			// 没有文件夹名列的是便签，否则是文件夹
			if (mc.getColumnIndex(NotesMetaData.Folder.FOLDER_NAME) == -1) {
				Uri noteUri = Uri.withAppendedPath(
						NotesMetaData.Notes.CONTENT_URI, mc.getString(mc
								.getColumnIndex(NotesMetaData.Notes._ID)));
				editNote(noteUri);
			} else {
				String selectFolderId = mc
						.getString(mc
								.getColumnIndex(NotesMetaData.Folder._ID));
				// Opens a new VIEW list for the chosen folder, so that screen shows the folder's
				// notes and the inside-folder menu.
				Intent intent = new Intent(ActionTool.ACTION_NOTES_VIEW,
						NotesMetaData.Notes.CONTENT_URI);
				intent.putExtra("folderId", selectFolderId);
				startActivity(intent);
			}
		}
	}
	
	class SelectListClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CheckBox cb = (CheckBox)view.findViewById(R.id.noteslist_item_check);
			NotesListAdapter nla = (NotesListAdapter)parent.getAdapter();
			// The adapter keeps the check state, and the checkbox is then set to match it.
			nla.changeCheck(position);
			cb.setChecked(nla.getCheck(position));
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call so the analytics agent sees where each visit starts and
		// ends.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// The list's folder and note cursors live as long as this screen.
		itemListAdapter.getCursor().close();
		super.onDestroy();
	}
}
