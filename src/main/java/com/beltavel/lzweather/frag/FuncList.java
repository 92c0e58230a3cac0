/*
 * Builds a grid of function buttons from the category that getCatIndex selects, and subclasses
 * change only that index. Each action's button class is created by reflection, bound to its
 * ActionEntry and given a badge, and the fragment itself handles every button's clicks. A click
 * dispatches on the entry's action kind. Video and work-status actions fetch a URL through
 * DataCache and open it. Activity actions start the entry's activity class with its code, unread
 * flag and parameter as extras.
 */
package com.beltavel.lzweather.frag;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jauker.widget.BadgeView;
import com.beltavel.lzweather.R;
import com.beltavel.lzweather.data.ActionEntry;
import com.beltavel.lzweather.data.CategoryEntry;
import com.beltavel.lzweather.data.DataCache;
import com.beltavel.lzweather.data.LZWApp;
import com.beltavel.lzweather.data.RequestQueue;
import com.beltavel.lzweather.frame.Global;
import com.beltavel.lzweather.frame.LZDataSet;
import com.beltavel.lzweather.layout.TableLayout;
import com.beltavel.lzweather.view.L2NavBar;
import com.beltavel.lzweather.view.TopFitImageView;

import java.lang.reflect.Constructor;
import java.util.Map;

public class FuncList extends Fragment implements View.OnClickListener{
	
	private View rootView;
	
	private L2NavBar nb_top;
	private TopFitImageView tfiv_bg;
	private TableLayout tl_funcs;
	
	public FuncList(){
		super();
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState){
		
		// The view is inflated and filled only on the first call; later calls detach the kept view
		// from its old parent and return it.
		boolean created = rootView == null;
		
		if(created){
			rootView = inflater.inflate(R.layout.frag_func_list, container, false);
		}
		else{
			ViewGroup parent = (ViewGroup)rootView.getParent();
	        if (parent != null) 
	                parent.removeView(rootView);
		}
		if(created){
			getControls(rootView);
			setCatInfo();
		}
		return rootView;
	}
	
	private void getControls(View rootView){
		nb_top = (L2NavBar) rootView.findViewById(R.id.nb_top);
		tfiv_bg = (TopFitImageView) rootView.findViewById(R.id.tfiv_bg);
		tl_funcs = (TableLayout) rootView.findViewById(R.id.tl_funcs);
	}
	
	private void setCatInfo(){
        // Subclasses choose the category by overriding getCatIndex.
        CategoryEntry cat = LZWApp.category.get(getCatIndex());
		nb_top.setText(cat.title);
		nb_top.getLeftButton().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				do_user_op();
			}
		});
		nb_top.getRightButton().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				do_go_home();
			}
		});
		Drawable drawable = ContextCompat.getDrawable(getContext(), cat.bg_resid);
		tfiv_bg.setImage(drawable);
		tl_funcs.setLayoutPlan(cat.layout);
		// The table is emptied, then receives one button per action in list order.
		tl_funcs.removeAllViews();
		for(int i = 0; i < cat.actions.size(); i ++){
			ActionEntry action = cat.actions.get(i);
			try{
				// The button class needs a public constructor taking a Context; if creating or
				// wiring one action's button throws, the error is printed and the loop goes on to
				// the next action.
				Constructor<?> cons = action.button.getConstructor(Context.class);
				View v = (View) cons.newInstance(getContext());
				// Only holder views get their entry, and onClick ignores every other view.
				if(v instanceof ActionEntry.ActionEntryHolder){
					((ActionEntry.ActionEntryHolder) v).setEntry(action);
				}
				v.setOnClickListener(this);
				tl_funcs.addView(v);
				// The badge is kept on the ActionEntry, so other code holding the entry can reach
				// the button's badge.
				action.bv_badge = new BadgeView(getContext());
				action.bv_badge.setTargetView(v);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private void do_go_home(){
		Global.go_home();
	}
	
	@Override
	public void onClick(View view) {
		if(view instanceof ActionEntry.ActionEntryHolder){
			ActionEntry entry = ((ActionEntry.ActionEntryHolder) view).getEntry();
			// A holder with no entry yet does nothing.
			if(entry == null)
				return;
			// Action kinds other than these three cases do nothing.
			switch(entry.action){
			case video:
				String code = entry.getCode();
				showVideo(code);
				break;
			case workstatus:
				showWorkStatus();
				break;
			case activity:
				Intent intent = new Intent(getActivity(), entry.getActivityClass());
				intent.putExtra("code", entry.code);
				intent.putExtra("show_unread", entry.show_unread);
				intent.putExtra("param", entry.getParam());
				startActivity(intent);
				break;
			}
		}
	}
	
	private void showVideo(String code){
		// Asks the cache for the video dataset under this code; the URL is opened when the
		// listener fires.
		DataCache.request(DataCache.category.video, "", code, false, new RequestQueue.CacheDataListener(){
			@Override
			public void OnDataFetched(LZDataSet ds) {
				if(ds == null)
					return;
				Map<String, Integer> head = ds.getHead();
				String[][] data = ds.getRows();
				// Nothing opens for a null dataset or one with no rows; otherwise the first row's
				// value in the "URL" column, found through the head map, is opened.
				if(data.length < 1)
					return;
				int url_idx = head.get("URL");
				String url = data[0][url_idx];
				Global.openUrl(getActivity(), url);
			}
		});
	}
	
	private void showWorkStatus(){
		DataCache.request(DataCache.category.job, "", "", false, new RequestQueue.CacheDataListener(){
			@Override
			public void OnDataFetched(LZDataSet ds) {
				if(ds == null)
					return;
				// The work-status URL is read from the dataset's output map rather than from its
				// rows.
				Map<String, String> output = ds.getOutput();
				String url = output.get("URL");
				Global.openUrl(getActivity(), url);
			}
		});
	}
	
	private void do_user_op(){
		Global.doUserOp(getActivity());
	}

    /**
     * The default category is index 1; Monitor and Product override this.
     */
    protected int getCatIndex(){
        return 1;
    }
}
