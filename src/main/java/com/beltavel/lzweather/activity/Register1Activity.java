/*
 * First registration step: it collects name, gender, phone, SMS verification code, passwords, unit
 * and post into the InputForm shared through Global.person_info, validates it, then opens
 * Register2Activity. getVericode locks the phone field, starts a 60-second countdown on the button
 * and asks the web service for SMS parameters; SmsHandler stores the returned code in the form as
 * Vericode2 and passes those parameters on to the SMS send call. A Timer ticks every 500 ms and
 * TimeCountHandler moves each tick onto the handler's thread, where timeCount updates or restores
 * the button. A "REGISTER_SUCCESS" broadcast closes this screen.
 */
package com.beltavel.lzweather.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltavel.lzweather.R;
import com.beltavel.lzweather.data.InputForm;
import com.beltavel.lzweather.frame.Global;
import com.beltavel.lzweather.frame.LZDataSet;
import com.beltavel.lzweather.frame.LZWebService;
import com.beltavel.lzweather.view.L2NavBar;

import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Register1Activity extends Activity {
    private L2NavBar lnb_top;
    private EditText et_name;
    private LinearLayout ll_gender_male;
    private TextView tv_gender_male;
    private LinearLayout ll_gender_female;
    private TextView tv_gender_female;
    private EditText et_phone;
    private EditText et_vericode;
    private Button btn_get_vericode;
    private EditText et_password1;
    private EditText et_password2;
    private EditText et_department;
    private EditText et_duty;
    private Button btn_next;

    private InputForm form;

    /**
     * Length of the countdown in seconds before the verification-code button becomes usable again.
     */
    private static int RE_GET_VERICODE_SECONDS = 60;

    private Date vcodetime; //记录发送时间，避免重复发送
    private TimeCountHandler tcHandler;
    private Timer vcodetimer;

    /**
     * Finishes this first step once the broadcast registered in init arrives.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register1);

        getControls();

        init();
    }

    private void getControls()
    {
        lnb_top = (L2NavBar)findViewById(R.id.lnb_top);

        et_name = (EditText)findViewById(R.id.et_name);

        ll_gender_male = (LinearLayout)findViewById(R.id.ll_gender_male);
        tv_gender_male = (TextView)findViewById(R.id.tv_gender_male);

        ll_gender_female = (LinearLayout)findViewById(R.id.ll_gender_female);
        tv_gender_female = (TextView)findViewById(R.id.tv_gender_female);

        et_phone = (EditText)findViewById(R.id.et_phone);
        et_vericode =(EditText)findViewById(R.id.et_vericode);
        btn_get_vericode = (Button)findViewById(R.id.btn_get_vericode);

        et_password1 = (EditText)findViewById(R.id.et_password1);
        et_password2 = (EditText)findViewById(R.id.et_password2);

        et_department = (EditText)findViewById(R.id.et_department);
        et_duty = (EditText)findViewById(R.id.et_duty);
        btn_next = (Button)findViewById(R.id.btn_next);

    }

    private void init()
    {
        IntentFilter filter = new IntentFilter("REGISTER_SUCCESS");
        registerReceiver(receiver, filter);

        lnb_top.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lnb_top.getRightButton().setVisibility(View.INVISIBLE);

        ll_gender_male.setSelected(true);
        ll_gender_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMale();
            }
        });

        ll_gender_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFemale();
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        btn_get_vericode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVericode();
            }
        });

        // The form lives in shared global state, so it and the favorites are reset so that values
        // from an earlier registration are cleared.
        Global.person_info.getFavorites().reset();
        form = Global.person_info.getForm();
        form.reset();
        form.addTextField("FullName","姓名",et_name);
        // Sex, Vericode2 and Attention have no view; Sex and Vericode2 get their values through
        // form.set, from updateFormGender and SmsHandler.
        form.addTextField("Sex","性别",null);
        form.addField("Mobile","用户名(手机号码)", InputForm.Type.phonenumber,et_phone);
        // Each password and code field names its partner field as its last argument, and only the
        // first field of each pair gets true.
        form.addField("Vericode","您输入的验证码", InputForm.Type.text,et_vericode,true, "Vericode2");
        form.addField("Vericode2","短信返回的验证码", InputForm.Type.text,null,false, "Vericode");
        form.addField("Pwd","第一次输入的密码", InputForm.Type.password,et_password1,true, "Pwd2");
        form.addField("Pwd2","第二次输入的密码", InputForm.Type.password,et_password2,false, "Pwd");
        form.addTextField("UnitName","单位名称",et_department);
        form.addTextField("Posi","职务",et_duty);
        form.addField("Attention","关注", InputForm.Type.text,null,false,null);

        // Male is preselected above, so the form starts with Sex set to "1".
        updateFormGender();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        // Cancelling the timer stops countdown ticks once the activity is destroyed.
        if(vcodetimer != null)
            vcodetimer.cancel();
    }

    private void next() {
        // Copies the view contents into the form before checking; a failed check shows the form's
        // error category and message and stays on this screen.
        form.collection();
        if(!form.check())
        {
            Global.messageBox(this, form.getErrorCategory(), form.getErrorMessage());
            return;
        }

        // Phone and code are locked once the form passes, so they cannot change while the later
        // step runs.
        et_phone.setEnabled(false);
        et_vericode.setEnabled(false);
        btn_get_vericode.setEnabled(false);
        startActivity(new Intent(this,Register2Activity.class));
     }

    private void updateFormGender() {
        // The form stores gender as "1" for male and "0" for female.
        String sex = ll_gender_male.isSelected() ? "1" : "0";
        form.set("Sex", sex);
    }

    private void getVericode() {
        String phone = et_phone.getText().toString();
        if(!InputForm.isValidPhone(phone))
        {
            Global.messageBox(this,"提示","请输入有效的手机号码,验证码将发送到此手机中");
            return;
        }

        // The phone field is locked as the request starts so the code is sent to, and later
        // checked against, the same number.
        btn_get_vericode.setEnabled(false);
        et_phone.setEnabled(false);

        startTimeCount();

        LZWebService.getSmsForVali(phone,new Register1Activity.SmsHandler());

    }

    /**
     * Created on the main thread, so it runs there when the web service delivers its "result"
     * string; a result that LZDataSet.parse turns into null is dropped.
     */
    private class SmsHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            String str = msg.getData().getString("result");
            JSONObject jo = null;
            try {
                jo = new JSONObject(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LZDataSet lzd = LZDataSet.parse(jo);
            if(lzd==null)
            {
                return;
            }
            //success
            Map<String, String> out = lzd.getOutput();

            String SmsUserKey = out.get("SmsUserKey");
            String Context = out.get("Context");
            String SmsUserCode = out.get("SmsUserCode");
            String SmsValiCode = out.get("SmsValiCode");
            String UsefulLife = out.get("UsefulLife");
            String SmsURL = out.get("SmsURL");

            // The code returned by the service is kept in the form as Vericode2 for the check in
            // next.
            form.set("Vericode2",SmsValiCode);

            // A URL ending in "?wsdl" loses that suffix before it is passed to the send call.
            SmsURL =toExeUrl(SmsURL);
            String tel = et_phone.getText().toString();
            LZWebService.SMSFS(SmsUserCode,SmsUserKey,tel,tel,Context,
                    "","用户注册验证","",SmsURL,
                    new SmsResultHandler());

        }
    }

    /**
     * Only logs the send result; the user gets no feedback here.
     */
    private class SmsResultHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            String str = msg.getData().getString("result");
            Global.debugLog("Register1Activity",str);
        }
    }

    private String toExeUrl(String url) {
        return url.replace("?wsdl","");
    }

    /**
     * Static, so it holds the activity only through its explicit field; it forwards each timer
     * tick to timeCount on the thread that created it.
     */
    private static class TimeCountHandler extends Handler
    {
        private Register1Activity activity;
        TimeCountHandler(Register1Activity activity)
        {
            super();
            this.activity = activity;
        }
        @Override
        public void handleMessage(Message msg) {
            activity.timeCount();
        }

    }

    private void timeCount()
    {
        Date now = new Date();
        // Elapsed seconds use integer division; for example 12.7 s gives pass 12 and remain 48,
        // shown on the button through the rg_getting_vericode format.
        long pass = (now.getTime()-vcodetime.getTime())/1000;
        int remain = (int)(RE_GET_VERICODE_SECONDS - pass);

        if(remain> 0) {
            String prompt = String.format(getResources().getString(R.string.rg_getting_vericode), remain);
            btn_get_vericode.setText(prompt);
        }
        else if(vcodetimer != null)
        {
            vcodetimer.cancel();
            vcodetimer = null;
            System.gc();

            btnVCodeRestore();
        }
    }

    private void btnVCodeRestore() {
        btn_get_vericode.setEnabled(true);
        btn_get_vericode.setText(R.string.rg_get_vericode);
    }

    /**
     * Records the start time and ticks every 500 ms from time 0, so the button text changes at
     * least once per second and the first update is immediate.
     */
    private void startTimeCount() {
        tcHandler = new TimeCountHandler(this);
        vcodetime = new Date();
        vcodetimer = new Timer();
        vcodetimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // Runs on the Timer's background thread, so it only posts a message and leaves
                // view changes to the handler.
                tcHandler.sendEmptyMessage(0);
            }
        }, 0, 500);
    }


    /**
     * The two gender rows act as a pair: one is selected, the other cleared, and the form's Sex
     * value is updated to match.
     */
    private void selectMale() {
        ll_gender_male.setSelected(true);
        ll_gender_female.setSelected(false);

        updateFormGender();
    }

    private void selectFemale() {
        ll_gender_male.setSelected(false);
        ll_gender_female.setSelected(true);

        updateFormGender();
    }


}
