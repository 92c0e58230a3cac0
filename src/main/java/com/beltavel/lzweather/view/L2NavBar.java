/*
 * A navigation header that inflates a layout holding a colored panel, left and right image
 * buttons, and a title. It applies the bar color, both icons and the title from XML attributes.
 * The getters hand out the title view and both buttons, so callers can attach click handlers or
 * change them after inflation.
 */
package com.beltavel.lzweather.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltavel.lzweather.R;

public class L2NavBar extends FrameLayout {
    private LinearLayout ll_panel;
    private ImageButton ib_left;
    private ImageButton ib_right;
    private TextView tv_title;

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Inflation must happen before getControls, and both must happen before the attribute
        // setters, which write into the looked-up child views.
        LayoutInflater.from(getContext()).inflate(R.layout.nav_header, this, true);
        getControls();
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.L2NavBar, defStyle, 0);
        if (a != null) {
            int c = a.getIndexCount();
            for (int i=0; i<c; i++) {
                int x = a.getIndex(i);
                switch (x) {
                    case R.styleable.L2NavBar_nav_bar_color: // bar color
                        setBGColor(a.getColor(x, 0xFF0000FF));
                        break;
                    case R.styleable.L2NavBar_nav_left_icon: // left icon
                        setLeftIcon(a.getDrawable(x));
                        break;
                    case R.styleable.L2NavBar_nav_right_icon: // right icon
                        setRightIcon(a.getDrawable(x));
                        break;
                    case R.styleable.L2NavBar_nav_title: // title
                        setText(a.getString(x));
                        break;
                    default:
                        break;
                }
            }
            a.recycle();
        }
    }

    /**
     * Colors the inflated panel rather than this frame itself.
     */
    public void setBGColor(int color) {
        ll_panel.setBackgroundColor(color);
    }

    public void setLeftIcon(Drawable drawable) {
        ib_left.setImageDrawable(drawable);
    }

    public void setRightIcon(Drawable drawable) {
        ib_right.setImageDrawable(drawable);
    }

    public void setText(String str) {
        tv_title.setText(str);
    }

    /**
     * Callers share these child views directly, so changes made through them show in the bar.
     */
    public TextView getTitleView() {
        return tv_title;
    }

    public ImageButton getLeftButton() {
        return ib_left;
    }
    public ImageButton getRightButton() {
        return ib_right;
    }

    private void getControls() {
        ll_panel = (LinearLayout)findViewById(R.id.ll_panel);
        // ib_left is bound to the view whose id is ib_go_back.
        ib_left = (ImageButton)findViewById(R.id.ib_go_back);
        tv_title = (TextView)findViewById(R.id.tv_nav_title);
        ib_right = (ImageButton)findViewById(R.id.ib_right);
    }

    public L2NavBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs, 0);
    }

    public L2NavBar(Context context) {
        super(context, null, 0);
        init(context, null, 0);
    }

    public L2NavBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
}
