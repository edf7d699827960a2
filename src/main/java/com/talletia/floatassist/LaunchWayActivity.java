/*
 * Settings screen for choosing how the floating assistant is launched, either by slide (setting
 * value 0) or by gesture (any other value). The choice is stored in the system setting
 * "start_floatassist_way", which setLaunchWayUI reads to sync the two radio buttons, the tip text
 * and the looping demo video. Checking a radio button writes the setting, refreshes the UI,
 * replays the video and shows or hides FloatingWindowService. Clicking a row only toggles its
 * radio button, so every change goes through the radio listeners.
 */
package com.talletia.floatassist;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;

import com.talletia.floatassist.util.Utils;

public class LaunchWayActivity extends ZteBaseSinkActivity {
    private static final String TAG = "LaunchWayActivity";

    RadioButton mRBSlide;
    RadioButton mRBGesture;
    LinearLayout mLLSlide;
    LinearLayout mLLGesture;
    VideoView mVideoView;
    TextView mTvTips;
    Uri mPlayUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        initActionbar();
        // The state is synced before the listeners are attached, so this initial setChecked does
        // not write the setting or show or hide the service.
        setLaunchWayUI();
        playVideo();
        mRBSlide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The listener also fires when the other row unchecks this button, so only the
                // checked case acts.
                if (checked) {
                    // setLaunchWayUI runs after the write so that it reads the new value and picks
                    // the matching video before playVideo uses mPlayUri.
                    Settings.System.putInt(LaunchWayActivity.this.getContentResolver(), "start_floatassist_way", 0);
                    setLaunchWayUI();
                    playVideo();
                    // The slide way needs the floating window shown, while the gesture way below
                    // hides it.
                    FloatingWindowService.show(MyApplication.getAppContext(), FloatingWindowService.class);
                }
            }
        });
        mRBGesture.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    Settings.System.putInt(LaunchWayActivity.this.getContentResolver(), "start_floatassist_way", 1);
                    setLaunchWayUI();
                    playVideo();
                    FloatingWindowService.hide(MyApplication.getAppContext(), FloatingWindowService.class);
                }
            }
        });
        mLLSlide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons are toggled by hand here rather than by a RadioGroup, so the other
                // one is cleared first to keep exactly one checked.
                mRBGesture.setChecked(false);
                mRBSlide.setChecked(true);
            }
        });
        mLLGesture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRBSlide.setChecked(false);
                mRBGesture.setChecked(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This re-syncs the checks and mPlayUri with the setting in case it changed while the
        // screen was away.
        setLaunchWayUI();
    }

    private void setLaunchWayUI() {
        // The default is 0, so when the setting is missing the slide way is shown.
        int launchWay = Settings.System.getInt(this.getContentResolver(), "start_floatassist_way", 0);
        //load slide's video when slide way is selected, and load gesture's video when gesture way is selected
        if (Utils.isPad()) {
            if (launchWay == 0) {
                mRBSlide.setChecked(true);
                mRBGesture.setChecked(false);
                mTvTips.setText(getString(R.string.slide_tips_value));
                if (Utils.getDarkModeStatus(this)) {
                    mPlayUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + "pad_slide_dark");
                } else {
                    mPlayUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + "pad_slide");
                }
            } else {
                mRBSlide.setChecked(false);
                mRBGesture.setChecked(true);
                mTvTips.setText(getString(R.string.gesture_tips_value));
                if (Utils.getDarkModeStatus(this)) {
                    mPlayUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + "pad_gesture_dark");
                } else {
                    mPlayUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + "pad_gesture");
                }
            }
        } else {
            if (launchWay == 0) {
                mRBSlide.setChecked(true);
                mRBGesture.setChecked(false);
                mTvTips.setText(getString(R.string.slide_tips_value));
                if (Utils.getDarkModeStatus(this)) {
                    mPlayUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + "ani_slide_launch_dark");
                } else {
                    mPlayUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + "ani_slide_launch");
                }
            } else {
                mRBSlide.setChecked(false);
                mRBGesture.setChecked(true);
                mTvTips.setText(getString(R.string.gesture_tips_value));
                if (Utils.getDarkModeStatus(this)) {
                    mPlayUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + "ani_gesture_launch_dark");
                } else {
                    mPlayUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + "ani_gesture_launch");
                }
            }
        }
    }

    /**
     * This needs mPlayUri to have been set by setLaunchWayUI first.
     */
    private void playVideo() {
        mVideoView.setVideoURI(mPlayUri);
        // This puts the video surface above the window so that it is not hidden behind it.
        mVideoView.setZOrderOnTop(true);
        mVideoView.start();
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Starting playback again once prepared and turning on looping keeps the demo
                // repeating for as long as the screen is open.
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
            }
        });
    }

    private void initContentView() {
        // Without the inherited root container nothing is inflated, and the view fields stay null.
        if (mRootCoordinatorLy == null) {
            Log.w(TAG, "initContentView, mRootCoordinatorLy is null !!!");
            return;
        }
        // The layout is attached to the root container, so the views below are looked up inside
        // it.
        final View layout = getLayoutInflater().inflate(R.layout.act_launch_way, mRootCoordinatorLy, true);
        mVideoView = layout.findViewById(R.id.vv_tips);
        mTvTips = layout.findViewById(R.id.tv_tips);
        mRBSlide = layout.findViewById(R.id.rb_slide);
        mRBGesture = layout.findViewById(R.id.rb_gesture);
        mLLSlide = layout.findViewById(R.id.ll_slide);
        mLLGesture = layout.findViewById(R.id.ll_gesture);
    }

    private void initActionbar() {
        super.initTitleView(getString(R.string.launch_way));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            Log.d(TAG, "initActionBar, actionBar is null !!!");
            return;
        }
        // This shows the up arrow without the home icon; onOptionsItemSelected handles the up
        // press with finish().
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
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

}
