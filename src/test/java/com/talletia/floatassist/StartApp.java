/*
 * Starts the app the way the device would and prints the state of its settings screen rather than
 * asserting it. It prepares the device through Host, starts the Application and the services it
 * requests, and reports whether the floating arrow view is attached. It then resolves the settings
 * screen from its intent action and builds FloatActivity with that intent. Each printed line pairs
 * a title from the screen with the state of the control beside it.
 */
package com.talletia.floatassist;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Starts the app in its host, Robolectric, as Android does: the Application from the manifest,
 * the services it asks for, then the settings screen from its intent. Prints what shows.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // prepareDevice runs first, so the device state it sets is in place when the Application
        // starts.
        Host.prepareDevice();
        MyApplication app = Host.startApp();
        FloatingWindowService service = Host.floatService();
        System.out.println("Float Assist started: arrow window "
                + (service.mArrowRootView.isAttachedToWindow() ? "attached" : "not attached"));

        Intent intent = new Intent("com.talletia.floatassist.floatactivity");
        // Resolving the action through the package manager relies on the manifest declaring it.
        // The resolved package and class are then set on the intent, so the activity is built from
        // an explicit intent.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        FloatActivity activity = Robolectric.buildActivity(FloatActivity.class, intent).setup().get();
        System.out.println("Settings screen: " + activity.getTitle());
        System.out.println("  " + text(activity, R.id.float_switch_text) + ": "
                + (((Switch) activity.findViewById(R.id.float_switch)).isChecked() ? "on" : "off"));
        System.out.println("  " + text(activity, R.id.tv_launch_title) + ": " + text(activity, R.id.tv_launch_way));
        System.out.println("  " + text(activity, R.id.tv_reccom_title) + ": " + text(activity, R.id.tv_rem_state));
        System.out.println("  " + text(activity, R.id.tv_opacity_title) + ": "
                + ((SeekBar) activity.findViewById(R.id.float_seekbar)).getProgress() + "/255");
        System.out.println("  " + text(activity, R.id.tv_auto_hide_title) + ": "
                + (((Switch) activity.findViewById(R.id.auto_hide_switch)).isChecked() ? "on" : "off"));
    }

    /**
     * Returns the text of the TextView with this id; an id missing from the layout would throw
     * NullPointerException.
     */
    private static CharSequence text(FloatActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
