/*
 * Settings screen for the floating assist feature: onCreate inflates the layout, then binds a
 * master switch, an opacity seek bar, an auto-hide switch and rows that open the launch-way,
 * recommendation and about screens, each read from and written back through Utils under fixed
 * setting keys. Two ContentObservers on Settings.System keys refresh the screen while it is open.
 * mayGrey enables or greys every dependent control from Utils.isFuncEnable, and runs from the
 * "zte_float" observer and from onResume. onResume also rebuilds the help ViewPager for the
 * current "start_floatassist_way" value, and a dots indicator follows its scrolling. On first use,
 * a privacy dialog stands in front of the recommendation screen.
 */
package com.talletia.floatassist;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talletia.floatassist.util.ShortcutUtils;
import com.talletia.floatassist.util.TrackUtils;
import com.talletia.floatassist.util.Utils;
import com.talletia.floatassist.widget.DotsPageIndicatorZTE;
import com.talletia.mifavor.androidx.widget.sink.BaseSinkActivity;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ColorSeekBarZTE;
import com.talletia.mifavor.widget.SwitchZTE;

import java.util.ArrayList;

public class FloatActivity extends BaseSinkActivity {
    private String TAG = "ZTE_FLOAT_" + FloatActivity.class.getSimpleName();
    private ViewPager mPreviewPager;
    private SwitchZTE mFloatSwitch;
    private ColorSeekBarZTE sb;
    private NavigationSampleAdapter mPreviewPagerAdapter;
    private LinearLayout mLLLaunchWay;
    private DotsPageIndicatorZTE mPageIndicator;
    private ImageView mIvLaunchArrow;
    private TextView mTvlaunchWay;
    private SwitchZTE mAutoHide;
    private TextView mFloatAppName;
    /**
     * An exact 720 x 1600 pixel screen selects the dedicated *_1600x720 layouts in
     * updateViewPager, overriding both the pad and phone choices; any other size, even by one
     * pixel, keeps the normal layouts.
     */
    private static int SCREEN_WIDTH_PX=720;
    private static int SCREEN_HEIGHT_PX=1600;

