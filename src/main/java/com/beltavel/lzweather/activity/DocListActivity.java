/*
 * Lists document products for the current action and opens the one that is tapped. On the first
 * start, onStart builds the ProductAdapter from the action's code, type and show_unread flag; on
 * later starts it only reloads the adapter. A tap opens either a text viewer or a PDF viewer. For
 * actions that track unread items, the tap then reports the item as read, and the list reloads
 * when the server call answers.
 */
package com.beltavel.lzweather.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beltavel.lzweather.R;
import com.beltavel.lzweather.data.ActionEntry;
import com.beltavel.lzweather.data.ProductAdapter;
import com.beltavel.lzweather.data.ProductEntry;
import com.beltavel.lzweather.frame.Global;
import com.beltavel.lzweather.frame.LZWebService;

import java.util.List;

public class DocListActivity extends Level2_Activity {
	private ListView lv_product;
	private ProductAdapter adapter;	
	@Override
	protected void getControls() {
		super.getControls();
		lv_product = (ListView) findViewById(R.id.lv_list);
		lv_product.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				if(adapter == null)
					return;
				ProductEntry en = (ProductEntry) adapter.getItem(position);
				boolean ok = false;
				// Actions of type "zh" open in ZhTextActivity. Any other type, including null,
				// goes to PDFActivity with the entry's file_name as the URL.
				if("zh".equals(getAction().type))
					ok = launchZhText(en);
				else
					ok = launchPDF(en);
				// Both launchers return true unconditionally, so every tap that reaches a launcher
				// is followed by a mark attempt.
				if(ok)
					mark_product(en);
			}			
		});
		// getControls runs from onCreate before onStart, so on first creation the adapter is still
		// null here and gets attached in onStart.
		if(adapter!=null) {
			lv_product.setAdapter(adapter);
		}
	}
	@Override
	public void onStart() {
		super.onStart();				
		if(adapter == null) {
			ActionEntry act = this.getAction();
			adapter = new ProductAdapter(this, act.code, act.type, act.show_unread);
			lv_product.setAdapter(adapter);
		}
		else {
			// A later start keeps the existing adapter and its list binding and only reloads the
			// data.
			adapter.loadData();
		}
		lnb_top.getRightButton().setVisibility(View.INVISIBLE);
	}
	private boolean launchZhText(ProductEntry en) {
		Intent intent = new Intent(this, ZhTextActivity.class);
		 
		intent.putExtra("ID", en.ID);intent.putExtra("title", en.title);intent.putExtra("time", en.pub_time); intent.putExtra("nav_title", getAction().title);
		startActivity(intent);
		return true;
	}
    /**
     * Returns true when at least one activity matches the intent with MATCH_DEFAULT_ONLY; an empty
     * result gives false.
     */
    public static boolean isIntentAvailable(Context context,Intent intent) {  
        final PackageManager packageManager = context.getPackageManager();  
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,  
                PackageManager.MATCH_DEFAULT_ONLY);  
        return list.size() > 0;  
    }  
	private boolean launchPDF(ProductEntry en) {
		Intent intent = new Intent(this, PDFActivity.class);
		intent.putExtra(PDFActivity.PDF_TITLE, en.title);		 
		intent.putExtra(PDFActivity.PDF_FILE_URL, en.file_name);
		startActivity(intent);	
		return true;
	}
	
	/**
	 * Skips the network call when the action does not show unread state or the entry is already
	 * read.
	 */
	private void mark_product(ProductEntry en) {
		if(!getAction().show_unread)
			return;
		if(en.read)
			return;
		// The Handler is created on the thread running onItemClick, so the reload in handleMessage
		// runs there, whatever the message holds.
		LZWebService.markRead(Global.person_info.getID(), getAction().getCode(), en.ID, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				adapter.loadData();				
			}
		});
	}
	@Override
	protected int getlayout() {
		return R.layout.activity_doc_list;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		
	}
}
