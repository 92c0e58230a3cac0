/*
 * Shows a PDF whose URL and title arrive as intent extras. On every onStart the title is set and
 * FileCache is asked for a local copy of the file; the result comes back through onFileGet, which
 * either loads the file into the PDFView or replaces the title with a download-failure message.
 */
package com.beltavel.lzweather.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.beltavel.lzweather.R;
import com.beltavel.lzweather.frame.FileCache;
import com.beltavel.lzweather.view.L2NavBar;

import java.io.File;

public class PDFActivity extends Activity implements FileCache.FileCacheListener{

    /**
     * Intent extra keys callers use to pass the PDF location and the title shown in the nav bar.
     */
    public static String PDF_FILE_URL = "pdf_url";
    public static String PDF_TITLE = "pdf_title";

    private L2NavBar lnb_top;
    private TextView tv_title;
    private PDFView pv_pdf;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        getControls();
        init(savedInstanceState);
    }

    /**
     * Hides the unused right nav button and makes the left one close the screen.
     */
    protected void init(Bundle savedInstanceState) {
        lnb_top.getRightButton().setVisibility(View.INVISIBLE);
        lnb_top.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                do_return();
            }
        });
    }

    protected void getControls()
    {
        lnb_top = (L2NavBar)findViewById(R.id.lnb_top);
        // The title text view belongs to the nav bar, so it is taken from lnb_top rather than
        // looked up by id.
        tv_title = lnb_top.getTitleView();
        pv_pdf = (PDFView)findViewById(R.id.pv_pdf);
    }

    private void do_return() {
        finish();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        lnb_top.getRightButton().setVisibility(View.INVISIBLE);

        // Runs on every start, so the file is requested again whenever the activity becomes
        // visible.
        Intent intent = getIntent();

        String title = intent.getStringExtra(PDF_TITLE);
        String url = intent.getStringExtra(PDF_FILE_URL);

        tv_title.setText(title);

        load_pdf(url);
    }

    private void load_pdf(String url) {
        // get pdf file from cache.
        FileCache.get_file(url,this);
    }
    @Override
    public void onFileGet(boolean success, String path) {
        if(success) {
            load_pdf_from_file(path);
        }
        else
        {
            report_error();
        }
    }

    /**
     * Pages scroll vertically, start at the first page, use no password and show no scroll handle.
     */
    private void load_pdf_from_file(String path) {
        File file = new File(path);
        pv_pdf.fromFile(file)
                .enableSwipe(true) // allows to block changing pages using swipe
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .enableAnnotationRendering(false) // render annotations (such as comments, colors or forms)
                .password(null)
                .scrollHandle(null)
                .load();
    }

    private void report_error() {
        // The failure message is written into the title view, so the original title is lost once
        // the download fails.
        tv_title.setText("文件下载失败");
    }

}
