package com.beltavel.lzweather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.beltavel.lzweather.activity.LoginActivity;
import com.beltavel.lzweather.activity.MainActivity;
import com.beltavel.lzweather.data.ActionEntry;
import com.beltavel.lzweather.data.LZWApp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import weatherstub.WeatherService;

/**
 * Shared by the tests: one weather service stand-in per JVM on a free loopback port, the app
 * pointed at it, and helpers to drive activities as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    protected static WeatherService server;

    @Before
    public void startServer() throws IOException {
        if (server == null) {
            server = WeatherService.start(0, "stubs/server/data");
            System.setProperty("lzweather.server", server.baseUrl());
            System.setProperty("lzweather.gsqx", server.baseUrl());
        }
    }

    /** Runs the main looper until the condition holds, while replies arrive from other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's own clock run, for its delays and timers. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity that the given one asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started from " + from, intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        return start(expected, intent);
    }

    protected static void click(View view) {
        assertTrue("not clickable", view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows a tab of the main window, as a tap on it does, and returns the tab fragment's view. */
    protected static View showTab(MainActivity main, int index) {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(LZWApp.category.get(index).title).getView();
    }

    /** The FuncList button for a function code under the root (its parent holds the badge beside it). */
    protected static View functionButton(View root, String code) {
        Deque<View> views = new ArrayDeque<>();
        views.push(root);
        while (!views.isEmpty()) {
            View v = views.pop();
            if (v instanceof ActionEntry.ActionEntryHolder && ((ActionEntry.ActionEntryHolder) v).getEntry() != null
                    && code.equals(((ActionEntry.ActionEntryHolder) v).getEntry().code))
                return v;
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                    views.push(((ViewGroup) v).getChildAt(i));
        }
        throw new AssertionError("no button " + code);
    }

    /** Logs in on the log-in screen the given activity just started; returns that screen. */
    protected static LoginActivity logIn(Activity from, String mobile, String password) {
        return typeLogIn(next(from, LoginActivity.class), mobile, password);
    }

    /** Types the mobile and password on an open log-in screen and clicks 登录; returns the screen. */
    protected static LoginActivity typeLogIn(LoginActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.et_account)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        click(login.findViewById(R.id.btn_login));
        return login;
    }

    /** Title and message of the latest message box as "title: message", "" if none. */
    protected static String box() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
    }
}
