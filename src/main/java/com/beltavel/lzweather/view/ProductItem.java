/*
 * Shows one product row with a title and a publish time, and greys the title once the product is
 * read. init inflates the row layout detached, gives it match-parent width and wrap-content
 * height, finds the children in it and then adds it to this frame. setProduct fills the texts and
 * passes the read flag to setRead. With show_unread false, every title uses the document colour:
 * setShowUnread sets it at once, and later setRead calls return early.
 */
package com.beltavel.lzweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltavel.lzweather.R;
import com.beltavel.lzweather.data.ProductEntry;
import com.beltavel.lzweather.frame.Global;

public class ProductItem extends FrameLayout {
    private ProductEntry product;
    private TextView tv_title;
    private TextView tv_time;
    /**
     * Starts true, so rows show read state unless setShowUnread(false) is called.
     */
    private boolean show_unread = true;
    private FrameLayout fl_read;
    private View rootView;

    public ProductItem(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ProductItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ProductItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context,AttributeSet attrs,int defStyleAttr){
        LayoutInflater mlayoutInflater = LayoutInflater.from(context);
        //用mlayoutInflator装载（inflate）布局文件
        rootView = mlayoutInflater.inflate(R.layout.product_list_item, null);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(param);
        // 获取控件
        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        tv_time = (TextView) rootView.findViewById(R.id.tv_time);
        fl_read = (FrameLayout) rootView.findViewById(R.id.fl_read);
        // 加入控件
        this.addView(rootView);
    }

    /**
     * p must not be null. The title and time come straight from its fields, and its read flag then
     * drives the title colour.
     */
    public void setProduct(ProductEntry p) {
        product = p;
        tv_title.setText(product.title);
        tv_time.setText(product.pub_time);
        setRead(product.read);
    }
    public void setShowUnread (boolean show_unread) {
        this.show_unread = show_unread;
        if (!show_unread){
            int docColor = Global.getResources().getColor(R.color.doc_text_color);
            tv_title.setTextColor(docColor);
        }
    }
    /**
     * The colour follows the read argument. Read titles are grey, and unread ones use the document
     * colour.
     */
    public void setRead(boolean read) {
        // When unread marking is off, the colour chosen in setShowUnread stays, whatever read is.
        if (!show_unread){
            return;
        }
        if (read) {
            int color = Global.getResources().getColor(R.color.gray_text_color);
            tv_title.setTextColor(color);
        } else {
            int docColor = Global.getResources().getColor(R.color.doc_text_color);
            tv_title.setTextColor(docColor);
        }
    }
}
