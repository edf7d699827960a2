/*
 * Shows a short message inside a ControllerLayout's floating_controller_toast_layout container
 * rather than as a system toast. Each show clears the container, inflates my_toast_layout with the
 * text and adds it at the bottom with a 128 dp margin, and a posted runnable hides it after 2000
 * ms. mRootView holds the container from show until hide and is null while hidden.
 */
package com.talletia.floatassist;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.floatassist.util.Utils;

public class ControllerMyToast {
    private static final String TAG = ControllerMyToast.class.getSimpleName();
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private Handler mHandler;
    private ViewGroup mRootView;

    public ControllerMyToast(Context context) {
        mContext = context;
        mLayoutInflater =
                (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Handler() binds to the constructing thread's looper, so the timed hide runs on that
        // thread.
        mHandler = new Handler();
    }

    public void showMyToast(ControllerLayout controllerLayout, String content) {
        if (controllerLayout == null) {
            return;
        }
        mRootView = controllerLayout.findViewById(R.id.floating_controller_toast_layout);
        // Clearing first keeps at most one message in the container.
        mRootView.removeAllViews();
        showToastInner(content);
    }

    public void hideMyToast() {
        if (mRootView == null) {
            return;
        }
        // Cancelling the pending hide and nulling mRootView make a manual hide final and any
        // repeat call a no-op.
        mHandler.removeCallbacks(mRunnable);
        mRootView.removeAllViews();
        mRootView = null;
    }

    private void showToastInner(String content) {
        LinearLayout toastLayout =
                (LinearLayout)mLayoutInflater.inflate(R.layout.my_toast_layout, null, false);
        final TextView toast_layout_text = toastLayout.findViewById(R.id.my_toast_layout_text);
        toast_layout_text.setText(content);
        mRootView.addView(toastLayout, getParam());
        // Restarts the timer: showing at 0 ms and again at 1500 ms hides at 3500 ms.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 2000);
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            hideMyToast();
        }
    };

    /**
     * These are RelativeLayout parameters, so the container is expected to be a RelativeLayout.
     */
    private RelativeLayout.LayoutParams getParam() {
        final RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = Utils.dp2px(mContext, 128);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        return lp;
    }
}
