/*
 * Compound warning view that inflates the warning_view layout into itself and looks up its icon
 * and text children once. Every constructor goes through init, so setText can be used right after
 * construction; the text is passed straight to the cached label.
 */
package com.beltavel.lzweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltavel.lzweather.R;

public class WarningView2 extends FrameLayout {

    private ImageView iv_icon;
    private TextView tv_text;

    // Constructors
    public WarningView2(Context context) {
        super(context);
        init(context, null, 0);
    }

    public WarningView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public WarningView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Attaching with this view as root is what lets getControls find the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.warning_view, this, true);
        getControls();
    }

    private void getControls() {
        iv_icon = findViewById(R.id.iv_icon);
        tv_text = findViewById(R.id.tv_text);
    }

    public void setText(String text) {
        tv_text.setText(text);
    }
}
