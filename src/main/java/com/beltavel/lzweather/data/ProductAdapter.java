/*
 * Backs a product list. The constructor requests rows through DataCache and passes itself as the
 * CacheDataListener. OnDataFetched turns each returned row into a ProductEntry, replaces the whole
 * array and notifies the view, and getView draws each entry in a reused ProductItem. For document
 * types other than "zh", each entry gets a download URL (the PreUrl prefix plus the encoded
 * FileName) and a local path under Global.pdf_path. "zh" requests use another cache category and
 * leave the file name empty. The element type changes the request key only when fcode is "2030".
 */
package com.beltavel.lzweather.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.beltavel.lzweather.frame.Global;
import com.beltavel.lzweather.frame.LZDataSet;
import com.beltavel.lzweather.view.ProductItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class ProductAdapter extends LZWAdapter implements RequestQueue.CacheDataListener {

    private Context context;

    /**
     * Starts empty, so getCount is 0 and getView is not reached before the first fetch arrives.
     */
    private ProductEntry[] products = new ProductEntry[0];

    private String fcode = "";
    private String doctype = "pdf";
    private int mEleType = 0;
    private boolean show_unread;

    public ProductAdapter(Context context, String fcode, String doctype, boolean show_unread) {
        super();
        this.context = context;
        this.fcode = fcode;
        this.doctype = doctype;
        this.show_unread = show_unread;

        loadData();

    }

    /**
     * Clamps and stores the element type for fcode "2030"; for example the initial 0 becomes 1,
     * giving the key "20301". Any other fcode gets the suffix 0, so "1001" becomes "10010".
     */
    private int getEleType() {
        if ("2030".equals(fcode)) {
            return mEleType = limit_eletype(mEleType);
        }
        return 0;
    }

    /**
     * Reloads after clamping; for codes other than "2030" the stored type has no effect on the
     * request key.
     */
    public void setmEleType(int type) {
        mEleType = limit_eletype(type);
        loadData();
    }

    @Override
    public void loadData() {
        if ("zh".equals(doctype)) {
            DataCache.request(DataCache.category.zh, fcode, Global.person_info.getID(), true, this);
        }
        else {
            DataCache.request(DataCache.category.product, fcode + getEleType(), Global.person_info.getID(), true, this);
        }

    }

    @Override
    public int getCount() {
        return products.length;
    }

    @Override
    public Object getItem(int i) {
        return products[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Reuses the recycled view only when it is already a ProductItem; anything else, including
        // null, is replaced by a new one.
        if (! (view instanceof ProductItem)) {
            view = new ProductItem(context);
        }

        ProductItem product_item = (ProductItem)view;
        product_item.setShowUnread(show_unread);
        product_item.setProduct(products[i]);
        return view;
    }

    @Override
    public void OnDataFetched(LZDataSet dataSet) {
        if (dataSet == null) return;

        Map<String, Integer> indexes = dataSet.getHead();

        String[][] records = dataSet.getRows();

        String prefix = dataSet.getOutput().get("PreUrl");
        // The previous array is discarded, so entries never carry over between fetches.
        products = new ProductEntry[records.length];

        // Header names map to column indexes. ID, title and publish time must be present, because
        // unboxing a missing key throws. FileName is optional, and -1 marks it as absent.
        int index_id = indexes.get("ID");
        int index_title = indexes.get("标题");
        int index_pubtime = indexes.get("发布时间");
        int index_file_name = indexes.containsKey("FileName") ? indexes.get("FileName") : -1;

        String id;
        String file_name;
        String local_file;
        String title;

        String read;
        boolean is_read;
        String pub_time;

        for (int i = 0; i < records.length; ++i) {
            String[] record = records[i];

            id = record[index_id];

            read = record[indexes.get("已读标志")];
            // An empty or "null" flag means unread. Otherwise the integer is parsed, so "2" is
            // read, "0" is unread, and non-numeric text throws NumberFormatException.
            is_read = read.length() <= 0 || "null".equalsIgnoreCase(read) ? false : Integer.parseInt(read) > 0;
            pub_time = record[index_pubtime];

            title = record[index_title];

            if (! "zh".equals(doctype)) {
                try {
                    // UTF-8 encoding keeps the name URL-safe; for example "a b.pdf" becomes
                    // "a+b.pdf" after the prefix.
                    file_name = prefix + URLEncoder.encode(record[index_file_name], "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    file_name = "";
                }
            }
            else {
                file_name = "";
            }

            // The local path is computed even when file_name is empty, as it is for "zh".
            local_file = Global.pdf_path() + Global.url2local(file_name);

            ProductEntry entry = ProductEntry.make(id, is_read, pub_time, title, file_name, local_file);
            products[i] = entry;

        }

        this.notifyDataSetChanged();
    }


    /**
     * Returns the live internal array, so writes by the caller show up in the list.
     */
    public ProductEntry[] getProducts() {
        return products;
    }


    /**
     * Keeps the type within 1..3; for example 0 becomes 1, 5 becomes 3 and 2 stays 2.
     */
    private int limit_eletype(int type) {
        if (type < 1) return 1;
        if (type > 3) return 3;
        return type;
    }
}
