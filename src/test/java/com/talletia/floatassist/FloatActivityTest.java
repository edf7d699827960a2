package com.talletia.floatassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Job 6: the settings screen. */
@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner.class)
public class FloatActivityTest {
    @Rule
    public final Host mHost = new Host();
    private MyApplication mApp;

    @Before
    public void setUp() {
        mApp = Host.startApp();
    }

    private FloatActivity open() {
        Intent intent = new Intent("com.talletia.floatassist.floatactivity").setPackage(mApp.getPackageName());
        String cls = mApp.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity(FloatActivity.class, intent.setClassName(mApp, cls)).setup().get();
    }

    @Test
    public void opensFromItsActionWithTheStoredState() {
        FloatActivity activity = open();
        assertTrue(((Switch) activity.findViewById(R.id.float_switch)).isChecked());
        assertEquals(77, ((SeekBar) activity.findViewById(R.id.float_seekbar)).getProgress());
        assertEquals(mApp.getString(R.string.slide_tips), ((TextView) activity.findViewById(R.id.tv_launch_way)).getText().toString());
    }
}
