package com.talletia.mifavor.androidx.widget.sink;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.talletia.mifavor.R;

/**
 * Stand-in for the maker's widget SDK page: an AppCompatActivity with a large page title
 * (base_sink_page_primary_title) above mRootCoordinatorLy, where the page puts its content. With
 * sinking on, the large title shows; with it off, the title is only in the action bar.
 */
public class BaseSinkActivity extends AppCompatActivity {
    protected ViewGroup mRootCoordinatorLy;
    private TextView mTitleView;
    private boolean mSinking = true;
    private boolean mSinkingDisabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        mTitleView = new TextView(this);
        mTitleView.setId(R.id.base_sink_page_primary_title);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        mTitleView.setPadding(padding, padding, padding, padding);
        page.addView(mTitleView);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        page.addView(content, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRootCoordinatorLy = content;
        setContentView(page);
    }

    public void initTitleView(String title, String subTitle, boolean showBack, boolean showHome,
            boolean sinking) {
        mTitleView.setText(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setSubtitle(subTitle);
            actionBar.setDisplayHomeAsUpEnabled(showBack);
            actionBar.setHomeButtonEnabled(showHome);
        }
        initPageSinkStatus(sinking);
    }

    public void initTitleView(String title) {
        initTitleView(title, null, true, true, true);
    }

    public void initTitleView(int titleId) {
        initTitleView(getString(titleId));
    }

    public void initPageSinkStatus(boolean sinking) {
        mSinking = sinking;
        updateTitle();
    }

    public void disableSinkingExt(boolean disable) {
        mSinkingDisabled = disable;
        updateTitle();
    }

    private void updateTitle() {
        mTitleView.setVisibility(mSinking && !mSinkingDisabled ? View.VISIBLE : View.GONE);
    }
}
