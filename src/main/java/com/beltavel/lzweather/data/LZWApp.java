/*
 * Builds the app's menu model from the functions XML resource and keeps it in static state.
 * loadAppDefine walks the XML with a pull parser. Each category tag becomes a CategoryEntry, and
 * each later item tag becomes an ActionEntry that is attached to the latest category and indexed
 * by its code. updateFuncDef asks the web service for the member's permissions; its handler passes
 * the reply to handleFuncs, which updates the matching actions' enabled, unread and log flags and
 * broadcasts BADGE_CHANGED. updateBadge pushes the current counts into whichever badge views the
 * entries hold.
 */
package com.beltavel.lzweather.data;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.beltavel.lzweather.R;
import com.beltavel.lzweather.frame.Global;
import com.beltavel.lzweather.frame.LZDataSet;
import com.beltavel.lzweather.frame.LZWebService;
import com.beltavel.lzweather.frame.NotifyCenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LZWApp {
    /**
     * Categories in XML order; the list is cleared at the start of every load.
     */
    public static List<CategoryEntry> category = new ArrayList<CategoryEntry>();
    /**
     * Maps each action code to its entry. This map is not cleared on reload, so codes from an
     * earlier load remain until they are overwritten.
     */
    private static Map<String, ActionEntry> action_map = new TreeMap<String, ActionEntry>();


    public static void loadAppDefine() {
        category.clear();
        Resources res = Global.getResources();
        XmlResourceParser xml = res.getXml(R.xml.functions);
        try {
            // The most recent category; item tags that appear before any category are parsed but
            // dropped.
            CategoryEntry _entry_ = null;
            // Looks at the current event, then advances with next at the bottom of the loop; only
            // start tags are acted on.
            while(xml.getEventType() != XmlPullParser.END_DOCUMENT) {
                if(xml.getEventType() == XmlPullParser.START_TAG) {
                    String tag = xml.getName();
                    if (tag.equals("category")) {
                        _entry_ = new CategoryEntry();
                        for (int i = 0; i < xml.getAttributeCount(); i++) {
                            String name = xml.getAttributeName(i);
                            String value = xml.getAttributeValue(i);
                            if ("title".equals(name)) {
                                _entry_.title = value;
                            } else if ("icon".equals(name)) {
                                // getIdentifier returns 0 when no drawable of that name exists in
                                // the package.
                                _entry_.icon_resid =
                                        res.getIdentifier(value, "drawable", Global.packname);
                            } else if ("bg".equals(name)) {
                                _entry_.bg_resid =
                                        res.getIdentifier(value, "drawable", Global.packname);
                            } else if ("tag".equals(name)) {
                                _entry_.tag = value;
                            } else if ("class".equals(name)) {
                                // Class names are relative to the frag package. An unknown name
                                // throws ClassNotFoundException, which ends the whole parse and
                                // keeps only the entries read so far.
                                Class<?> cls = Class.forName("com.beltavel.lzweather.frag." + value);
                                _entry_.cls = cls;
                            } else if ("layout".equals(name)) {
                                _entry_.layout = value;
                            } else if ("visible".equals(name)) {
                                _entry_.visible = "true".equals(value);
                            }
                        }
                        // Added even with partial attributes; this same object receives the
                        // actions that follow.
                        category.add(_entry_);
                    } else if (tag.equals("item")) {
                        ActionEntry act = new ActionEntry();
                        for (int i = 0; i < xml.getAttributeCount(); i++) {
                            String name = xml.getAttributeName(i);
                            String value = xml.getAttributeValue(i);
                            if ("code".equals(name)) {
                                act.code = value;
                            } else if ("title".equals(name)) {
                                act.title = value;
                            } else if ("icon".equals(name)) {
                                act.icon = res.getIdentifier(value, "drawable", Global.packname);
                            } else if ("activity".equals(name)) {
                                Class<?> cls = Class.forName("com.beltavel.lzweather.activity." + value);
                                act.cls = cls;
                            } else if ("action".equals(name)) {
                                act.action = ActionEntry.Action.fromStr(value);
                            } else if ("bg".equals(name)) {
                                act.background = res.getIdentifier(value, "drawable", Global.packname);
                            } else if ("button".equals(name)) {
                                Class<? extends View> cls = (Class<? extends View>)Class.forName("com.beltavel.lzweather.view." + value);
                                act.button = cls;
                            } else if ("color".equals(name)) {
                                // Drops the first character and reads the rest as hex. Parsing as
                                // long lets eight-digit values with a high first byte fit before
                                // the cast keeps the low 32 bits; for example, #FF3366CC becomes
                                // 0xFF3366CC, a negative int.
                                act.color = (int)Long.parseLong(value.substring(1), 16);
                            } else if ("type".equals(name)) {
                                act.type = value;
                            } else {
                                // Any attribute not named above is stored in param, and
                                // updateParam is called before the action is attached.
                                act.param.put(name, value);
                            }
                        }

                        if (_entry_ != null) {
                            // The category list holds whatever updateParam returns, while
                            // action_map stores act itself.
                            _entry_.actions.add(act.updateParam());
                            action_map.put(act.code, act);
                        }
                    }
                }
                xml.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs however the loop ends, including after a caught exception.
            xml.close();
        }
    }

    /**
     * 获取应用定义
     */
    public static ActionEntry getAction(String code) {
        // Returns null for a code the XML did not define.
        return action_map.get(code);
    }

    /**
     * 刷新小红点数字
     */
    public static void updateBadge() {
        // Only entries with an attached badge view are updated; the counts come from each entry's
        // own getter.
        for (int id = 0; id < category.size(); id++) {
            CategoryEntry _entry_ = category.get(id);
            if (_entry_.badge != null) {
                _entry_.badge.setBadgeCount(_entry_.getBadge());
            }
            for (int i = 0; i < _entry_.actions.size(); i++) {
                ActionEntry action = _entry_.actions.get(i);
                if (action.bv_badge != null) {
                    action.bv_badge.setBadgeCount(action.badge());
                }
            }
        }
    }

    /**
     * 查询成员权限
     */
    public static void updateFuncDef() {
        // Reads Global.person_info; the result arrives asynchronously through func_handler.
        LZWebService.getMemberAppFunc(Global.person_info.getID(), new func_handler());
    }

    /**
     * 处理权限定义
     */
    private static void handleFuncs(LZDataSet data) {
        if (data == null)
            return;
        Map<String, Integer> head = data.getHead();
        String[][] rows = data.getRows();
        for (int i = 0; i < rows.length; i++) {
            String[] row = rows[i];
            String code = row[head.get("FCode")];                       // 功能代码
            String enable = row[head.get("是否授权访问")];              // 是否授权访问
            String display = row[head.get("是否显示未读数量")];         // 是否显示未读数量(True/False)
            String count = row[head.get("未读数量")];                   // 未读数量
            String record = row[head.get("是否记录阅读日志")];          // 是否记录阅读日志(True/False)
            // Permission rows for codes the XML did not define are skipped.
            ActionEntry action = getAction(code);
            if (action != null) {
                // enabled is true only for the exact string 1, while the display and log flags
                // accept true in any letter case.
                action.enabled = "1".equals(enable);
                action.show_unread = "true".equalsIgnoreCase(display);
                action.log = "true".equalsIgnoreCase(record);
                try {
                    // A missing or non-numeric count, such as an empty string, becomes 0.
                    action.unread = Integer.parseInt(count);
                } catch (Exception ex) {
                    action.unread = 0;
                }
            }
        }

        // 发送更新的消息
        NotifyCenter.sendNotify("BADGE_CHANGED");
    }

    /**
     * 权限更新Handler
     */
    private static class func_handler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            String ret = b.getString("result");
            // An empty or absent reply is ignored, but a JSON parse error below still passes null
            // onward to LZDataSet.parse.
            if (ret == null || ret.length() == 0)
                return;
            JSONObject obj = null;
            try {
                obj = new JSONObject(ret);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LZDataSet data = LZDataSet.parse(obj);
            LZWApp.handleFuncs(data);
        }
    }

}
