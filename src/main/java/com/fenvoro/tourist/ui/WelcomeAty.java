/*
 * Start screen that registers itself with the application object. It then sends the user to
 * LoginActivity, passing ISUSER true for the user button and false for the tourist button; any
 * other view does nothing.
 */
package com.fenvoro.tourist.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;

/**
 * ClassName: WelcomeAty
 * <br/>
 * Function: 欢迎界面
 * 
 */
public class WelcomeAty extends BaseActivity {

	private MyApp application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_welcome);

		application = (MyApp) getApplication();
		// Registers this screen in the application's activity list.
		application.addActivity(this);
	}

	public void login(View v) {
		Intent intent = new Intent();
		if (v.getId() == R.id.btn_wel_user) {
			intent.setClass(this, LoginActivity.class);
			intent.putExtra("ISUSER", true);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} else if (v.getId() == R.id.btn_wel_tourist) {
			intent.setClass(this, LoginActivity.class);
			intent.putExtra("ISUSER", false);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

}
