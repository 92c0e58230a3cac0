/*
 * Keeps the signed-in user's profile and session as indented JSON in a private file under the
 * app's files directory. The constructor loads that file. login sends credentials through
 * LZWebService and gets the reply in a LoginHandler. handlerLogin copies the first result row into
 * the fields, saves them and broadcasts LOG_STATUS_CHANGED, and logout blanks the fields and sends
 * the same broadcast. Logged-in state is rebuilt at start-up from whether a non-empty session id
 * was saved.
 */
package com.beltavel.lzweather.frame;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.beltavel.lzweather.data.FavoriteAdapter;
import com.beltavel.lzweather.data.InputForm;
import com.beltavel.lzweather.data.LZWApp;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfo {
    private String name;
    private String ID;
    private String department;
    private String duty;
    private String phone;
    private String last_time;

    private InputForm form;
    private FavoriteAdapter favorites;

    private boolean logon = false;

    private static String user_info_file_name = "frisnueo";

    private String SessionID;
    private String pass_md5;

    /**
     * The placeholders stay when no file exists, and in that case last_time, SessionID and
     * pass_md5 stay null.
     */
    public PersonInfo() {
        name = "[姓名]";
        department = "[部门]";
        duty = "[职务]";
        phone = "[电话号码]";
        ID = "";
        form = new InputForm();
        favorites = new FavoriteAdapter(Global.getContext());
        load();
    }

    public boolean isLogon() {
        return logon;
    }

    public InputForm getForm() {
        return form;
    }

    public FavoriteAdapter getFavorites() {
        return favorites;
    }

    public String getName() {
        return name;
    }

    public String getDepartment() {
        return department;
    }

    public String getDuty() {
        return duty;
    }

    public String getPhone() { return phone; }

    public String getID() {
        return ID;
    }

    public String getLastTime() {
        return last_time;
    }

    private String getUserInfFileName() {
        return String
                .format("%s%s%s", Global.getContext().getFilesDir(), File.separator, user_info_file_name);
    }

    /**
     * Flips only the in-memory flag and saves nothing, so the next load derives the flag again
     * from the session id.
     */
    public boolean toggleLogon() {
        logon = !logon;
        return logon;
    }
    public void logout(){
        // Fields become empty strings rather than null, so save writes every key and load can read
        // each one back.
        name = department = duty = ID = last_time = pass_md5 = "";
        phone = "";
        SessionID = "";
        save();
        logon = false;
        LZWApp.updateFuncDef();
        NotifyCenter.sendNotify(NotifyCenter.LOG_STATUS_CHANGED);
    }
    /**
     * It is created with the no-argument Handler constructor, so it is bound to the Looper of the
     * thread that calls login. That thread must have a Looper, and handleMessage runs on it.
     */
    private class LoginHandler extends Handler {
        private Context ctx;
        private String strUsr;
        private String strPass;

        public LoginHandler(Context ctx,String strUsr,String strPass) {
            super();
            this.ctx =ctx;
            this.strUsr = strUsr;
            this.strPass = strPass;
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            JSONObject jObject = null;
            String strLoginRlt = data.getString("result");
            // An unparsable "result" leaves jObject null, which LZDataSet.parse turns into a null
            // set that handlerLogin reports as an invalid reply.
            try {
                jObject = new JSONObject(strLoginRlt);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            handlerLogin(ctx,
                LZDataSet.parse(jObject),strUsr,strPass);
        }
    }

    private void handlerLogin(Context ctx,LZDataSet ds,String strUsr,String strPass) {
        // A missing or unreadable reply gives no dataset: the log-in failed.
        if (ds == null) {
            Global.messageBox(ctx, "登录失败", "服务器应答无效");
            return;
        }
        Map<String, Integer> head = ds.getHead();
        String[][] rows = ds.getRows();
        Map<String, String> output = ds.getOutput();
        String[] row = {};

        // The output must carry a numeric ResultTag, or parseInt throws; only 1 counts as success,
        // and any other value shows ResultStr.
        int nStatus = Integer.parseInt(output.get("ResultTag"));
        if (1 == nStatus) {
            if (rows.length > 0)
                row = rows[0];

            // A success tag with zero rows changes nothing and shows no message. Each named column
            // must be in the schema, because a missing one makes head.get return null and the
            // unboxing throws.
            if (row.length > 0) {
                ID = row[head.get("用户ID")];
                name = row[head.get("姓名")];
                duty = row[head.get("职务")];
                department = row[head.get("单位名称")];
                last_time = row[head.get("最近访问时间")];
                SessionID = row[head.get("SessionID")];
                phone = strUsr;
                pass_md5 = strPass;
                // The user is saved and the flag set before LZWApp.updateFuncDef and the
                // broadcast, so whatever they trigger sees the new user.
                save();
                logon = true;
                LZWApp.updateFuncDef();
                NotifyCenter.sendNotify(NotifyCenter.LOG_STATUS_CHANGED);
            }
        } else {
            Global.messageBox(ctx, "登录失败", output.get("ResultStr"));
        }
    }
    private void save(){
        String strFileName = getUserInfFileName();
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("ID", getID());
            jObject.put("name", getName());
            jObject.put("department", getDepartment());
            jObject.put("duty",getDuty());
            jObject.put("lasttime", getLastTime());
            jObject.put("phone",getPhone());
            jObject.put("sessionid", SessionID);
            jObject.put("pass", pass_md5);

            String strJSONContent = jObject.toString(4);
            try {
                Global.saveStrFile(strJSONContent,strFileName);
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void load(){
        String strFileName = getUserInfFileName();
        String strData = Global.readStrFile(strFileName);
        if(strData==null){
            return;
        }
        try {
            JSONObject jObject = new JSONObject(strData);
            ID = jObject.getString("ID");
            name = jObject.getString("name");
            department = jObject.getString("department");
            duty = jObject.getString("duty");
            // isNull is true for a missing key as well as for JSON null, and both give an empty
            // string. The other keys must be present, or getString throws and the fields read
            // before it keep their new values.
            last_time = jObject.isNull("lasttime") ? "" : jObject.getString("lasttime");
            phone = jObject.getString("phone");
            SessionID = jObject.getString("sessionid");
            pass_md5 = jObject.getString("pass");
            logon = SessionID != null && SessionID.length() > 0;
        }catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void login(Context ctx,String strUsr,String strPass) {
        Handler hdl = new LoginHandler(ctx,strUsr,strPass);
        LZWebService.login(strUsr, strPass, hdl);
    }

}
