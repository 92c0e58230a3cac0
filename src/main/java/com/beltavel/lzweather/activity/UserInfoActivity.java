/*
 * Shows the signed-in person's name, department and duty, taken from the shared
 * Global.person_info, and offers logout and a link to the privacy screen. onCreate inflates the
 * layout, getControls binds the views to fields, and init then wires the listeners and fills the
 * text. init must run after getControls, or every field it touches is still null. Logging out
 * calls logout on the shared person object and then closes this screen.
 */
package com.beltavel.lzweather.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltavel.lzweather.R;
import com.beltavel.lzweather.frame.Global;
import com.beltavel.lzweather.frame.PersonInfo;
import com.beltavel.lzweather.view.L2NavBar;

public class UserInfoActivity extends Activity {

    private L2NavBar lnb_top;
    private TextView tv_name;
    private TextView tv_department;
    private TextView tv_duty;
    private Button btn_logout;
    private LinearLayout ll_privacy ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        getControls();

        init(savedInstanceState);
    }

    private void init(Bundle savedInstanceState) {
        // The right nav button is hidden because this screen has no action for it. The left one
        // only closes the activity.
        lnb_top.getRightButton().setVisibility(View.INVISIBLE);
        lnb_top.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                do_logout();
            }
        });

// Global.person_info is used without a null check, so it must be set before this activity is
// started.
PersonInfo person_info = Global.person_info;
        tv_name.setText(person_info.getName());
        tv_department.setText(person_info.getDepartment());
        tv_duty.setText(person_info.getDuty());

        ll_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UserInfoActivity.this, UserPrivacyActivivy.class));
            }
        });
	}

    protected void getControls() {
        lnb_top = findViewById(R.id.lnb_top);
        tv_name=findViewById(R.id.tv_name);
        tv_department=findViewById(R.id.tv_department);
        tv_duty=findViewById(R.id.tv_duty);
        btn_logout=findViewById(R.id.btn_logout);
        ll_privacy=findViewById(R.id.ll_privacy);

    }
    /**
     * Only the shared person object is changed here. The screen then finishes, which returns to
     * whatever activity started it.
     */
    private void do_logout(){
        Global.person_info.logout();
        finish();
    }
}
