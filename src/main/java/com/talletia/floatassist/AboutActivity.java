/*
 * Sets the about screen's title, layout and fragment, and lets the action bar's home button close
 * it.
 */
package com.talletia.floatassist;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * About screen: shows AboutFragment in the content_me container of nav_host_fragment_me. It stays
 * in portrait when opened with the only_portrait extra.
 */
public class AboutActivity extends ZteBaseSinkActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("only_portrait", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setTitle(R.string.about);
        setContentView(R.layout.nav_host_fragment_me);
        // A non-null bundle means the fragment manager has already restored the fragment, and
        // replacing it again would discard that restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_me, new AboutFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home finishes the activity rather than navigating up, which returns to whatever
            // screen started it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
