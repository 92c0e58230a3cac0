/*
 * Tests signing in from the main screen's nav bar. A good password closes the log-in screen, after
 * which the nav opens user info. A wrong password or a failed server call keeps the log-in screen
 * open and shows a message box. Log-in also works after the log-in screen is recreated.
 */
package com.beltavel.lzweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.beltavel.lzweather.activity.LoginActivity;
import com.beltavel.lzweather.activity.MainActivity;
import com.beltavel.lzweather.activity.UserInfoActivity;
import com.beltavel.lzweather.view.L2NavBar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends TestSupport {

    @Test
    public void logInFromCityTabThenNavOpensUserInfo() {
        MainActivity main = start(MainActivity.class, new Intent());
        // While anonymous, the left nav button on the first tab opens log-in.
        click(((L2NavBar) main.findViewById(R.id.nb_top)).getLeftButton());
        LoginActivity login = logIn(main, "13893100002", "gansu123");
        waitFor("log-in screen closed", login::isFinishing);
        showTab(main, 1);
        // After log-in the left button on another tab opens user info, which shows the member's
        // name.
        click(((L2NavBar) main.findViewById(R.id.nb_top)).getLeftButton());
        UserInfoActivity info = next(main, UserInfoActivity.class);
        assertEquals("李娜", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void wrongPasswordIsRefused() {
        MainActivity main = start(MainActivity.class, new Intent());
        click(((L2NavBar) main.findViewById(R.id.nb_top)).getLeftButton());
        LoginActivity login = logIn(main, "13893100002", "gansu124");
        // box() stays empty until a message box appears, so this waits for the refusal.
        waitFor("refusal", () -> !box().isEmpty());
        assertEquals("登录失败: 用户名或密码错误", box());
        assertFalse(login.isFinishing());
        // Still anonymous after the refusal, the left button opens log-in again.
        click(((L2NavBar) main.findViewById(R.id.nb_top)).getLeftButton());
        next(main, LoginActivity.class);
    }

    @Test
    public void logInAfterRotation() {
        MainActivity main = start(MainActivity.class, new Intent());
        click(((L2NavBar) main.findViewById(R.id.nb_top)).getLeftButton());
        // Builds the log-in screen from the queued intent and recreates it as a rotation would.
        // typeLogIn then types into the recreated instance itself.
        LoginActivity login = typeLogIn(Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().recreate().get(), "13893100002", "gansu123");
        waitFor("log-in screen closed", login::isFinishing);
    }

    @Test
    public void unansweredLogInIsReportedAsFailure() {
        MainActivity main = start(MainActivity.class, new Intent());
        click(((L2NavBar) main.findViewById(R.id.nb_top)).getLeftButton());
        // The named server call is set to fail before log-in is attempted.
        server.fail("spMemberLogin");
        LoginActivity login = logIn(main, "13893100002", "gansu123");
        waitFor("the failure", () -> !box().isEmpty());
        assertEquals("登录失败: 服务器应答无效", box());
        assertFalse(login.isFinishing());
    }
}
