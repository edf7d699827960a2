/*
 * Shows a non-cancelable dialog about pinning the current app, driven by the "passwordLevel" and
 * "currentPkg" extras of the launching intent. A level of 0 means no lock is set, so the message
 * asks for one and OK opens the system lock-choice screen. Any other level picks a message by the
 * navigation_type setting, and OK starts system lock-task mode on the task id from getTaskId, then
 * records the package in Utils.PIN_PKG. Both buttons finish the activity.
 */
package com.talletia.floatassist;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.talletia.floatassist.util.Utils;
import com.talletia.mifavor.widget.ActivityZTE;

import java.util.List;

/**
 * @ClassName PinDialogActivity
 * @Description 弹框
 */
public class PinDialogActivity extends ActivityZTE {
    /**
     * This tag reads "PrivicyDialogActivity", so log lines from this class appear under that name.
     */
    private static final String TAG = "PrivicyDialogActivity";
    private String mMessage;
    /**
     * Holds -1 when the extra is absent; only 0 is treated specially, so -1 takes the lock-task
     * path.
     */
    private int mPasswordLevel;
    private String mCurrentPkg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.pin_dialog_act);
        Intent intent = getIntent();
        mPasswordLevel = intent.getIntExtra("passwordLevel", -1);
        mCurrentPkg = intent.getStringExtra("currentPkg");
        if (mPasswordLevel == 0) {
            mMessage = getString(R.string.gdyy_no_set_ps);
        } else {
            // Defaults to -1 when the setting is absent; any value other than 0 gets the
            // gesture-navigation message.
            int navMode = Settings.System.getInt(getContentResolver(), "navigation_type", -1);
            // 0: traditional navigation keys
            if (navMode == 0) {
                mMessage = getString(R.string.gdyy_set_ps_traditon_nav);
            } else {
                mMessage = getString(R.string.gdyy_set_ps_gesture_nav);
            }
        }
        showPinDialog(this);
    }

    private void showPinDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.sc_gudingyingyong));
        builder.setMessage(mMessage);
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                finish();
            }
        }).setPositiveButton(context.getString(R.string.sc_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // finish() only schedules teardown, so the context and getTaskId are still usable
                // for the rest of this callback.
                finish();
                if (mPasswordLevel == 0) {
                    Intent intent = new Intent();
                    // NEW_TASK is needed because the settings screen belongs to another package
                    // and this activity is finishing.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClassName("com.android.settings", "com.android.settings.password.ChooseLockGeneric");
                    context.startActivity(intent);
                } else {
                    int taskId = getTaskId();
                    try {
                        // Failures from the system service are printed and swallowed; PIN_PKG is
                        // still set afterward whether or not pinning succeeded.
                        ActivityTaskManager.getService().startSystemLockTaskMode(taskId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Utils.PIN_PKG = mCurrentPkg;
                }
            }
        });
        // Back and outside taps cannot dismiss the dialog, so only the two buttons end the
        // activity.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns the id of the top running task, or -1 if none is found.
     */
    @Override
    public int getTaskId() {
        // Overrides Activity.getTaskId, so every caller in this class gets the top running task's
        // id rather than this activity's own task. getTasks(1) returns at most one entry, so the
        // loop keeps that entry's id; -1 is returned when the manager is missing or the list is
        // empty.
        ActivityTaskManager instance = ActivityTaskManager.getInstance();
        if (instance == null) {
            return -1;
        }
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = instance.getTasks(1);
        if (runningTaskInfoList == null || runningTaskInfoList.size() == 0) {
            return -1;
        }
        int taskId = -1;
        for (ActivityManager.RunningTaskInfo ri : runningTaskInfoList) {
            Log.d(TAG, "ri.topActivity.getPackageName() = " + ri.topActivity.getPackageName());
            taskId = ri.taskId;
        }
        return taskId;
    }
}
