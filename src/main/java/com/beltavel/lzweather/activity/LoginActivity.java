/*
 * Signs the user in with an account and an MD5-hashed password, and closes once logged on. The
 * login call hands back no result here. Instead the screen registers for the "LOG_STATUS_CHANGED"
 * broadcast in onCreate, checks Global.person_info on each one, and unregisters in onDestroy. The
 * register button opens the first registration screen.
 */
package com.beltavel.lzweather.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beltavel.lzweather.R;
import com.beltavel.lzweather.frame.Global;
import com.beltavel.lzweather.frame.MD5Util;
import com.beltavel.lzweather.view.L2NavBar;

public class LoginActivity extends Activity {
	private L2NavBar lnb_top;
	private EditText et_account;
	private EditText et_password;
	private Button btn_login;
	private Button btn_register;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_login);
        getControls();
        init();
	}
	private void getControls() {
		
		et_account = (EditText) findViewById(R.id.et_account);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				do_login();				
			}});
		lnb_top = (L2NavBar) findViewById(R.id.lnb_top);
		lnb_top.getLeftButton().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lnb_top.getRightButton().setVisibility(View.INVISIBLE);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}
	/**
	 * Every status broadcast triggers a check, but only a logged-on state finishes the screen, so
	 * a failed login leaves the form open.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			on_login_status_changed();
		}};
	private void init() {
		this.registerReceiver(receiver, new IntentFilter("LOG_STATUS_CHANGED"));
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in init, which runs in onCreate, so the receiver is
		// registered by the time this runs.
		this.unregisterReceiver(receiver);
	}
	private void on_login_status_changed() {
		if(Global.person_info.isLogon())
			finish();
	}
	private void do_login() {
		String account = et_account.getText().toString();
		// Only the password is hashed; the account text is passed unchanged, even when it is
		// empty.
		String password = MD5Util.MD5(et_password.getText().toString());
		Global.person_info.login(this, account, password);
	}
	private void register() {
		Intent intent = new Intent(this, Register1Activity.class);
		startActivity(intent);
	}
}
