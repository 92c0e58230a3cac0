/*
 * Shows one disaster text record. The header text, record ID, title and time come from the
 * launching intent, and the web view shows a loading placeholder while DataCache fetches the
 * record by ID. When OnDataFetched receives the data, the first row's title and report time
 * replace the header, and the remaining columns are rendered as an HTML definition list.
 */
package com.beltavel.lzweather.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.beltavel.lzweather.R;
import com.beltavel.lzweather.data.DataCache;
import com.beltavel.lzweather.data.RequestQueue;
import com.beltavel.lzweather.frame.LZDataSet;
import com.beltavel.lzweather.view.L2NavBar;

import java.util.Map;

public class DisasterTextActivity extends Activity implements RequestQueue.CacheDataListener {
	private L2NavBar lnb_top;
    private TextView tv_nav_title;
    private TextView tv_title;
    private TextView tv_time;
    private WebView wv_content;
    private String ID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zh_text);
		getControls();
		init(savedInstanceState);
	}

	protected void init(Bundle savedInstanceState) {
		lnb_top.getRightButton().setVisibility(View.INVISIBLE);
		lnb_top.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				do_return();
			}
		});
		getParam();
	}

	/**
	 * The placeholder is loaded before the request is issued, so the fetched content overwrites it
	 * when it arrives.
	 */
	private void getParam() {
		Intent intent = getIntent();
		String title = intent.getStringExtra("nav_title");
		tv_nav_title.setText(title);
		ID = intent.getStringExtra("ID");
		title = intent.getStringExtra("title");
		tv_title.setText(title);
		String time = intent.getStringExtra("time");
		tv_time.setText(time);
		wv_content.loadDataWithBaseURL(null, "<meta charset=\"utf-8\">正在读取...", "text/html", "utf-8", null);
		loadContent();
	}
	
	private void loadContent(){
		DataCache.request(DataCache.category.disaster_text, ID, null, false, this);
	}
	
    @Override
    public void onStart(){
    	super.onStart();
    }
	
	protected void getControls() {
		lnb_top = (L2NavBar) findViewById(R.id.lnb_top);
		tv_nav_title = lnb_top.getTitleView();
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_time = (TextView)findViewById(R.id.tv_time);
		wv_content = (WebView)findViewById(R.id.wv_content);
	}

	private void do_return() {
		finish();
	}

	/**
	 * A null dataset, or one with no rows, leaves the placeholder in place. Title and time are
	 * found by column name in the head map, while the list loop skips columns by position; a row
	 * of five columns yields three term and value pairs.
	 */
	@Override
	public void OnDataFetched(LZDataSet dataset) {
		if(dataset == null) return;
		Map<String, Integer> col_idx = dataset.getHead();
		String[] columns = dataset.getColumns();
		String[][] contents = dataset.getRows();
        String title,time = "";
        String summary = "<dl>";
		if(contents.length < 1)
			return;
		String[] data = contents[0];
		title =  data[col_idx.get("标题")];
		time = data[col_idx.get("上报时间")];
		// the first two columns are shown as title and time; the rest go into the list
		for(int i = 2; i < data.length; i++){
			summary += "<dt><b>"+htmlText(columns[i])+"</b></dt><dd>"+htmlText(data[i])+"</dd>\n";
		}
		summary += "</dl>";
		
		tv_title.setText(title);
		tv_time.setText(time);
		wv_content.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
	}

	/**
	 * Escapes markup characters so field text is shown literally; a null value appears as the text
	 * null.
	 */
	private static String htmlText(String s) {
		return s == null ? "null" : TextUtils.htmlEncode(s);
	}
}
