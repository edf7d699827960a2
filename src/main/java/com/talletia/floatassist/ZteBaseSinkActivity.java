/*
 * Base activity that puts page layouts into a shared container and adjusts how BaseSinkActivity
 * handles titles and the action bar. setContentView wraps every layout except nav_host_fragment_me
 * inside that layout's content_me view and turns sinking off in landscape. Both setTitle overloads
 * go through the same initTitleView call.
 */
package com.talletia.floatassist;

import android.content.res.Configuration;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.ActionBar;

import com.talletia.mifavor.androidx.widget.sink.BaseSinkActivity;



public class ZteBaseSinkActivity extends BaseSinkActivity {

    @Override
    public void setContentView(int layout_id) {
        // For example, passing activity_x inflates nav_host_fragment_me into the root first, then
        // activity_x into content_me. Passing nav_host_fragment_me itself inflates it once,
        // directly into the root.
        if(R.layout.nav_host_fragment_me != layout_id){
            getLayoutInflater().inflate(R.layout.nav_host_fragment_me,mRootCoordinatorLy,true);
            getLayoutInflater().inflate(layout_id, findViewById(R.id.content_me), true);
        }else {
            getLayoutInflater().inflate(layout_id,mRootCoordinatorLy,true);
        }
        // Landscape calls initPageSinkStatus(false) and disableSinkingExt(true); portrait only
        // calls disableSinkingExt(false).
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            initPageSinkStatus(false);
            disableSinkingExt(true);
        }else{
            disableSinkingExt(false);
        }
    }

    @Override
    public void setTitle(int title_id){
        super.initTitleView(getString(title_id),null,true,true,true);
        TextView titleView = findViewById(R.id.base_sink_page_primary_title);
        if (titleView != null) {
            titleView.setVerticalScrollBarEnabled(false);
        }
    }

    @Override
    public void setTitle(CharSequence title){
        // A null title throws NullPointerException at toString.
        super.initTitleView(title.toString(),null,true,true,true);
        TextView titleView = findViewById(R.id.base_sink_page_primary_title);
        if (titleView != null) {
            titleView.setVerticalScrollBarEnabled(false);
        }
    }

    @Override
    public void setActionBar(Toolbar actionBar) {
        ActionBar supportActionbar = super.getSupportActionBar();
        if (supportActionbar != null) {
            supportActionbar.setHomeActionContentDescription(R.string.back);
            supportActionbar.setDisplayHomeAsUpEnabled(true);
        }
    }

}
