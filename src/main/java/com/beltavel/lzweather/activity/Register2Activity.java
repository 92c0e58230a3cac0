/*
 * Collects the member's chosen favorites and submits the registration. onStart binds the shared
 * Global.person_info favorites to the grid. The submit button copies those favorites into the
 * shared form under "Attention" and sends the form through LZWebService.memberRegister with a
 * regHandler. The handler closes the progress dialog, parses the JSON reply into an LZDataSet and
 * reads ResultTag and ResultStr from its output map. A tag of "1" counts as success, and closing
 * the success dialog finishes the activity and posts REGISTER_SUCCESS through NotifyCenter.
 */
package com.beltavel.lzweather.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;

import com.beltavel.lzweather.R;
import com.beltavel.lzweather.data.InputForm;
import com.beltavel.lzweather.frame.Global;
import com.beltavel.lzweather.frame.LZDataSet;
import com.beltavel.lzweather.frame.LZWebService;
import com.beltavel.lzweather.frame.NotifyCenter;
import com.beltavel.lzweather.view.L2NavBar;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Register2Activity extends Activity {

	private ProgressDialog prog_dialog;
	private L2NavBar lnb_top;
	private GridView gv_list;
	private Button btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register2);
		getControls();
	}

	private void getControls(){
		lnb_top = (L2NavBar) findViewById(R.id.lnb_top);
		ImageButton btn_left = lnb_top.getLeftButton();
		btn_left.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
		ImageButton btn_right = lnb_top.getRightButton();
		btn_right.setVisibility(View.INVISIBLE);
		
		gv_list= (GridView)findViewById(R.id.gv_list);
		btn_submit= (Button)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			    do_submit();
				
			}
		});
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// Runs each time the activity becomes visible, so the grid rebinds to the current
		// favorites object after returning from another screen.
		gv_list.setAdapter(Global.person_info.getFavorites());
	}
	
	private void do_submit(){
		prog_dialog = ProgressDialog.show(this, "提示", "正在等待注册结果..");
		InputForm form = Global.person_info.getForm();
		form.set("Attention",Global.person_info.getFavorites().toString());
		try {
			// An exception from building or sending the request is reported as an incomplete form;
			// the dialog is cancelled first so it does not stay on screen.
			LZWebService.memberRegister(form, new regHandler());
		} catch (Exception e){
			e.printStackTrace();
			prog_dialog.cancel();
			Global.messageBox(this, "提示", "表单不完整");
		}
	}
	
	/**
	 * Created in do_submit on the UI thread, so handleMessage also runs there and may touch views
	 * and dialogs directly.
	 */
	private class regHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			prog_dialog.cancel();
			Bundle b = msg.getData();
			String result = b.getString("result");
			JSONObject json = null;
			try {
				json = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			LZDataSet table = LZDataSet.parse(json);
			if(table == null){
				return;
			}
			Map <String,String> out = table.getOutput();
			String result_str = out.get("ResultStr");
			String result_tag = out.get("ResultTag");
			// Compared as "1".equals, so a missing ResultTag falls to the failure branch instead
			// of throwing.
			if("1".equals(result_tag)){
				Global.messageBox(Register2Activity.this, "注册成功", result_str,"知道了",new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Register2Activity.this.finish();
						NotifyCenter.sendNotify("REGISTER_SUCCESS");

					}
				});
			} else {
				Global.messageBox(Register2Activity.this, "注册失败", result_str);
			}
			Global.debugLog("abc", result);			
		}
		
	}
}
