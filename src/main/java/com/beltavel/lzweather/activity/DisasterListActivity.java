/*
 * Lists disaster warnings for the current action's code and opens DisasterTextActivity for the
 * entry the user taps. init uses lv_list, which is only assigned in getControls, so getControls
 * must run before init.
 */
package com.beltavel.lzweather.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beltavel.lzweather.R;
import com.beltavel.lzweather.data.DisasterEntry;
import com.beltavel.lzweather.data.DisasterListAdapter;

/**
 * 灾害预警列表
 * */
public class DisasterListActivity extends Level2_Activity{
    private ListView lv_list;
    private DisasterListAdapter disaster_list;
    @Override
    protected void init(Bundle savedInstanceState) {
        // The adapter is keyed by getAction().getCode() and is also the source the click listener
        // reads entries back from by position.
        disaster_list = new DisasterListAdapter(this,getAction().getCode());
        lv_list.setAdapter(disaster_list);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                show_disaster_detail((DisasterEntry)disaster_list.getItem(position));
            }
        });
        disaster_list.loadData();
        // INVISIBLE hides the right button but keeps its space in the top bar's layout.
        lnb_top.getRightButton().setVisibility(View.INVISIBLE);
    }

    @Override
    protected void getControls() {
        super.getControls();
        lv_list = (ListView) findViewById(R.id.lv_list);
    }
    /**
     * The detail screen receives the list's navigation title plus the tapped entry's ID and title,
     * under the extra keys "nav_title", "ID" and "title".
     */
    private void show_disaster_detail(DisasterEntry entry){
        Intent intent = new Intent(this, DisasterTextActivity.class);
        intent.putExtra("nav_title",getAction().title);
        intent.putExtra("ID", entry.ID);
        intent.putExtra("title",entry.title);
        startActivity(intent);
    }
    @Override
    protected int getlayout() {
        return R.layout.activity_disaster_list;
    }

}
