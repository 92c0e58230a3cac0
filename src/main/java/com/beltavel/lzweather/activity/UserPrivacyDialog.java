package com.beltavel.lzweather.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.beltavel.lzweather.R;

/**
 * First-run prompt: agree (tv_login), exit (tv_loginout) and the link to the privacy texts
 * (tv_user_privacy). The caller wires the three.
 */
public class UserPrivacyDialog extends Dialog {
	public UserPrivacyDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_user_privacy);
	}
}
