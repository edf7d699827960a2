/*
 * Exposes a single raw search-index row so system search can find the app's main entry, but only
 * when the caller is the owner user. queryRawData builds a one-row MatrixCursor whose key, title
 * and screen title all hold the same app-name string, using the alternate name when
 * Utils.isVertu() is true. The XML-resource and non-indexable-key queries return null.
 */
package com.talletia.floatassist;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.UserHandle;
import android.provider.SearchIndexablesContract;
import android.provider.SearchIndexablesProvider;

import com.talletia.floatassist.util.Utils;

/**
 * The SearchIndexablesProvider provides APIs to expose data that can be Indexed by global search.
 */
public class MySearchIndexProvider
  extends SearchIndexablesProvider {
  private static final String MAIN_ACTION = "com.talletia.floatassist.floatactivity";

  private static final String PACKAGE_NAME = "com.talletia.floatassist";

  @Override
  public boolean onCreate() {
    // Returning true marks the provider as loaded; no setup is needed because each query reads
    // strings from the context when it runs.
    return true;
  }

  @Override
  public Cursor queryXmlResources(String[] projection) {
    return null;
  }

  @Override
  public Cursor queryRawData(String[] projection) {
    // Search results only show for the owner
    if (UserHandle.myUserId() != UserHandle.USER_OWNER)
      return null;

    // The cursor uses the contract's raw-indexable column layout; any column not set in the row
    // below stays null.
    MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS);

    // Main Entry
    cursor.newRow().add("intentAction", MAIN_ACTION)
        .add("intentTargetPackage", PACKAGE_NAME)
        .add("key",
            Utils.isVertu() ? getContext().getString(R.string.vertu_app_name) : getContext().getString(R.string.app_name))
        .add("title",
            Utils.isVertu() ? getContext().getString(R.string.vertu_app_name) : getContext().getString(R.string.app_name))
        .add("screenTitle",
            Utils.isVertu() ? getContext().getString(R.string.vertu_app_name) : getContext().getString(R.string.app_name));
    return cursor;
  }

  @Override
  public Cursor queryNonIndexableKeys(String[] projection) {
    return null;
  }
}
