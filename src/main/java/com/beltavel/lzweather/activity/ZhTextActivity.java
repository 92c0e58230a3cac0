/*
 * Shows one text item picked by the "ID" intent extra. The nav title, title and time come straight
 * from intent extras, while the body is requested through DataCache under the zhtext category.
 * Control runs onCreate → getControls → init → getParam → loadContent, and DataCache answers
 * through OnDataFetched. When the cached copy is stale, that callback can receive the stale copy
 * first and the server's data later. The body, the first row's "全文" column, is loaded into the
 * WebView as HTML.
 */
package com.beltavel.lzweather.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.beltavel.lzweather.R;
import com.beltavel.lzweather.data.DataCache;
import com.beltavel.lzweather.data.RequestQueue;
import com.beltavel.lzweather.frame.LZDataSet;
import com.beltavel.lzweather.view.L2NavBar;

import java.util.Map;

public class ZhTextActivity extends Activity implements RequestQueue.CacheDataListener {

    private L2NavBar lnb_top;
    private TextView tv_nav_title;
    private TextView tv_title;
    private TextView tv_time;
    private WebView wv_content;
    private String ID;

    /**
     * getParam reads views bound in getControls, so init must come after it, as in onCreate.
     */
    protected void init(Bundle savedInstanceState) {
        lnb_top.getRightButton().setVisibility(View.INVISIBLE);
        lnb_top.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                do_return();
            }
        });
        getParam();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zh_text);

        getControls();

        init(savedInstanceState);
    }

    private void getParam() {
        Intent intent = getIntent();
        String nav_title = intent.getStringExtra("nav_title");
        tv_nav_title.setText(nav_title);
        ID = intent.getStringExtra("ID");
        String title = intent.getStringExtra("title");
        tv_title.setText(title);
        String time = intent.getStringExtra("time");
        tv_time.setText(time);
        // A loading notice is shown until data arrives. The meta tag declares UTF-8 so the Chinese
        // text is decoded correctly.
        wv_content.loadDataWithBaseURL(null,"<meta charset=\"utf-8\">正在读取...","text/html", "utf-8",null);
        loadContent();
    }

    private void loadContent() {
        // forceFetch is false, so a cached file younger than one minute is delivered without a
        // network call. A null sParam keys the cache on the ID alone.
        DataCache.request(DataCache.category.zhtext,ID,null,false, this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    protected void getControls() {
        lnb_top = findViewById(R.id.lnb_top);
        tv_nav_title = lnb_top.getTitleView();
        tv_title = findViewById(R.id.tv_title);
        tv_time = findViewById(R.id.tv_time);
        wv_content = findViewById(R.id.wv_content);
    }

    private void do_return() {
        finish();
    }

    @Override
    public void OnDataFetched(LZDataSet dataset) {
        // On a null dataset or an empty row set, the loading notice stays on screen.
        if (dataset == null) {
            return;
        }
        Map<String, Integer> head = dataset.getHead();
        String[][] rows = dataset.getRows();
        dataset.getOutput();
        if (rows.length < 1) {
            return;
        }
        // head maps column names to indexes within each row. The "全文" column must be present,
        // because unboxing a missing index fails.
        String txt = rows[0][head.get("全文")];
        // Each pass decodes one level of entities and drops literal tags. Two passes turn
        // "&amp;lt;p&amp;gt;" into "<p>", which the WebView renders.
        txt = Html.fromHtml(txt).toString();
        txt = Html.fromHtml(txt).toString();
        wv_content.loadDataWithBaseURL(null,txt,"text/html", "utf-8",null);
    }
}
