package com.beltavel.lzweather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import com.beltavel.lzweather.activity.LoginActivity;
import com.beltavel.lzweather.activity.MainActivity;
import com.beltavel.lzweather.data.ActionEntry;
import com.beltavel.lzweather.view.L2NavBar;
import com.jauker.widget.BadgeView;

import org.junit.Test;

public class MainWindowTest extends TestSupport {

    @Test
    public void oneTabPerCategoryAndGoHome() {
        MainActivity main = start(MainActivity.class, new Intent());
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        TabWidget strip = tabs.getTabWidget();
        String[] titles = {"城市天气", "实况监测", "预报产品", "应急服务", "工作动态"};
        assertEquals(titles.length, strip.getTabCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], ((TextView) strip.getChildTabViewAt(i).findViewById(R.id.tv_weather)).getText().toString());
        showTab(main, 2);
        click(((L2NavBar) main.findViewById(R.id.nb_top)).getRightButton());
        assertEquals(0, tabs.getCurrentTab());
    }

    @Test
    public void unreadCountsShowAsBadges() {
        MainActivity main = start(MainActivity.class, new Intent());
        TabWidget strip = ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
        assertEquals("", shown(strip.getChildTabViewAt(2).findViewById(R.id.fl_top)));
        click(((L2NavBar) main.findViewById(R.id.nb_top)).getLeftButton());
        LoginActivity login = next(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_account)).setText("13893100001");
        ((EditText) login.findViewById(R.id.et_password)).setText("lz2024");
        click(login.findViewById(R.id.btn_login));
        waitFor("Product tab badge", () -> shown(strip.getChildTabViewAt(2).findViewById(R.id.fl_top)).equals("5"));
        assertEquals("2", shown(strip.getChildTabViewAt(3).findViewById(R.id.fl_top)));
        showTab(main, 2);
        waitFor("function badges", () -> shown(button(main, "2010")).equals("3"));
        assertEquals("2", shown(button(main, "2020")));
        assertEquals("", shown(button(main, "2030")));
    }

    private static void showTab(MainActivity main, int index) {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The holder of the button for a function code (the badge sits beside the button). */
    private static View button(MainActivity main, String code) {
        ViewGroup grid = main.findViewById(R.id.tl_funcs);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup holder = (ViewGroup) grid.getChildAt(i);
            if (((ActionEntry.ActionEntryHolder) holder.getChildAt(0)).getEntry().code.equals(code))
                return holder;
        }
        throw new AssertionError("no button " + code);
    }

    /** The count a badge in the group shows, "" when hidden. */
    private static String shown(View group) {
        ViewGroup g = (ViewGroup) group;
        for (int i = 0; i < g.getChildCount(); i++)
            if (g.getChildAt(i) instanceof BadgeView)
                return g.getChildAt(i).getVisibility() == View.VISIBLE ? ((BadgeView) g.getChildAt(i)).getText().toString() : "";
        throw new AssertionError("no badge");
    }
}
