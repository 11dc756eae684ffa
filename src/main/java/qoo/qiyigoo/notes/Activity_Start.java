/*
 * Gates entry to the notes list behind an optional numeric password. After the activity starts, a
 * delayed Runnable asks CipherTool whether a password is set. If none is set, it opens the notes
 * list at once; otherwise it shows the password dialog. The dialog's buttons check the entry,
 * re-post the same Runnable to ask again, or show a failure dialog once the retry count runs out.
 * The target URI comes from the launching intent, falls back to the notes content URI, and is
 * passed on to the list activity.
 */
package qoo.qiyigoo.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import qoo.qiyigoo.contentprovider.NotesMetaData;
import qoo.qiyigoo.tools.ActionTool;
import qoo.qiyigoo.tools.CipherTool;

public class Activity_Start extends Activity {
	
	//显示密码输入框
	private static final int DIALOG_CIPHER_INPUT = 0;
	//显示密码错误对话框
	private static final int DIALOG_CIPHER_FAIL = DIALOG_CIPHER_INPUT + 1;
	//延时请求验证密码的时间
	private final int DELAY = 1500;
	//连接到笔记列表数据库URI
	private Uri uri = null;
	//用于进行延时验证操作的Handler
	private Handler handler = null;
	//用于操作密码设置的CipherTool类实例
	private CipherTool cipher = null;
	
	//密码输入框
	EditText cipherEdit = null;
	//密码错误对话框
	TextView cipherFail = null;
	//剩余允许输入错误密码的次数
	int wrongTimes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		 MobclickAgent.setUpdateOnlyWifi(false);
		 MobclickAgent.update(this);
		 
		setContentView(R.layout.activity_start);

		//初始化
		uri = getIntent().getData();
		// A launch without data still opens the full notes list, so the URI later handed to
		// startNotesList is never null.
		if(uri == null) {
			uri = NotesMetaData.Notes.CONTENT_URI;
		}
		cipher = new CipherTool(this);
		handler = new Handler();	
		//初始化允许输入错误密码次数
		wrongTimes = 3;
	}
	
	@Override
	protected void onStart() {
		//延迟检查加密功能状态
		handler.postDelayed(testCipher, DELAY);
		// The check runs only after DELAY (1500 ms), so the start screen stays visible that long
		// before any dialog or list appears.
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Leaving or rotating within the delay drops the pending check; onStart posts it again.
		handler.removeCallbacks(testCipher);
		super.onStop();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_CIPHER_INPUT:
			// The field is kept on the activity because the click listener reads it later and
			// onPrepareDialog clears it; input is limited to digits and masked.
			cipherEdit = new EditText(this);
			cipherEdit.setSingleLine();
			cipherEdit.setGravity(Gravity.CENTER);
			cipherEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			cipherEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			
			//密码输入对话框中“确定”、“取消”按键监听器实例
			DialogInterface.OnClickListener cipherInputButtonListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						String inputCipher = cipherEdit.getText().toString();
						// On success the list opens and this activity finishes, so no further
						// dialog is shown.
						if(cipher.testCipher(inputCipher)) {
							startNotesList();
						} else {
							Toast.makeText(Activity_Start.this, R.string.toast_cipher_wrong, Toast.LENGTH_SHORT).show();
							// wrongTimes starts at 3 and counts down only after a wrong entry, so
							// the user gets four tries: the first three wrong entries leave 2, 1
							// and 0, and the fourth finds 0 and shows the failure dialog instead
							// of asking again.
							if(wrongTimes > 0) {
								wrongTimes--;
								//重新验证
								handler.post(testCipher);
							} else {
								showDialog(DIALOG_CIPHER_FAIL);
							}
						}
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						Activity_Start.this.finish();
						break;
					default:
						break;
					}
				}
				
			};
			//密码输入对话框中返回按键监听器实例
			DialogInterface.OnKeyListener cipherInputKeyListener = new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back closes the whole start screen, not only the dialog; returning false
					// still lets the dialog handle the key normally.
					if(keyCode == KeyEvent.KEYCODE_BACK) {
						Activity_Start.this.finish();
					}
					return false;
				}
			};
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_cipher_input)
				.setIcon(R.drawable.dialog_cipher_icon)
				.setView(cipherEdit)
				.setPositiveButton(R.string.dialog_button_positive, cipherInputButtonListener)
				.setNegativeButton(R.string.dialog_button_negative, cipherInputButtonListener)
				.show();
			dialog.setOnKeyListener(cipherInputKeyListener);
			break;
		case DIALOG_CIPHER_FAIL:
			cipherFail = new TextView(this);
			cipherFail.setPadding(10, 10, 10, 10);
			cipherFail.setTextSize(25);
			cipherFail.setText(R.string.dialog_cipher_fail);
			
			//密码错误对话框中按键监听器实例
			DialogInterface.OnClickListener cipherFailButtonListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Any button on the failure dialog ends the activity, and no further attempt
					// is offered.
					Activity_Start.this.finish();
				}
				
			};
			//密码错误对话框中返回按键监听器实例
			DialogInterface.OnKeyListener cipherFailKeyListener = new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK) {
						Activity_Start.this.finish();
					}
					return false;
				}
			};
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_cipher_input)
				.setView(cipherFail)
				.setIcon(R.drawable.dialog_cipher_icon)
				.setPositiveButton(R.string.dialog_button_positive, cipherFailButtonListener)
				.show();
			dialog.setOnKeyListener(cipherFailKeyListener);
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_CIPHER_INPUT:
			// showDialog reuses the dialog it created once for this id, so without clearing it the
			// previous wrong entry would still be in the field.
			cipherEdit.setText("");
			break;
		default:
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	//验证加密功能是否已经被用户设置；如果没有则进入笔记列表阶段
	Runnable testCipher = new Runnable() {
		
		@Override
		public void run() {
			// When no password is set, the list opens without any prompt.
			if(cipher.hasCipher()) {
				showDialog(DIALOG_CIPHER_INPUT);
			} else {
				startNotesList();
			}
		}
	};

	//进入笔记列表
	public void startNotesList() {
		Intent intent = new Intent(ActionTool.ACTION_NOTES_VIEW, uri);
		startActivity(intent);
		// Finishing after startActivity removes the start screen from the back stack, so Back from
		// the list does not return to the password prompt.
		this.finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the MobclickAgent.onResume call in onResume, so every resume report has a
		// matching pause report.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
