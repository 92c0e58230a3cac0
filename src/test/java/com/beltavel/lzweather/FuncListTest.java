package com.beltavel.lzweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.beltavel.lzweather.activity.LoginActivity;
import com.beltavel.lzweather.activity.MainActivity;
import com.beltavel.lzweather.activity.MapImageActivity;
import com.beltavel.lzweather.activity.MonitorActivity;
import com.beltavel.lzweather.data.ActionEntry;
import com.beltavel.lzweather.data.LZWApp;
import com.beltavel.lzweather.view.IconButton;
import com.beltavel.lzweather.view.L2NavBar;
import com.beltavel.lzweather.view.RoundCornerButton;
import com.beltavel.lzweather.view.RoundCornerImageButton;

import org.junit.Test;

import java.util.Map;

public class FuncListTest extends TestSupport {
    private MainActivity main;

    private ViewGroup tab(int i) {
        main = start(MainActivity.class, new Intent());
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(i);
        shadowOf(Looper.getMainLooper()).idle();
        return (ViewGroup) main.getSupportFragmentManager().findFragmentByTag(LZWApp.category.get(i).title).getView();
    }

    private static View button(ViewGroup tab, int i) {
        // each button sits in a holder with its badge
        return ((ViewGroup) ((ViewGroup) tab.findViewById(R.id.tl_funcs)).getChildAt(i)).getChildAt(0);
    }

    private Intent started(Class<?> cls) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private Uri viewed() {
        waitFor("a page to open", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    @Test
    public void monitorGridOpensActivityAndVideo() {
        ViewGroup monitor = tab(1);
        assertEquals(4, ((ViewGroup) monitor.findViewById(R.id.tl_funcs)).getChildCount());
        Class<?>[] kinds = {IconButton.class, IconButton.class, RoundCornerImageButton.class, RoundCornerButton.class};
        String[] codes = {"1010", "1020", "1030", "1040"};
        for (int i = 0; i < 4; i++) {
            assertEquals(kinds[i], button(monitor, i).getClass());
            assertEquals(codes[i], ((ActionEntry.ActionEntryHolder) button(monitor, i)).getEntry().code);
        }
        click(button(monitor, 0));
        Intent intent = started(MonitorActivity.class);
        assertEquals("1010", intent.getStringExtra("code"));
        assertFalse(intent.getBooleanExtra("show_unread", true));
        assertEquals("区域实况", ((Map<?, ?>) intent.getSerializableExtra("param")).get("title"));
        click(button(monitor, 3));
        assertEquals(Uri.parse(server.baseUrl() + "/files/video_xiguan.html"), viewed());
    }

    @Test
    public void dynamicGridWorkStatusForStaff() {
        ViewGroup dynamic = tab(4);
        click(((L2NavBar) dynamic.findViewById(R.id.nb_top)).getLeftButton());
        LoginActivity login = next(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_account)).setText("13893100003");
        ((EditText) login.findViewById(R.id.et_password)).setText("yuzhong88");
        click(login.findViewById(R.id.btn_login));
        waitFor("log-in", login::isFinishing);
        click(button(dynamic, 1));
        assertEquals(Uri.parse(server.baseUrl() + "/files/work_status.html"), viewed());
    }

    @Test
    public void productGridParametersAndNavButtons() {
        ViewGroup product = tab(2);
        click(button(product, 4));
        assertEquals("center", ((Map<?, ?>) started(MapImageActivity.class).getSerializableExtra("param")).get("mapping"));
        L2NavBar nav = product.findViewById(R.id.nb_top);
        click(nav.getLeftButton());
        started(LoginActivity.class);
        click(nav.getRightButton());
        assertEquals(0, ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
    }
}
