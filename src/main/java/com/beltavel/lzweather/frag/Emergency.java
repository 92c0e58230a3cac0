/*
 * Shows a two-tab emergency list: tab 0 lists products for the action registered as "4010", and
 * tab 1 lists disaster reports. The view is inflated and wired only once, then reused on later
 * onCreateView calls. A segment selector swaps which adapter feeds the list and reloads it.
 * Tapping a product opens a text or PDF viewer depending on the action type. The report button
 * opens the report screen only for a logged-on user.
 */
package com.beltavel.lzweather.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.beltavel.lzweather.R;
import com.beltavel.lzweather.activity.DisasterReportActivity;
import com.beltavel.lzweather.activity.PDFActivity;
import com.beltavel.lzweather.activity.ZhTextActivity;
import com.beltavel.lzweather.data.ActionEntry;
import com.beltavel.lzweather.data.CategoryEntry;
import com.beltavel.lzweather.data.DisasterReportAdapter;
import com.beltavel.lzweather.data.DisasterReportEntry;
import com.beltavel.lzweather.data.LZWAdapter;
import com.beltavel.lzweather.data.LZWApp;
import com.beltavel.lzweather.data.ProductAdapter;
import com.beltavel.lzweather.data.ProductEntry;
import com.beltavel.lzweather.frame.Global;
import com.beltavel.lzweather.view.L2NavBar;
import com.beltavel.lzweather.view.SegmentView;

public class Emergency extends Fragment{
	
	private View rootView;
	private L2NavBar lnb_top;
	private Button btn_report;
	private ListView lv_list;
	private SegmentView sv_selector;
	private ActionEntry action;
	private LZWAdapter[] adapter;
	
	public Emergency(){
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// rootView outlives the fragment's view being destroyed and recreated, so inflation and
		// wiring happen only on the first call.
		boolean created = rootView == null;
		if(created){
			rootView = inflater.inflate(R.layout.frag_emergency, container, false);
		}
		else{
			// A reused view may still sit in its old container, and Android refuses to add a view
			// that already has a parent, so it is detached first.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if(parent != null){
				parent.removeView(rootView);
			}
		}
		
		// Order matters: getControls fills the fields that setCatInfo and init read, and init
		// calls do_select, which needs lv_list and sv_selector.
		if(created){
			getControls(rootView);
			setCatInfo();
			init();
		}
		return rootView;
	}
	
	/**
	 * Both adapters are built up front, indexed to match the selector's segments, and the list
	 * starts on whichever segment is currently selected.
	 */
	private void init(){
		action = LZWApp.getAction("4010");
		adapter = new LZWAdapter[2];
		ProductAdapter product_adapter = 
				new ProductAdapter(getContext(), action.getCode(), action.type, action.show_unread);
		adapter[0] = product_adapter;
		DisasterReportAdapter dr_adapter = new DisasterReportAdapter(getContext());
		adapter[1] = dr_adapter;
		int index = sv_selector.getSelected();
		do_select(index);
		btn_report.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				do_report();
			}
		});
	}
	
	private void setCatInfo(){
		// The title and nav buttons come from the category at index 3 of the app's category list.
		CategoryEntry cat = LZWApp.category.get(3);
		lnb_top.setText(cat.title);
		lnb_top.getLeftButton().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				do_user_op();
			}
		});
		lnb_top.getRightButton().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				do_go_home();
			}
		});
	}
	
	private void getControls(View rootView){
		lnb_top = (L2NavBar) rootView.findViewById(R.id.lnb_top);
		btn_report = (Button) rootView.findViewById(R.id.btn_report);
		lv_list = (ListView) rootView.findViewById(R.id.lv_list);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
						do_item_click(position);
			}
		});
		sv_selector = (SegmentView) rootView.findViewById(R.id.sv_selector);
		sv_selector.setSegmentListener(new SegmentView.SegmentListener() {
			@Override
			public boolean can_change(int old_id, int new_id) {
				return true;
			}
			@Override
			public void segment_changed(int id) {
				do_select(id);
			}
		});
	}
	
	private void do_user_op(){
		Global.doUserOp(getActivity());
	}
	
	private void do_go_home(){
		Global.go_home();
	}
	
	private void do_report(){
		// Only a logged-on user can report; anyone else is sent into the user operation flow
		// instead.
		if(Global.person_info.isLogon()){
			Intent intent = new Intent(getActivity(), DisasterReportActivity.class);
			startActivity(intent);
		}
		else{
			Global.doUserOp(getContext());
		}
	}
	
	/**
	 * index goes straight into adapter, so it must be 0 or 1; each switch reattaches the adapter
	 * and calls loadData again, so returning to a tab reloads it.
	 */
	private void do_select(int index){
		LZWAdapter adp = adapter[index];
		lv_list.setAdapter(adp);
		adp.loadData();
	}
	
	private void do_item_click(int position){
		// The item comes from the selected segment's adapter, the same one do_select placed on the
		// list, so the position refers to that adapter's rows.
		Object item = adapter[sv_selector.getSelected()].getItem(position);
		if(item instanceof DisasterReportEntry){
			DisasterReportEntry it = (DisasterReportEntry) item;
		}
		else if(item instanceof ProductEntry){
			ProductEntry it = (ProductEntry) item;
			launchContent(it);
		}
	}
	
	private void launchContent(ProductEntry entry){
		
		// Only the type "zh" opens the text viewer; any other type, null included, opens the PDF
		// viewer.
		if("zh".equals(action.type)){
			launchZhText(entry);
		}
		else{
			launchPDF(entry);
		}
	}
	
	/**
	 * The entry's ID, title and publish time are passed, with the action's title used for the
	 * viewer's nav bar.
	 */
	private boolean launchZhText(ProductEntry entry){
		Intent intent = new Intent(getContext(), ZhTextActivity.class);
    	intent.putExtra("ID", entry.ID);
    	intent.putExtra("title", entry.title);
    	intent.putExtra("time", entry.pub_time);
    	intent.putExtra("nav_title", action.title);
    	startActivity(intent);
    	return true;
	}
	
	/**
	 * The viewer gets the entry's title and its file_name as the PDF URL, keyed by PDFActivity's
	 * constants.
	 */
	private boolean launchPDF(ProductEntry entry){
		Intent intent = new Intent(getContext(), PDFActivity.class);
		intent.putExtra(PDFActivity.PDF_TITLE, entry.title);
		intent.putExtra(PDFActivity.PDF_FILE_URL, entry.file_name);
		startActivity(intent);
		return true;
	}
}