    private LinearLayout recommandLL;
    private ImageView mIVRecomArrow;
    private TextView mTVRecommendState;
    private TextView mTvLaunchTitle;
    private TextView mTvReccomTitle;
    private TextView mTvReccomSum;
    private TextView mTvAutoHideTitle;
    private TextView mTVAutoHideSum;
    private TextView mTvOpacityTitle;
    private TextView mTvTransTitle2;
    private TextView mTvTransTitle3;
    private View mOpacityBar;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this activity, so
     * onChange runs there and can touch views directly. It re-runs mayGrey so the enabled state
     * follows outside changes to the setting.
     */
    private ContentObserver mFloatObserver = new ContentObserver(new Handler()) {
        public void onChange(
                boolean selfChange) {
            mayGrey();
        }
    };
    /**
     * Keeps the on/off label of the recommendation row in step with "zte_float_recmd", reading it
     * with a default of true, as onResume does.
     */
    private ContentObserver mRecommandObserver = new ContentObserver(new Handler()) {
        public void onChange(
                boolean selfChange) {
            if (mTVRecommendState!=null){
                mTVRecommendState.setText(Utils.getBoolean(FloatActivity.this, "zte_float_recmd", true)?
                        getResources().getString(R.string.float_switch_on):getResources().getString(R.string.float_switch_off));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated by initView before the findViewById calls below, because
        // every view here lives in main_layout.
        initActionBar();
        initView();
        updateIndicatorColor();
        setTitle(Utils.isVertu()?R.string.vertu_app_name:R.string.app_name);
        mPreviewPager = findViewById(R.id.preview_pager);
        mFloatSwitch = findViewById(R.id.float_switch);
        mFloatAppName = findViewById(R.id.float_switch_text);
        mFloatAppName.setText(Utils.isVertu()?getString(R.string.vertu_app_name):getString(R.string.app_name));
        // The switch is seeded before its listener is attached, so this initial state does not
        // write the setting back or send a tracking event.
        mFloatSwitch.setChecked(Utils.isFuncEnable(this));
        mFloatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "onCheckedChanged isChecked = " + isChecked);
				// Turning the feature off releases the lock held by ShortcutUtils and drops its
				// pending CHANGLIANG_WHAT messages, so nothing queued fires after the switch is off.
				if (!isChecked) {
					ShortcutUtils.releaseLock();
					ShortcutUtils.changliangHandler.removeMessages(ShortcutUtils.CHANGLIANG_WHAT);
				}
                // The flag is raised only on enabling, and before setFuncEnable stores the new
                // state; disabling leaves it as it was.
                if (isChecked) {
                    Utils.FLOAT_NEED_EXPAND = true;
                }
                Utils.setFuncEnable(FloatActivity.this, isChecked);
				TrackUtils.sendFuncStatus(isChecked);
            }
        });
        // Each registration is paired with an unregister in onDestroy; the true argument also
        // delivers changes to URIs below the key's URI.
        getContentResolver().registerContentObserver(android.provider.Settings.System.getUriFor("zte_float"), true, mFloatObserver);
        getContentResolver().registerContentObserver(android.provider.Settings.System.getUriFor("zte_float_recmd"), true, mRecommandObserver);
        sb = findViewById(R.id.float_seekbar);
        // The bar spans 0 to 255, and the stored value is written into "zte_float_transparent"
        // unchanged, with no scaling.
        sb.setMax(255);
        sb.setRange(0,255);
        int transparent = Utils.getInt(getBaseContext(), "zte_float_transparent", Utils.DEFT_FLOAT_TRANS);
        // Progress is set before the listener exists, so loading the stored value does not fire
        // onProgressChanged, write the value back or send a tracking event.
        sb.setProgress((float) transparent);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d(TAG, "onProgressChanged " + progress + " " + fromUser);
                Utils.putInt(getBaseContext(), "zte_float_transparent", progress);
				TrackUtils.sendIndicateTrans(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mAutoHide = findViewById(R.id.auto_hide_switch);
        // Auto-hide defaults to on when the key has never been written.
        mAutoHide.setChecked(Utils.getBoolean(FloatActivity.this, "zte_float_auto_hide", true));
        mAutoHide.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Log.d(TAG, "onCheckedChanged isChecked = " + isChecked);
            Utils.putBoolean(FloatActivity.this, "zte_float_auto_hide", isChecked);
        });
        // These same enabled-state updates are also made by mayGrey; they are repeated here so the
        // controls are correct right after creation.
        if (mAutoHide!=null){
            mAutoHide.setEnabled(Utils.isFuncEnable(this));
        }
        if (sb!=null){
            sb.setEnabled(Utils.isFuncEnable(this));
        }

        LinearLayout llAbout = findViewById(R.id.ll_about);
        llAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Passes on the portrait-only flag that onResume read from this activity's own
                // intent, so the about screen gets the same mode.
                if (mOnlyPortrait){
                    intent.putExtra("only_portrait",true);
                }else{
                    intent.putExtra("only_portrait",false);
                }
                intent.setClass(FloatActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        mLLLaunchWay = findViewById(R.id.ll_launch_way);
        mLLLaunchWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(FloatActivity.this, LaunchWayActivity.class);
                startActivity(intent);
            }
        });
        mTvlaunchWay = findViewById(R.id.tv_launch_way);
        mIvLaunchArrow = findViewById(R.id.iv_launch_arrow);

        mTvReccomSum = findViewById(R.id.tv_reccom_sum);
        recommandLL = findViewById(R.id.float_recmd_layout);
        recommandLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Utils.getBoolean(getBaseContext(), Utils.IS_FIRST_IN_SETTINGS, true)"+ Utils.getBoolean(getBaseContext(), "first_in_settings", true));
                Log.d(TAG, "Utils.getBoolean(getBaseContext(), Utils.IS_AGREE_PRIVACY_STATEMENT, false)"+ Utils.getBoolean(getBaseContext(), "privacy_statement", false));
                // The privacy dialog shows only while "first_in_settings" is still true and
                // "privacy_statement" is still false. On a fresh install both defaults apply (true
                // and false), so the dialog shows. Either dialog button sets "first_in_settings"
                // to false, so later taps skip the dialog and open RecommandActivity directly.
                if (Utils.getBoolean(getBaseContext(), "first_in_settings", true) &&
                        !Utils.getBoolean(getBaseContext(), "privacy_statement", false)) {
                    showPrivacyStatement();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(FloatActivity.this, RecommandActivity.class);
                    startActivity(intent);
                }
            }
        });

        if (recommandLL!=null){
            recommandLL.setEnabled(Utils.isFuncEnable(this));
        }

        mTVRecommendState = findViewById(R.id.tv_rem_state);
        mIVRecomArrow = findViewById(R.id.iv_reccom_arrow);


        mTvLaunchTitle = findViewById(R.id.tv_launch_title);
        mTvReccomTitle = findViewById(R.id.tv_reccom_title);
        mTvAutoHideTitle = findViewById(R.id.tv_auto_hide_title);
        mTVAutoHideSum = findViewById(R.id.tv_auto_hide_sum);
        mTvOpacityTitle = findViewById(R.id.tv_opacity_title);
        mTvTransTitle2 = findViewById(R.id.tv_trans_title2);
        mTvTransTitle3 = findViewById(R.id.tv_trans_title3);
        // This view is shown only while the launch way is slide (value 0); onResume sets its
        // visibility.
        mOpacityBar = findViewById(R.id.hide_view_layout);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Both observers are removed before super.onDestroy so neither can call back into a
        // destroyed activity.
        getContentResolver().unregisterContentObserver(mFloatObserver);
        getContentResolver().unregisterContentObserver(mRecommandObserver);
        super.onDestroy();
    }

    private void initView() {
        Log.d(TAG, "initView in.");
        // Sets up the title area provided by the base activity, then hangs this screen's content
        // under its root layout.
        super.initTitleView(getString(R.string.app_name), "", true, true, false);

        initContentView();
        Log.d(TAG, "initView out");
    }

    private void initContentView() {
        Log.w(TAG, "initContentView in.");
        // mRootCoordinatorLy comes from the base activity. When it is null nothing is inflated,
        // and every later findViewById in onCreate finds no view.
        if (mRootCoordinatorLy == null) {
            Log.w(TAG, "initContentView, mRootCoordinatorLy is null !!!");
            return;
        }
        // Passing true attaches the inflated layout to the root container at once, which lets the
        // following findViewById calls on the activity reach its views.
        getLayoutInflater().inflate(R.layout.main_layout, mRootCoordinatorLy, true);
    }

    private void initActionBar() {
        // Shows an up arrow in the action bar; onOptionsItemSelected handles its android.R.id.home
        // click by finishing the activity.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            Log.d(TAG, "initActionBar, actionBar is null !!!");
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        Log.d(TAG, "initActionBar out");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pager adapter over a fixed list of already-inflated views. Each view is its own page key:
     * instantiateItem adds it to the container and returns it, isViewFromObject compares by
     * identity, and destroyItem removes it. The list is built anew on each updateViewPager call
     * and never changed afterwards.
     */
    private class NavigationSampleAdapter extends PagerAdapter {
        private ArrayList<View> mLists;

        public NavigationSampleAdapter(ArrayList<View> lists) {
            mLists = lists;
        }
        @Override
        public int getCount() {
            return mLists.size();
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mLists.get(position));
            return mLists.get(position);
        }
        @Override
        public void destroyItem(
                ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Drives the dots indicator from the pager. Scroll events set the active marker and pass the
     * pixel offset on, so the indicator moves with the finger. Selection and scroll-state events
     * only log.
     */
    private ViewPager.OnPageChangeListener mPageIndicatorPageChangeListener =
            new ViewPager.OnPageChangeListener(){
                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {
                    // Scrolls the oval indicator
                    if (mPageIndicator == null) {
                        return;
                    }
                    mPageIndicator.setActiveMarker(position);
                    mPageIndicator.moveByTouch(true, offsetPixels,position);
                }

                @Override
                public void onPageSelected(int position) {
                    Log.d(TAG, "onPageSelected " + position);
                    if (mPageIndicator == null) {
                        return;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    Utils.Logd(TAG,"onPageScrollStateChanged "+state);
                }
            };

    protected void onResume() {
        super.onResume();
        // Reads the portrait-only flag fresh on every resume, and onPause clears it, so the about
        // row only passes on a value taken from the current intent.
        mOnlyPortrait = getIntent().getBooleanExtra("only_portrait",false);
        updateIndicatorColor();
        // The help pages are rebuilt on every resume, so a launch way chosen in LaunchWayActivity
        // shows up when the user comes back.
        updateViewPager();
        if (mTVRecommendState!=null){
            mTVRecommendState.setText(Utils.getBoolean(this, "zte_float_recmd", true)?
                    getResources().getString(R.string.float_switch_on):getResources().getString(R.string.float_switch_off));
        }
        // A launch way of 0, which is also the default when the setting is absent, means slide;
        // any other value means gesture. The same reading picks the tips text here and the opacity
        // bar's visibility below.
        int startWay = Settings.System.getInt(getContentResolver(), "start_floatassist_way", 0);
        if (mTvlaunchWay!=null){
            String tips = startWay==0?getString(R.string.slide_tips):getString(R.string.gesture_tips);
            mTvlaunchWay.setText(tips);
        }
        mayGrey();
        if (mOpacityBar!=null){
            if(startWay==0){
                mOpacityBar.setVisibility(View.VISIBLE);
            }else{
                mOpacityBar.setVisibility(View.GONE);
            }
        }
        
    }

    /**
     * Enables the recommendation row, the auto-hide switch, the opacity bar and the launch-way row
     * only while the feature is on, and recolours their labels to match. Titles switch between the
     * primary font colour and grep_color, summaries and state labels between 45% alpha black and
     * grep_more_color, and arrows between arrow and arrow_grey. Each view is null-checked, so this
     * is harmless if called before the views are looked up.
     */
    private void mayGrey(){
        if (recommandLL!=null){
            recommandLL.setEnabled(Utils.isFuncEnable(this));
        }
        if (mAutoHide!=null){
            mAutoHide.setEnabled(Utils.isFuncEnable(this));
        }
        if (sb!=null){
            sb.setEnabled(Utils.isFuncEnable(this));
        }
        if (mLLLaunchWay!=null){
            mLLLaunchWay.setEnabled(Utils.isFuncEnable(this));
        }

        if (mTvLaunchTitle!=null){
            mTvLaunchTitle.setTextColor(Utils.isFuncEnable(this)? getColor(com.talletia.mifavor.R.color.mfvc_primary_font_color):getColor(R.color.grep_color));
        }
        if (mTvlaunchWay!=null){
            mTvlaunchWay.setTextColor(Utils.isFuncEnable(this)? getColor(com.talletia.mifavor.R.color.forty_five_percent_alpha_black_color):getColor(R.color.grep_more_color));
        }
        if (mIvLaunchArrow!=null){
            mIvLaunchArrow.setBackground(Utils.isFuncEnable(this)? getDrawable(R.drawable.arrow):getDrawable(R.drawable.arrow_grey));
        }

        if (mTvReccomTitle!=null){
            mTvReccomTitle.setTextColor(Utils.isFuncEnable(this)? getColor(com.talletia.mifavor.R.color.mfvc_primary_font_color):getColor(R.color.grep_color));
        }
        if (mTvReccomSum!=null){
            mTvReccomSum.setTextColor(Utils.isFuncEnable(this)? getColor(com.talletia.mifavor.R.color.forty_five_percent_alpha_black_color):getColor(R.color.grep_more_color));
        }
        if (mTVRecommendState!=null){
            mTVRecommendState.setTextColor(Utils.isFuncEnable(this)? getColor(com.talletia.mifavor.R.color.forty_five_percent_alpha_black_color):getColor(R.color.grep_more_color));
        }
        if (mIVRecomArrow!=null){
            mIVRecomArrow.setBackground(Utils.isFuncEnable(this)? getDrawable(R.drawable.arrow):getDrawable(R.drawable.arrow_grey));
        }

        if (mTvAutoHideTitle!=null){
            mTvAutoHideTitle.setTextColor(Utils.isFuncEnable(this)? getColor(com.talletia.mifavor.R.color.mfvc_primary_font_color):getColor(R.color.grep_color));
        }
        if (mTVAutoHideSum!=null){
            mTVAutoHideSum.setTextColor(Utils.isFuncEnable(this)? getColor(com.talletia.mifavor.R.color.forty_five_percent_alpha_black_color):getColor(R.color.grep_more_color));
        }
        if (mTvOpacityTitle!=null){
            mTvOpacityTitle.setTextColor(Utils.isFuncEnable(this)? getColor(com.talletia.mifavor.R.color.mfvc_primary_font_color):getColor(R.color.grep_color));
        }
        if (mTvTransTitle2!=null){
            mTvTransTitle2.setTextColor(Utils.isFuncEnable(this)? getColor(com.talletia.mifavor.R.color.mfvc_primary_font_color):getColor(R.color.grep_color));
        }
        if (mTvTransTitle3!=null){
            mTvTransTitle3.setTextColor(Utils.isFuncEnable(this)? getColor(com.talletia.mifavor.R.color.mfvc_primary_font_color):getColor(R.color.grep_color));
        }

    }
    /**
     * Portrait-only mode for this screen, set from the launching intent in onResume and reset to
     * false in onPause.
     */
    private boolean mOnlyPortrait = false;
    /**
     * Builds and shows the privacy statement dialog. The first coloured span in the sixth
     * statement becomes a link to privacy_url. The dialog cannot be dismissed, so the user must
     * press accept or refuse. Both buttons mark the first visit as done and then open
     * RecommandActivity. Accept also records consent and turns recommendations on; refuse records
     * no consent and turns recommendations off.
     */
    private void showPrivacyStatement() {
        View statementView = LayoutInflater.from(this).inflate(R.layout.statement_dialog, null);
        TextView statement1 = statementView.findViewById(R.id.statement_1);
        TextView statement5 = statementView.findViewById(R.id.statement_5);
        // On Vertu builds the first and fifth statements are swapped for Vertu wording; the other
        // statements keep their layout text.
        if (Utils.isVertu()) {
            statement1.setText(getString(R.string.statement_setting_1_vertu));
            statement5.setText(getString(R.string.statement_setting_5_vertu));
        }
        TextView statement6 = statementView.findViewById(R.id.statement_6);
        CharSequence text = statement6.getText();
        if (text != null) {
            SpannableString spannableString = new SpannableString(text);
            ForegroundColorSpan[] spans = spannableString.getSpans(0, spannableString.length(), ForegroundColorSpan.class);
            if (spans != null && spans.length > 0) {
                // The span bounds are read before removeSpan, because a span no longer attached
                // reports -1 for its start and end.
                int end = spannableString.getSpanEnd(spans[0]);
                int start = spannableString.getSpanStart(spans[0]);
                spannableString.removeSpan(spans[0]);
                //通过以下方法设置可点击
                spannableString.setSpan(new URLSpan(getString(R.string.privacy_url)), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                //重新设置颜色
                spannableString.setSpan(new ForegroundColorSpan(getColor(R.color.clickable_url_text_color)), start,
                        end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                statement6.setText(spannableString);
            }
        }
        // Without LinkMovementMethod the URLSpan would draw but would not respond to taps.
        statement6.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.statement_setting));
        builder.setView(statementView);
        builder.setPositiveButton(getString(R.string.statement_accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Utils.putBoolean(getBaseContext(), "first_in_settings", false);
                Utils.putBoolean(getBaseContext(), "privacy_statement", true);
                Utils.putBoolean(FloatActivity.this, "zte_float_recmd", true);
                // Tells the floating window service to refresh its arrow right after
                // recommendations are switched on.
                FloatingWindowService.arrowRefresh(FloatActivity.this, FloatingWindowService.class);
                Intent intent = new Intent();
                intent.setClass(FloatActivity.this, RecommandActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(R.string.statement_refuse), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Utils.putBoolean(getBaseContext(), "first_in_settings", false);
                Utils.putBoolean(FloatActivity.this, "zte_float_recmd", false);
                Utils.putBoolean(getBaseContext(), "privacy_statement", false);
                Intent intent = new Intent();
                intent.setClass(FloatActivity.this, RecommandActivity.class);
                startActivity(intent);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

	@Override
	protected void onPause() {
		super.onPause();
        mOnlyPortrait = false;
	}

    protected DotsPageIndicatorZTE.PageMarkerResources getPageIndicatorMarker(int index) {
        // Every page gets the same hollow circle marker; the index is ignored.
        return new DotsPageIndicatorZTE.PageMarkerResources(DotsPageIndicatorZTE.CircleType.HOLLOW);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "--onConfigurationChanged--");
        }

    private void updateIndicatorColor() {
    }

    /**
     * Builds the pager pages for the current launch way. The first page is an animation with a
     * caption. The second is a still help picture. Slide mode (value 0) adds a third still
     * picture, so the pager always has two or three pages. For every page, a pad layout or a phone
     * layout is picked first, and an exact 720 x 1600 screen then overrides that choice.
     */
    private void updateViewPager() {
        ArrayList<View> list = new ArrayList<View>();
        int startWay = Settings.System.getInt(getContentResolver(), "start_floatassist_way", 0);
        View animateHelpView = null;
        if(Utils.isPad()){
            animateHelpView = View.inflate(this, R.layout.anim_help_pad, null);
        }else{
            animateHelpView = View.inflate(this, R.layout.anim_help, null);
        }
        if(Utils.getScreenWidthPx(this.getApplication()) == SCREEN_WIDTH_PX &&
                Utils.getScreenHeightPx(this.getApplication()) == SCREEN_HEIGHT_PX){
            animateHelpView = View.inflate(this, R.layout.anim_help_1600x720, null);
        }
        VideoView videoView = animateHelpView.findViewById(R.id.video_view);
        TextView tv_video_des = animateHelpView.findViewById(R.id.tv_video_des);
        // The animation clip depends on three choices: pad or phone, slide or gesture, and dark or
        // light mode. That gives eight raw resources, all addressed by android.resource URIs under
        // this package.
        if (Utils.isPad()){
                if (startWay == 0){
                    if (Utils.getDarkModeStatus(this)){
                        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/pad_slide_dark"));
                    }else{
                        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/pad_slide"));
                    }
                    // start is called before the clip is prepared. The onPrepared callback then
                    // starts the player again and turns on looping, so the clip plays on repeat
                    // once it is ready.
                    videoView.start();
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                            mp.setLooping(true);
                        }
                    });
                }else{
                    if (Utils.getDarkModeStatus(this)){
                        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/pad_gesture_dark"));
                    }else{
                        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/pad_gesture"));
                    }
                    videoView.start();
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                            mp.setLooping(true);
                        }
                    });
                }
            } else{
            if (startWay == 0){
                if (Utils.getDarkModeStatus(this)){
                    videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/ani_slide_launch_dark"));
                }else{
                    videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/ani_slide_launch"));
                }
                videoView.start();
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        mp.setLooping(true);
                    }
                });
            }else{
                if (Utils.getDarkModeStatus(this)){
                    videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/ani_gesture_launch_dark"));
                }else{
                    videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/ani_gesture_launch"));
                }
                videoView.start();
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        mp.setLooping(true);
                    }
                });
            }
        }
        // The caption follows the launch way: float_help1 for slide and animate_tips_value for
        // gesture.
        if (startWay==0){
            tv_video_des.setText(getString(R.string.float_help1));
        }else{
            tv_video_des.setText(getString(R.string.animate_tips_value));
        }
        list.add(animateHelpView);

        View helpView1 = null;
        if (Utils.isPad()){
            helpView1 = LayoutInflater.from(this).inflate(R.layout.help_view_pad, null);
        } else {
            helpView1 = LayoutInflater.from(this).inflate(R.layout.help_view, null);
        }
        if(Utils.getScreenWidthPx(this.getApplication()) == SCREEN_WIDTH_PX &&
                Utils.getScreenHeightPx(this.getApplication()) == SCREEN_HEIGHT_PX){
            helpView1 = LayoutInflater.from(this).inflate(R.layout.help_view_1600x720, null);
        }
        ImageView ivPic = helpView1.findViewById(R.id.help_view_pic);
        if (Utils.isPad()){
            ivPic.setImageResource(R.drawable.pad_tips);
        } else {
            // The second page always shows float_help2; only its picture differs between pad and
            // phone.
            ivPic.setImageResource(R.drawable.pic_02);
        }
        TextView tvPic = helpView1.findViewById(R.id.help_view_txt2);
        tvPic.setText(R.string.float_help2);

        list.add(helpView1);
        // Only slide mode adds this third page, so gesture mode shows two dots and slide mode
        // shows three.
        if (startWay==0){
            View helpView2 = null;
            if (Utils.isPad()){
                helpView2 = LayoutInflater.from(this).inflate(R.layout.help_view_pad, null);
            } else {
                helpView2 = LayoutInflater.from(this).inflate(R.layout.help_view, null);
            }
            if(Utils.getScreenWidthPx(this.getApplication()) == SCREEN_WIDTH_PX &&
                    Utils.getScreenHeightPx(this.getApplication()) == SCREEN_HEIGHT_PX){
                helpView2 = LayoutInflater.from(this).inflate(R.layout.help_view_1600x720, null);
            }
            ImageView ivPic2 = helpView2.findViewById(R.id.help_view_pic);
            if (Utils.isPad()) {
                ivPic2.setImageResource(R.drawable.pad_slide);
            } else {
                ivPic2.setImageResource(R.drawable.pic_03);
            }
            TextView tvPic2 = helpView2.findViewById(R.id.help_view_txt2);
            tvPic2.setText(R.string.float_help3);
            list.add(helpView2);
        }

        mPreviewPagerAdapter = new NavigationSampleAdapter(list);
        mPreviewPager.setAdapter(mPreviewPagerAdapter);
        // Opens on index 1, the first still help page, rather than on the animation page.
        mPreviewPager.setCurrentItem(1);

        // When the layout has no indicator the pager still works, but without a page change
        // listener.
        mPageIndicator = findViewById(R.id.page_indicator);
        if (mPageIndicator == null) {
            return;
        }

        // The page change listener is attached only after the null check on the indicator, because
        // its callbacks drive that indicator. It is removed first, as a rebuild on resume adds it
        // again.
        mPreviewPager.removeOnPageChangeListener(mPageIndicatorPageChangeListener);
        mPreviewPager.addOnPageChangeListener(mPageIndicatorPageChangeListener);

        if (list.size() > 1) {
            // Existing markers are cleared before new ones are added, because this method runs on
            // every resume and the page count can change between two and three.
            mPageIndicator.removeAllMarkers(true);
            mPageIndicator.setPageCount(list.size());
            ArrayList<DotsPageIndicatorZTE.PageMarkerResources> markers = new ArrayList<>();
            for (int i = 0; i < list.size(); ++i) {
                DotsPageIndicatorZTE.PageMarkerResources resource = getPageIndicatorMarker(i);
                markers.add(resource);
            }
            mPageIndicator.addMarkers(markers, true);
            int widthSize = getResources().getDisplayMetrics().widthPixels;
            Log.d(TAG, "updateViewPager, widthSize is " + widthSize);
            // The indicator gets the full display width in pixels as the page width, matching
            // pages that fill the screen across.
            mPageIndicator.setPageWidth(widthSize);
            mPageIndicator.setVisibility(View.VISIBLE);
        } else {
            mPageIndicator.setVisibility(View.GONE);
        }
    }

}
