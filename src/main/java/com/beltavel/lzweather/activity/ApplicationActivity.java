/*
 * Splash screen that sends the user on to MainActivity. On the first launch it shows the privacy
 * dialog; on later launches it waits two seconds and then opens the main screen. The
 * "First"/"isFirst" preference is set to false only when the user taps agree. Declining closes the
 * screen without saving anything, so the dialog comes back on the next launch. Tapping the privacy
 * text opens UserPrivacyActivivy on top and leaves the dialog in place.
 */
package com.beltavel.lzweather.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.beltavel.lzweather.R;
import com.beltavel.lzweather.frame.PreferenceUtils;

public class ApplicationActivity extends Activity {
    /**
     * 首次进入提示用户隐私协议弹窗，登录进入，退出按钮及点击用户隐私链接
     */
    private TextView tv_user_privacy, tv_login, tv_login_out;
    private UserPrivacyDialog userPrivacyDialog;
    /**
     * 程序初始背景
     */
    private RelativeLayout applicationBg;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        StatusBarUtil.setTranslucent(this, 112);
        applicationBg = (RelativeLayout) findViewById(R.id.application_bg);
        DoAction();
    }

    private void DoAction() {
        // The default of true applies when nothing has been stored yet, so a fresh install takes
        // the welcome path.
        boolean isFirst = PreferenceUtils.readBoolean(this,"First", "isFirst", true);
        if (isFirst) {
            Welcome();
        } else {
            ComeingApp();
        }
    }

    private void Welcome() {
        userPrivacyDialog = new UserPrivacyDialog(this);
        userPrivacyDialog.show();
        // Tapping outside the dialog does not close it, so the user has to choose agree or exit.
        userPrivacyDialog.setCanceledOnTouchOutside(false);

        tv_login = (TextView) userPrivacyDialog.findViewById(R.id.tv_login);
        tv_login_out = (TextView) userPrivacyDialog.findViewById(R.id.tv_loginout);
        tv_user_privacy = (TextView) userPrivacyDialog.findViewById(R.id.tv_user_privacy);
        //同意按钮点击事件
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is saved before navigating away, so the next launch skips the dialog
                // and goes through ComeingApp.
                PreferenceUtils.write(ApplicationActivity.this,"First", "isFirst", false);
                startActivity(new Intent(ApplicationActivity.this, MainActivity.class));
                userPrivacyDialog.dismiss();
                // Finishing the splash removes it from the back stack, so pressing Back in
                // MainActivity does not return here.
                finish();
            }
        });
        //退出按钮点击事件，关闭dialog，退出程序
        tv_login_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userPrivacyDialog.dismiss();
                // No preference is written here, so isFirst stays true and the dialog appears
                // again on the next launch.
                finish();
            }
        });
        //隐私协议文字点击事件
        tv_user_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ApplicationActivity.this, UserPrivacyActivivy.class));
            }
        });
    }

    private void ComeingApp() {
        // The Runnable fires on the main thread after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the activity is already finishing when the delay ends, MainActivity is not
                // started.
                if (isFinishing()) return;
                startActivity(new Intent(ApplicationActivity.this,MainActivity.class));
                finish();
            }
        },2000);
    }
}
