/*
 * Tests the main screen's tab host: five tabs with their titles, and the right nav button
 * returning to the first tab, also after a recreate. Unread counts arrive after log-in and show as
 * badges on tabs and on function buttons; badgeHolder and shown read them by finding the BadgeView
 * among a group's children.
 */
package com.beltavel.lzweather;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.beltavel.lzweather.activity.MainActivity;
import com.beltavel.lzweather.view.L2NavBar;
import com.jauker.widget.BadgeView;

import org.junit.Test;
import org.robolectric.Robolectric;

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
        // While anonymous the product tab's badge is hidden.
        assertEquals("", shown(strip.getChildTabViewAt(2).findViewById(R.id.fl_top)));
        click(((L2NavBar) main.findViewById(R.id.nb_top)).getLeftButton());
        logIn(main, "13893100001", "lz2024");
        // Counts come only after log-in, so this waits for the product tab to show 5; the
        // emergency tab shows 2.
        waitFor("Product tab badge", () -> shown(strip.getChildTabViewAt(2).findViewById(R.id.fl_top)).equals("5"));
        assertEquals("2", shown(strip.getChildTabViewAt(3).findViewById(R.id.fl_top)));
        View product = showTab(main, 2);
        // Here the product tab's 5 equals the sum of its function badges, 3 + 2, with 2030 hidden.
        waitFor("function badges", () -> shown(badgeHolder(product, "2010")).equals("3"));
        assertEquals("2", shown(badgeHolder(product, "2020")));
        assertEquals("", shown(badgeHolder(product, "2030")));
    }

    /** The holder of the button for a function code (the badge sits beside the button). */
    private static View badgeHolder(View tab, String code) {
        // A button's parent holds both the button and its badge.
        return (View) functionButton(tab, code).getParent();
    }

    /** The count a badge in the group shows, "" when hidden. */
    private static String shown(View group) {
        ViewGroup g = (ViewGroup) group;
        // Returns the first BadgeView child's text if visible, else "".
        for (int i = 0; i < g.getChildCount(); i++)
            if (g.getChildAt(i) instanceof BadgeView)
                return g.getChildAt(i).getVisibility() == View.VISIBLE ? ((BadgeView) g.getChildAt(i)).getText().toString() : "";
        // Fails the test when the group holds no badge.
        throw new AssertionError("no badge");
    }

    @Test
    public void goHomeAfterRotation() {
        // setup() then recreate() stands in for a rotation; get() returns the recreated instance.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().recreate().get();
        showTab(main, 2);
        click(((L2NavBar) main.findViewById(R.id.nb_top)).getRightButton());
        assertEquals(0, ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
    }
}
