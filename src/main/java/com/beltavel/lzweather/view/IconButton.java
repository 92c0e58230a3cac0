/*
 * Shows an icon above or beside a text label by inflating a layout that holds both views. The icon
 * and text come either from XML attributes or from an ActionEntry passed to setEntry. setEntry
 * keeps that entry so that getEntry can return it later.
 */
package com.beltavel.lzweather.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltavel.lzweather.R;
import com.beltavel.lzweather.data.ActionEntry;

public class IconButton extends FrameLayout implements ActionEntry.ActionEntryHolder {
    private ImageView iv_icon;
    private TextView tv_text;
    private ActionEntry action;

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs, 0);
    }

    public IconButton(Context context) {
        super(context, null, 0);
        init(context, null, 0);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Inflating must come first: getControls looks up iv_icon and tv_text in the inflated
        // views, and setIcon and setText used below write into them.
        LayoutInflater.from(getContext()).inflate(R.layout.icon_button, this, true);
        getControls();
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.IconButton, defStyle, 0);
        if (a != null) {
            int c = a.getIndexCount();
            for (int i=0; i<c; i++) {
                int x = a.getIndex(i);
                // Each attribute index can match at most one case across the two switches, so an
                // attribute is applied once.
                switch (x) {
                    case R.styleable.IconButton_icon_button_icon: // icon
                        setIcon(a.getDrawable(x));
                        break;
                }
                switch (x) {
                    case R.styleable.IconButton_icon_button_text: // text
                        setText(a.getString(x));
                        break;
                    default:
                        break;
                }
            }
            a.recycle();
        }
    }

    @Override
    public void setEntry(ActionEntry sourceAction) {
        // sourceAction must not be null, because its title and icon fields are read directly.
        action = sourceAction;
        setText(sourceAction.title);
        // The entry's icon field is used as a drawable resource id.
        setIcon(ContextCompat.getDrawable(getContext(), sourceAction.icon));
        invalidate();
    }

    @Override
    public ActionEntry getEntry() {
        return action;
    }

    public void setIcon(Drawable drawable) {
        iv_icon.setImageDrawable(drawable);
    }

    public void setText(String str) {
        tv_text.setText(str);
    }

    private void getControls() {
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_text = (TextView) findViewById(R.id.tv_text);
    }
}
