/*
 * Shows the about screen from a preference resource and opens the third-party information activity
 * when the preference with key third_shared_info_list is tapped; any other tap goes to the base
 * class.
 */
package com.talletia.floatassist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.Preference;

import com.talletia.mifavor.androidx.preference.PreferenceFragmentCompat;

public class AboutFragment extends PreferenceFragmentCompat {
    private String TAG = "ZTE_FLOAT_" + AboutFragment.class.getSimpleName();

    public static final String THIRD_PARTIES_INFORMATION = "third_shared_info_list";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are loaded here, after super.onCreate, while onCreatePreferences stays
        // empty.
        addPreferencesFromResource(R.layout.about_preference);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();
        if (THIRD_PARTIES_INFORMATION.equals(key)) {
            // With no context the activity is not opened, but the click still returns true so the
            // base class never handles it.
            if (getContext() != null) {
                Intent intent = new Intent(getContext(), ThirdPartInformationActivity.class);
                startActivitySafely(getContext(), intent);
            }
            return true;
        }
        return super.onPreferenceTreeClick(preference);
    }

    private void startActivitySafely(Context context, Intent intent) {
        // Any launch failure is logged and swallowed, so a bad intent cannot crash the fragment.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Exception e=" + e);
            e.printStackTrace();
        }
    }

}
