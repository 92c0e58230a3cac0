/*
 * Shows an image fetched by URL, with a progress spinner that appears only when a fetch is slow.
 * setImageUrl hides both children, marks a fetch as running, posts a delayed message to the
 * handler and asks Global for the bitmap. The handler reveals the spinner only if the loading flag
 * is still set after 1.5 s. The fetch callback clears that flag, shows the bitmap and hides the
 * spinner.
 */
package com.beltavel.lzweather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.beltavel.lzweather.R;
import com.beltavel.lzweather.frame.Global;

public class NetImageView extends FrameLayout{
    private ImageView iv_image;
    private ProgressBar pb_loading;
    /**
     * True from setImageUrl until the bitmap callback. showLoading checks it, so a fetch that ends
     * within the delay never flashes the spinner.
     */
    private boolean loading;
    public NetImageView(Context context) {
        super(context);
        init(context, null, 0);
    }
    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }
    public NetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
    private void init (Context context,AttributeSet attrs,int defStyleAttr){
        // 加载布局文件
        LayoutInflater.from(getContext()).inflate(R.layout.network_image_view, this, true);
        // 获取控件
        pb_loading = (ProgressBar)findViewById(R.id.pb_loading);
        iv_image = (ImageView)findViewById(R.id.iv_image);
        // 隐藏
        iv_image.setVisibility(View.INVISIBLE);
    }
    public void setImageUrl(String url){
        loading = true;
        pb_loading.setVisibility(View.INVISIBLE);
        iv_image.setVisibility(View.INVISIBLE);
        // For example, a fetch done after 400 ms has already cleared loading, so at 1500 ms
        // showLoading does nothing. A fetch still pending at 1500 ms shows the spinner until the
        // callback hides it.
        mHandler.sendEmptyMessageDelayed(0,1500);
        Global.$().getImage(new Global.BitmapListener(url) {
            @Override
            public void onBitmapFetched(Bitmap bitmap) {
                loading = false;
                // 设置图片
                iv_image.setImageBitmap(bitmap);
                pb_loading.setVisibility(View.INVISIBLE);
                iv_image.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view. Any
     * message, whatever its what, triggers showLoading.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showLoading();
        }
    };
    private void showLoading (){
        if (loading){
            pb_loading.setVisibility(View.VISIBLE);
        }
    }
}
