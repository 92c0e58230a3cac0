/*
 * Base class for second-level screens. onCreate inflates the subclass layout, finds the nav bar
 * controls and reads the launching intent's extras, and only then calls the subclass init. The
 * action looked up from the "code" extra, the div_area flag and the category id stay available to
 * subclasses through the getters.
 */
package com.beltavel.lzweather.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beltavel.lzweather.R;
import com.beltavel.lzweather.data.ActionEntry;
import com.beltavel.lzweather.data.LZWApp;
import com.beltavel.lzweather.frame.NotifyCenter;
import com.beltavel.lzweather.view.L2NavBar;

abstract public class Level2_Activity extends Activity{
	protected ImageButton ib_go_back;
	protected ImageButton ib_right;
	protected TextView tv_title;
	protected L2NavBar lnb_top;
	private ActionEntry action;
	private boolean div_area = false;
	private String category_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(getlayout());
        // getParam writes to tv_title and ib_right, so the controls must be found before the
        // extras are read.
        getControls();        
        getParam();
        init(savedInstanceState);
	}
	private void getParam() {
        String code = (String) getIntent().getCharSequenceExtra("code");
        div_area = getIntent().getBooleanExtra("div_area", false);
        // LZWApp resolves the code to an ActionEntry; its title is used below when no category
        // title is given.
        this.action = LZWApp.getAction(code);
        category_id = (String) getIntent().getCharSequenceExtra("category_id");
        String category_title = (String) getIntent().getCharSequenceExtra("category_title");
        // Without a "category_title" extra, the action title is shown and the right button stays
        // visible. With one, the category title is shown and the right button is removed from the
        // layout.
        boolean action_as_title = category_title == null;
        this.tv_title.setText(action_as_title?action.title:category_title);
        this.ib_right.setVisibility(action_as_title?View.VISIBLE:View.GONE);
	}
	/**
	 * Subclasses override this, call super first and then look up their own views. Layouts without
	 * an L2NavBar must supply the tv_nav_title, ib_go_back and ib_right ids.
	 */
	protected void getControls() {
		lnb_top = (L2NavBar) findViewById(R.id.lnb_top);
		if(lnb_top != null) {
			tv_title = lnb_top.getTitleView();
			ib_go_back = lnb_top.getLeftButton();
			ib_right = lnb_top.getRightButton();
		}
		else {
			tv_title = (TextView) findViewById(R.id.tv_nav_title);			
			ib_go_back = (ImageButton) findViewById(R.id.ib_go_back);
			ib_right = (ImageButton) findViewById(R.id.ib_right);
		}	
		ib_go_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}		
		});
		// The right button closes this screen and then sends the GO_HOME notification.
		ib_right.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				NotifyCenter.sendNotify("GO_HOME");				
			}
		});
	}
	public ActionEntry getAction() {
		return action;
	}
	public boolean get_div_area() {
		return div_area;
	}
	public String get_category() {
		return category_id;
	}
	
	abstract int getlayout();
	abstract void init(Bundle savedInstanceState);
}
