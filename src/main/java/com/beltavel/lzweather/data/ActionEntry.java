/*
 * Describes one launchable menu entry: title, icon, target class, action kind, badge state and a
 * map of string parameters. Every make factory constructs the entry, sets code and enabled where
 * given, then calls updateParam. As a result the map holds "title" and "code" unless the caller's
 * map already had them. badge() turns the unread count into the number to display, and
 * ActionEntryHolder lets a view carry the entry it shows.
 */
package com.beltavel.lzweather.data;

import android.view.View;

import com.jauker.widget.BadgeView;

import java.util.HashMap;

public class ActionEntry {

    public enum Action {
        activity,
        video,
        workstatus
        ;
        /**
         * Enum.valueOf matches the exact, case-sensitive constant name. An unknown string throws
         * IllegalArgumentException, and null throws NullPointerException.
         */
        public static Action fromStr(String a) {
            return Enum.valueOf(Action.class, a);
        }
    }
    public Class<? extends View> button;
    public String code;
    public String title;
    public String type;
    public Class<?> cls;
    public int icon;
    public int color;
    public int background;
    public BadgeView bv_badge;
    public boolean show_unread=false;
    public int unread=0;
    public boolean log=false;
    public Action action= Action.activity;
    public HashMap<String, String> param;
    public boolean enabled;

    /**
     * Only the map is created here, so enabled stays false and title and code stay null.
     */
    public ActionEntry() {
        param = new HashMap<>();
    }
    public ActionEntry(String title, int icon,
                       Class<?> cls, HashMap<String, String> param) {
        this.title = title;
        this.icon = icon;
        this.cls = cls;
        // A null map is replaced so updateParam and getParam never see null. A caller's map is
        // kept as is, so it gains the "title" and "code" keys added by updateParam.
        this.param = (param == null) ? (new HashMap<String, String>()) : param;
        enabled = true;
    }

    public static ActionEntry make(String code,String title, int icon,
                                   Class<?> cls) {
        ActionEntry ae = new ActionEntry(title, icon, cls, null);
        ae.code = code;
        return ae.updateParam();
    }
    public static ActionEntry make(String code,String title, int icon,
                                   Class<?> cls,
                                   HashMap<String, String> param) {
        ActionEntry ae = new ActionEntry(title, icon, cls, param);
        ae.code = code;
        return ae.updateParam();
    }
    public static ActionEntry make(String title, int icon,
                                   Class<?> cls,
                                   HashMap<String, String> param) {
        // No code is set here, so updateParam stores "code" mapped to null.
        return new ActionEntry(title, icon, cls, param).updateParam();
    }

    public static ActionEntry make(String title, int icon,
                                   Class<?> cls,
                                   HashMap<String, String> param,
                                   boolean enabled) {
        ActionEntry ae = new ActionEntry(title, icon, cls, param);
        ae.setEnabled(enabled);
        return ae.updateParam();
    }
    public static ActionEntry make(String code,String title, int icon,
                                   Class<?> cls,
                                   HashMap<String, String> param,
                                   boolean enabled) {
        ActionEntry ae = new ActionEntry(title, icon, cls, param);
        ae.setEnabled(enabled);
        ae.code = code;
        return ae.updateParam();
    }

    public interface ActionEntryHolder {
        ActionEntry getEntry();
        void setEntry(ActionEntry entry);
    }

    /**
     * Keys already in the map win. For example, param {title:"A"} with title "B" keeps "A". It
     * returns this so the factories can chain the call.
     */
    public ActionEntry updateParam() {
        if (!param.containsKey("title")) {
            param.put("title", title);
        }
        if (!param.containsKey("code")) {
            param.put("code", code);
        }
        return this;
    }
    public String getCode() {
        return this.code;
    }
    public String getTitle() {
        return title;
    }
    public int getIcon() {
        return icon;
    }

    public int getColor() {
        return color;
    }

    public Class<?> getActivityClass() {
        return cls;
    }
    public HashMap<String, String> getParam() {
        return param;
    }

    public boolean getEnabled() {
        return this.enabled;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * For example, show_unread true with unread 3 gives 3. Unread 3 with show_unread false gives
     * 0, and zero or negative counts also give 0.
     */
    public int badge() {
        return (show_unread &&  unread > 0) ? unread : 0;
    }
}
