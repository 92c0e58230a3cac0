package com.beltavel.lzweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.TextView;

import com.beltavel.lzweather.activity.LoginActivity;
import com.beltavel.lzweather.activity.MainActivity;
import com.beltavel.lzweather.activity.UserInfoActivity;
import com.beltavel.lzweather.view.L2NavBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends TestSupport {

    @Test
    public void logInFromCityTabThenNavOpensUserInfo() {
        MainActivity main = start(MainActivity.class, new Intent());
        LoginActivity login = openLogIn(main);
        logIn(login, "13893100002", "gansu123");
        waitFor("log-in screen closed", login::isFinishing);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        click(((L2NavBar) main.findViewById(R.id.nb_top)).getLeftButton());
        UserInfoActivity info = next(main, UserInfoActivity.class);
        assertEquals("李娜", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void wrongPasswordIsRefused() {
        MainActivity main = start(MainActivity.class, new Intent());
        LoginActivity login = openLogIn(main);
        logIn(login, "13893100002", "gansu124");
        waitFor("refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录失败", shadowOf(box).getTitle().toString());
        assertEquals("用户名或密码错误", shadowOf(box).getMessage().toString());
        assertFalse(login.isFinishing());
        click(((L2NavBar) main.findViewById(R.id.nb_top)).getLeftButton());
        next(main, LoginActivity.class);
    }

    private static LoginActivity openLogIn(MainActivity main) {
        click(((L2NavBar) main.findViewById(R.id.nb_top)).getLeftButton());
        return next(main, LoginActivity.class);
    }

    private static void logIn(LoginActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.et_account)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        click(login.findViewById(R.id.btn_login));
    }
}
