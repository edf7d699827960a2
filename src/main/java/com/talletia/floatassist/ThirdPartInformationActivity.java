/*
 * Shows a statement page about information shared with third parties and turns one highlighted
 * phrase in it into a tappable link. onCreate sets the title, inflates the statement layout into
 * the base class's root container, sets up the action bar, and only then restyles the statement
 * text, which must already be inflated. Both the home arrow and the back key finish the activity.
 */
package com.talletia.floatassist;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

public class ThirdPartInformationActivity extends ZteBaseSinkActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initTitleView(R.string.third_part_shared_info_list);
        // Inflating straight into mRootCoordinatorLy bypasses the setContentView override in
        // ZteBaseSinkActivity, so this page is not wrapped in nav_host_fragment_me.
        getLayoutInflater().inflate(R.layout.activity_information_shared_statement, mRootCoordinatorLy, true);

        initActionbar();

        TextView statement5View = findViewById(R.id.info_statement_5);
        changeClickableTextStyle(statement5View, R.string.baidu_url);
    }

    private void initActionbar() {
        // The title is set a second time here, as a String instead of a resource id.
        super.initTitleView(getString(R.string.third_part_shared_info_list));
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme provides no action bar; the up arrow is
        // then simply not shown.
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only the first ForegroundColorSpan that getSpans returns is used: its range gets a URLSpan
     * for the url_id string plus a fresh color span. For example, a color span over characters 10
     * to 14 becomes a link over those same 10 to 14. Text with no color span is left unchanged.
     */
    protected void changeClickableTextStyle(TextView textView, int url_id){
        if(textView != null){
            CharSequence text = textView.getText();

            if(text != null){
                SpannableString ssb = new SpannableString(text);

                ForegroundColorSpan urlSpans[] = ssb.getSpans(0, ssb.length(), ForegroundColorSpan.class);

                if (urlSpans != null && urlSpans.length > 0) {
                    int end = ssb.getSpanEnd(urlSpans[0]);
                    int start = ssb.getSpanStart(urlSpans[0]);

                    ssb.removeSpan(urlSpans[0]);

                    URLSpan urlSpan = new URLSpan(getString(url_id));
                    ssb.setSpan(urlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(getColor(R.color.clickable_url_text_color));
                    ssb.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    textView.setText(ssb);
                }
            }
            // Without LinkMovementMethod the URLSpan is drawn but does not respond to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
