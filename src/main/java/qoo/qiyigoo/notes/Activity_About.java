/*
 * Shows the about screen from its layout, and tells the analytics agent each time the screen
 * pauses or resumes.
 */
package qoo.qiyigoo.notes;

import android.app.Activity;
import android.os.Bundle;

import com.mobclick.android.MobclickAgent;

/**
 * 关于界面，显示应用介绍和网址
 */
public class Activity_About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
