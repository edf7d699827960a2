/*
 * A settings screen for the floating-window recommendation feature: it plays a looping demo video
 * chosen by pad versus phone and dark mode, and shows a switch bound to "zte_float_recmd". Turning
 * the switch on before the privacy statement has been accepted opens the statement dialog instead
 * of saving. Accepting stores both flags and rechecks the switch; refusing stores false and
 * unchecks it. Each saved change asks FloatingWindowService to refresh, and any change to off
 * clears FloatingAiRecommand's stack.
 */
package com.talletia.floatassist;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;

import com.talletia.floatassist.util.Utils;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.SwitchZTE;

public class RecommandActivity extends ZteBaseSinkActivity {
    /**
     * The tag uses AboutActivity's simple name, so this screen's logs appear under that name.
     */
    private String TAG = "ZTE_FLOAT_" + AboutActivity.class.getSimpleName();
    private VideoView mVideoView;
    private SwitchZTE mRecmd;
    private static final String UNKNOWN = "unknown";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "--onCreate");
        initActionbar();
        initContentView();
    }

    private void initContentView() {
        // mRootCoordinatorLy comes from ZteBaseSinkActivity; when it is null nothing is inflated
        // and mVideoView and mRecmd stay null.
        if (mRootCoordinatorLy == null) {
            Log.w(TAG, "initContentView, mRootCoordinatorLy is null !!!");
            return;
        }
        getLayoutInflater().inflate(R.layout.recommand_act, mRootCoordinatorLy, true);
        mVideoView = findViewById(R.id.video_view);
        if (Utils.isPad()) {
            if (Utils.getDarkModeStatus(this)) {
                mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/pad_recomd_dark"));
            } else {
                mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/pad_recomd"));
            }
        } else {
            if (Utils.getDarkModeStatus(this)) {
                mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/ani_dark"));
            } else {
                mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/ani"));
            }
        }
        mVideoView.setZOrderOnTop(true);
        // Playback starts once the video is prepared; the listener then starts it again and turns
        // on looping so the demo repeats.
        mVideoView.start();
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setLooping(true);
            }
        });
        mRecmd = findViewById(R.id.float_switch);
        // Defaults to true when the key was never saved, so the switch starts checked on a fresh
        // install even before the statement is accepted.
        mRecmd.setChecked(Utils.getBoolean(RecommandActivity.this, "zte_float_recmd", true));
        mRecmd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "onCheckedChanged isChecked = " + isChecked);
                if (isChecked && !Utils.getBoolean(getBaseContext(), "privacy_statement", false)) {
                    // In this branch the checked state is not saved and the switch stays visually
                    // on until the dialog is answered. Refusing calls setChecked(false), which
                    // re-enters this listener with false: it saves false, refreshes the service
                    // and clears the stack.
                    showPrivacyStatement();
                } else {
                    //通知更新小窗
                    Utils.putBoolean(RecommandActivity.this, "zte_float_recmd", isChecked);
                    FloatingWindowService.arrowRefresh(RecommandActivity.this, FloatingWindowService.class);
                }
                // Runs on every change to off, including the one that refusing the statement
                // causes.
                if (!isChecked) {
                    //清空已添加组件内容
                    FloatingAiRecommand.clearStack();
                }
            }
        });
        Log.w(TAG, "initContentView out");
    }

    private void showPrivacyStatement() {
        LayoutInflater factory = LayoutInflater.from(RecommandActivity.this);
        final View statementSettingsView = factory.inflate(R.layout.statement_dialog, null);
        TextView statement1 = statementSettingsView.findViewById(R.id.statement_1);
        TextView statement5 = statementSettingsView.findViewById(R.id.statement_5);
        if (Utils.isVertu()) {
            statement1.setText(getString(R.string.statement_setting_1_vertu));
            statement5.setText(getString(R.string.statement_setting_5_vertu));
        }
        TextView statement6 = statementSettingsView.findViewById(R.id.statement_6);
        CharSequence text = statement6.getText();
        if (text != null) {
            SpannableString ss = new SpannableString(text);
            ForegroundColorSpan[] spans = ss.getSpans(0, ss.length(), ForegroundColorSpan.class);
            if (spans != null && spans.length > 0) {
                int end = ss.getSpanEnd(spans[0]);
                int start = ss.getSpanStart(spans[0]);
                ss.removeSpan(spans[0]);
                ss.setSpan(new URLSpan(getString(R.string.privacy_url)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(getColor(R.color.clickable_url_text_color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                statement6.setText(ss);
            }
        }
        statement6.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog.Builder builder = new AlertDialog.Builder(RecommandActivity.this);
        builder.setTitle(getString(R.string.statement_setting))
                .setView(statementSettingsView);
        builder.setPositiveButton(getString(R.string.statement_accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Utils.putBoolean(RecommandActivity.this.getBaseContext(), "privacy_statement", true);
                Utils.putBoolean(RecommandActivity.this, "zte_float_recmd", true);
                // The switch is already checked, so setChecked(true) does not fire the listener
                // again; that is why the refresh is called explicitly on the next line.
                mRecmd.setChecked(true);
                FloatingWindowService.arrowRefresh(RecommandActivity.this, FloatingWindowService.class);
            }
        });
        builder.setNegativeButton(getString(R.string.statement_refuse), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Utils.putBoolean(RecommandActivity.this, "zte_float_recmd", false);
                // This change to off re-enters the listener's else branch, which saves false
                // again, refreshes the service and clears the stack; the privacy flag written next
                // is read there only when the switch is turned on.
                mRecmd.setChecked(false);
                Utils.putBoolean(RecommandActivity.this.getBaseContext(), "privacy_statement", false);
            }
        });
        AlertDialog dialog = builder.create();
        // Non-cancelable, so the switch cannot be left on with nothing saved.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void initActionbar() {
        super.initTitleView(getString(R.string.recmd_title));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            Log.d(TAG, "initActionBar, actionBar is null !!!");
            return;
        }
        // The up arrow is shown without the app icon; onOptionsItemSelected handles it by
        // finishing.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
