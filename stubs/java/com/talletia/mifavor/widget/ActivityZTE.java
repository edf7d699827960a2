package com.talletia.mifavor.widget;

import android.app.Activity;

/**
 * Stand-in for the maker's widget SDK activity base: a plain Activity.
 */
public class ActivityZTE extends Activity {
}
