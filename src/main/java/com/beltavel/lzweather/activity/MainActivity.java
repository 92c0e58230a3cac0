/*
 * Hosts the app's top level as fragment tabs built from LZWApp.category, each with an icon, a
 * title and a badge. onCreate initialises Global before building the tabs. It also registers
 * receivers for "BADGE_CHANGED", which refreshes badges through LZWApp, and "GO_HOME", which
 * switches to the first tab; onDestroy unregisters both. LZWApp.updateFuncDef runs on every start
 * and every tab switch.
 */
package com.beltavel.lzweather.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.beltavel.lzweather.R;
import com.beltavel.lzweather.data.CategoryEntry;
import com.beltavel.lzweather.data.LZWApp;
import com.beltavel.lzweather.frame.Global;

import java.util.List;

public class MainActivity extends FragmentActivity implements TabHost.OnTabChangeListener {		
	private LayoutInflater layoutInflater;
	private FragmentTabHost mTabHost = null;   
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Global.$().init(this);
        setupTabs();
        registerReceiver(badge_receiver, new IntentFilter("BADGE_CHANGED"));
        registerReceiver(go_home_receiver, new IntentFilter("GO_HOME"));
	}
	/**
	* 初始化组件
	*/
	private void setupTabs() {
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);	
		mTabHost.setOnTabChangedListener(this);
		// FragmentTabHost needs setup with the fragment manager and content container before any
		// addTab call.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		
        TabWidget tabWidget = mTabHost.getTabWidget(); 
        tabWidget.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        
		List<CategoryEntry> lst = LZWApp.category;
		for(int i=0;i<lst.size();i++) {
			// Each tab's id is the entry title, and the entry's cls is the fragment class created
			// when that tab is shown.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(lst.get(i).title);
			tabSpec.setIndicator(getTabItemView(lst.get(i)));
			mTabHost.addTab(tabSpec, lst.get(i).cls, null);
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		LZWApp.updateFuncDef();
	}
	@Override
	public void onStart() {
		super.onStart();
		LZWApp.updateFuncDef();
	}
	private View getTabItemView(CategoryEntry en) {
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		
		FrameLayout fl_top = (FrameLayout) view.findViewById(R.id.fl_top);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		TextView textView = (TextView) view.findViewById(R.id.tv_weather);
		imageView.setImageResource(en.icon_resid);
		// The BadgeView is stored on the category entry, so code holding the entry can later
		// update this tab's badge.
		en.badge = new BadgeView(this);
		fl_top.addView(en.badge);
		
		textView.setText(en.title);
		view.setTag(en.tag);
		// A hidden entry still gets a tab; only its indicator is gone, so tab indices count hidden
		// entries too.
		if(!en.visible)
			view.setVisibility(View.GONE);
		return view;
	}
	private BroadcastReceiver badge_receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			LZWApp.updateBadge();
		}};
	private BroadcastReceiver go_home_receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			go_home();		
		}};
	@Override
	public void onDestroy() {
		unregisterReceiver(go_home_receiver);
		unregisterReceiver(badge_receiver);
		super.onDestroy();
	}
	private void go_home() {
		// Index 0 is the first entry of LZWApp.category, whether or not that entry is visible.
		mTabHost.setCurrentTab(0);
	}
	
}
