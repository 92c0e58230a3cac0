package com.beltavel.lzweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.beltavel.lzweather.activity.LoginActivity;
import com.beltavel.lzweather.activity.MainActivity;
import com.beltavel.lzweather.activity.UserInfoActivity;
import com.beltavel.lzweather.activity.UserPrivacyActivivy;
import com.beltavel.lzweather.view.L2NavBar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UserInfoTest extends TestSupport {

    @Test
    public void showsMemberLinksPrivacyAndLogsOut() {
        MainActivity main = loggedIn();
        click(navLeft(main));
        UserInfoActivity info = next(main, UserInfoActivity.class);
        assertEquals("李娜", text(info, R.id.tv_name));
        assertEquals("城关区应急管理局", text(info, R.id.tv_department));
        assertEquals("科员", text(info, R.id.tv_duty));
        click(info.findViewById(R.id.ll_privacy));
        next(info, UserPrivacyActivivy.class);
        click(info.findViewById(R.id.btn_logout));
        assertTrue(info.isFinishing());
        click(navLeft(main));
        next(main, LoginActivity.class);
    }

    /** Starts the main window and logs in from its left nav button. */
    private static MainActivity loggedIn() {
        MainActivity main = start(MainActivity.class, new Intent());
        click(navLeft(main));
        LoginActivity login = logIn(main, "13893100002", "gansu123");
        waitFor("log-in", login::isFinishing);
        return main;
    }

    private static android.view.View navLeft(MainActivity main) {
        return ((L2NavBar) main.findViewById(R.id.nb_top)).getLeftButton();
    }

    private static String text(UserInfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    @Test
    public void showsMemberAfterRotation() {
        loggedIn();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, new Intent()).setup().recreate().get();
        assertEquals("李娜", text(info, R.id.tv_name));
        click(info.findViewById(R.id.btn_logout));
        assertTrue(info.isFinishing());
    }
}
