/*
 * Groups ActionEntry items under a titled category with background and icon resources, visible by
 * default, and totals their badges.
 */
package com.beltavel.lzweather.data;

import com.jauker.widget.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class CategoryEntry {
    public String title;
    public Class<?> cls;
    public String tag;
    public String layout;
    public List<ActionEntry> actions;
    public int bg_resid;
    public int icon_resid;
    public BadgeView badge;
    public boolean visible;

    public CategoryEntry() {
        actions = new ArrayList<>();
        visible = true;
    }

    /**
     * Sums each action's badge(), so hidden or non-positive counts add nothing. An empty list
     * gives 0.
     */
    public int getBadge() {
        int ct = 0;
        for (int i = 0; i < actions.size(); i++) {
            ct += actions.get(i).badge();
        }
        return ct;
    }
}
