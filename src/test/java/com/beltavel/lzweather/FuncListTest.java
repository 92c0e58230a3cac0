/*
 * Checks the function grids on the monitor, product and dynamic tabs of the main screen. It checks
 * which button type each function code gets and what each button starts: an in-app screen with
 * code and parameter extras, or a test-server page opened with ACTION_VIEW. It also checks the nav
 * bar's log-in and home buttons. Each test starts a fresh main screen through tab(), which stores
 * it in the main field that started() and viewed() read, so tab() must run first.
 */
package com.beltavel.lzweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;

import com.beltavel.lzweather.activity.LoginActivity;
import com.beltavel.lzweather.activity.MainActivity;
import com.beltavel.lzweather.activity.MapImageActivity;
import com.beltavel.lzweather.activity.MonitorActivity;
import com.beltavel.lzweather.view.IconButton;
import com.beltavel.lzweather.view.L2NavBar;
import com.beltavel.lzweather.view.RoundCornerButton;
import com.beltavel.lzweather.view.RoundCornerImageButton;

import org.junit.Test;

import java.util.Map;

public class FuncListTest extends TestSupport {
    private MainActivity main;

    private View tab(int i) {
        main = start(MainActivity.class, new Intent());
        return showTab(main, i);
    }

    private Intent started(Class<?> cls) {
        // getNextStartedActivity takes the intent off the shadow's queue, so successive calls
        // check successive starts in order.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private Uri viewed() {
        // A page may open only after a load, so this waits until a start is queued; peek leaves it
        // queued for the get that follows.
        waitFor("a page to open", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    @Test
    public void monitorGridOpensActivityAndVideo() {
        View monitor = tab(1);
        ViewGroup grid = monitor.findViewById(R.id.tl_funcs);
        assertEquals(4, grid.getChildCount());
        // Expected button classes, paired with codes by index.
        Class<?>[] kinds = {IconButton.class, IconButton.class, RoundCornerImageButton.class, RoundCornerButton.class};
        String[] codes = {"1010", "1020", "1030", "1040"};
        for (int i = 0; i < 4; i++) {
            // each button sits in a holder with its badge, in the order of the codes
            assertSame(((ViewGroup) grid.getChildAt(i)).getChildAt(0), functionButton(monitor, codes[i]));
            assertEquals(kinds[i], functionButton(monitor, codes[i]).getClass());
        }
        click(functionButton(monitor, "1010"));
        Intent intent = started(MonitorActivity.class);
        assertEquals("1010", intent.getStringExtra("code"));
        // The default passed here is true, so reading false proves the extra was set to false.
        assertFalse(intent.getBooleanExtra("show_unread", true));
        assertEquals("区域实况", ((Map<?, ?>) intent.getSerializableExtra("param")).get("title"));
        click(functionButton(monitor, "1040"));
        // Code 1040 opens a web page on the test server rather than an in-app screen.
        assertEquals(Uri.parse(server.baseUrl() + "/files/video_xiguan.html"), viewed());
    }

    @Test
    public void dynamicGridWorkStatusForStaff() {
        View dynamic = tab(4);
        // While anonymous, the left nav button leads to log-in; logIn then signs in as member
        // 1003.
        click(((L2NavBar) dynamic.findViewById(R.id.nb_top)).getLeftButton());
        LoginActivity login = logIn(main, "13893100003", "yuzhong88");
        waitFor("log-in", login::isFinishing);
        click(functionButton(dynamic, "5020"));
        assertEquals(Uri.parse(server.baseUrl() + "/files/work_status.html"), viewed());
    }

    @Test
    public void productGridParametersAndNavButtons() {
        View product = tab(2);
        click(functionButton(product, "2050"));
        // Code 2050 passes its map parameter with mapping "center".
        assertEquals("center", ((Map<?, ?>) started(MapImageActivity.class).getSerializableExtra("param")).get("mapping"));
        L2NavBar nav = product.findViewById(R.id.nb_top);
        click(nav.getLeftButton());
        started(LoginActivity.class);
        click(nav.getRightButton());
        // The right nav button returns the host to tab 0.
        assertEquals(0, ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
    }
}
