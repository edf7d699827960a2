/*
 * Shows a two-step help hint inside the controller layout's toast container, and each step appears
 * only until its cancel button is pressed, which stores a flag through Utils. showToast records
 * the screen orientation and the controller's side, and these choose the background, the entry
 * animation and the position of each hint. While a hint is visible, a full-size clickable view
 * sits beneath it in the same container and takes the taps that miss the hint. The first two such
 * taps shake the hint and vibrate, and the third presses its cancel button. showToast must run
 * before any other step, because every step adds to and removes from mRootView.
 */
package com.talletia.floatassist;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.floatassist.util.Utils;

public class ControllerToast {
    private static final String TAG = "ZTE_FLOAT_" + ControllerToast.class.getSimpleName();

    private Context mContext;
    /**
     * True when the controller is not on the right edge; read once per showToast call.
     */
    private boolean bLeft;
    /**
     * True when the device is not in landscape; read once per showToast call.
     */
    private boolean bPort;
    private LinearLayout mShakeLayout = null;
    private ObjectAnimator mShakeAnim = null;
    /**
     * Number of ACTION_DOWN taps on the blocker since the current hint appeared; reset each time a
     * hint is shown.
     */
    private int mShakeTime = 0;

    private ViewGroup mRootView;
    private View mButton;
    /**
     * One blocker view is created here and reused for both hints; disableClick adds it to
     * mRootView and removes it again.
     */
    private View mDisableClickView;

    private LayoutInflater mLayoutInflater;
    private Vibrator mVib;

    public ControllerToast(Context context) {
        mContext = context;

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mVib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

        // The view is clickable, so its own touch handling still consumes each event after the
        // listener returns false, and taps do not reach the views beneath it.
        mDisableClickView = new View(mContext);
        mDisableClickView.setClickable(true);
        mDisableClickView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The third tap outside the toast dismisses it; earlier taps only shake it
                    mShakeTime++;
                    if (mShakeTime >= 3) {
                        mShakeTime = 0;
                        if (mButton != null) {
                            // Runs the current hint's cancel listener, so the third tap dismisses
                            // the hint just as the button does; for the first hint that also
                            // brings up the second.
                            mButton.callOnClick();
                        }
                    } else {
                        shake(800);
                    }
                }
                return false;
            }
        });
    }

    public void showToast(ControllerLayout parent) {
        if (parent == null) {
            return;
        }

        mRootView = parent.findViewById(R.id.floating_controller_toast_layout);
        // Clears any earlier hint and the blocker, so the blocker has no parent when a step adds
        // it again.
        mRootView.removeAllViews();

        bPort = !Utils.isLandspace(mContext);
        bLeft = !Utils.isOnRight(mContext);
        mShakeTime = 0;

        showToast1();
    }

    public void hideToast() {
        if (mRootView == null) {
            return;
        }

        mRootView.removeAllViews();
        mRootView = null;
    }

    private void showToast1() {
        Log.d(TAG, "showToast1");

        // If the first hint was dismissed before, the flow moves straight to the second hint.
        if (Utils.getBoolean(mContext, "help_toast_1", false)) {
            showToast2();
            return;
        }

        // The blocker is added before the hint, so the hint is drawn above it and its button still
        // gets touches.
        disableClick(true);
        mShakeTime = 0;

        LinearLayout layout = (LinearLayout) mLayoutInflater.inflate(R.layout.toast_layout, null, false);
        layout.findViewById(R.id.toast_layout).setBackgroundResource(getBackground(true));
        layout.setLayoutAnimation(getAnimation(true));
        mRootView.addView(layout, getParam(true));

        // The hint becomes the target that shake() animates.
        mShakeLayout = layout;
        mButton = layout.findViewById(R.id.toast_layout_button);
        mButton.findViewById(R.id.toast_button)
            .setBackground(mContext.getDrawable(R.drawable.cancel_full));

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored first, so a later showToast skips this hint. The blocker is
                // removed before showToast2 adds it again.
                Utils.putBoolean(mContext, "help_toast_1", true);
                mRootView.removeView(layout);
                mButton = null;
                disableClick(false);
                showToast2();
            }
        });

        ((TextView) layout.findViewById(R.id.toast_layout_text)).setText(mContext.getText(R.string.float_toast1));

    }

    private void showToast2() {
        // When both hints have been dismissed, no blocker is added, so the container takes no
        // taps.
        if (Utils.getBoolean(mContext, "help_toast_2", false)) {
            return;
        }

        disableClick(true);
        mShakeTime = 0;

        LinearLayout layout = (LinearLayout) mLayoutInflater.inflate(R.layout.toast_layout, null, false);
        layout.findViewById(R.id.toast_layout).setBackgroundResource(getBackground(false));
        layout.setLayoutAnimation(getAnimation(false));
        mRootView.addView(layout, getParam(false));

        mShakeLayout = layout;
        mButton = layout.findViewById(R.id.toast_layout_button);
        mButton.findViewById(R.id.toast_button)
            .setBackground(mContext.getDrawable(R.drawable.cancel_full));

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.putBoolean(mContext, "help_toast_2", true);
                mRootView.removeView(layout);
                // Besides removing the blocker, this also clears mShakeLayout.
                disableClick(false);
                mButton = null;
            }
        });

        ((TextView) layout.findViewById(R.id.toast_layout_text)).setText(mContext.getText(R.string.float_toast2));
    }

    private void shake(int duration) {
        Log.d(TAG, "shake");
        // Cancels a running shake, so a quick second tap starts again from offset zero instead of
        // running two animators at once.
        if (mShakeAnim != null) {
            mShakeAnim.cancel();
        }

        // Offsets swing between sides and shrink: -5, 4, -4, 3, -3 and 2 dp, then 0 at the end.
        // With the 800 ms passed by the blocker, the -5 dp peak comes at about 0.143 × 800 ≈ 114
        // ms.
        PropertyValuesHolder p_x = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
            Keyframe.ofFloat(0f, 0F),
            Keyframe.ofFloat(0.143f, Utils.dp2px(mContext, -5F)),
            Keyframe.ofFloat(0.343f, Utils.dp2px(mContext, 4F)),
            Keyframe.ofFloat(0.514f, Utils.dp2px(mContext, -4F)),
            Keyframe.ofFloat(0.688f, Utils.dp2px(mContext, 3F)),
            Keyframe.ofFloat(0.888f, Utils.dp2px(mContext, -3F)),
            Keyframe.ofFloat(0.99f, Utils.dp2px(mContext, 2F)),
            Keyframe.ofFloat(1f, 0F));
        mShakeAnim = ObjectAnimator.ofPropertyValuesHolder(mShakeLayout, p_x);
        mShakeAnim.setDuration(duration);
        mShakeAnim.start();

        // A 200 ms vibration goes with every shake.
        mVib.vibrate(200);
    }

    /**
     * addView throws if the blocker still has a parent, so each call with true must follow a call
     * with false or a removeAllViews on the container.
     */
    private void disableClick(boolean disable) {
        if (disable) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
            mRootView.addView(mDisableClickView, params);
        } else {
            mShakeLayout = null;
            mRootView.removeView(mDisableClickView);
        }
    }

    /**
     * The first hint uses the down drawables in portrait and the up drawables in landscape, on the
     * controller's own side. For example, portrait with the controller on the left gives
     * toast_02_down_left. The second hint always uses an up drawable, the one named for the
     * opposite side.
     */
    private int getBackground(boolean isFirstToast) {
        int resId = 0;

        if (isFirstToast) {
            if (bPort) {
                if (bLeft) {
                    resId = R.drawable.toast_02_down_left;
                } else {
                    resId = R.drawable.toast_02_down_right;
                }
            } else {
                if (bLeft) {
                    resId = R.drawable.toast_02_up_left;
                } else {
                    resId = R.drawable.toast_02_up_right;
                }
            }
        } else {
            if (bLeft) {
                resId = R.drawable.toast_02_up_right;
            } else {
                resId = R.drawable.toast_02_up_left;
            }
        }

        return resId;
    }

    /**
     * Follows the same branching as getBackground. The animation resource becomes a layout
     * animation that runs on the hint's children when they are first laid out.
     */
    private LayoutAnimationController getAnimation(boolean isFirstToast) {
        int resId = 0;

        if (isFirstToast) {
            if (bPort) {
                if (bLeft) {
                    resId = R.anim.alpha_scale_animation_direction_up_location_left;
                } else {
                    resId = R.anim.alpha_scale_animation_direction_up_location_right;
                }
            } else {
                if (bLeft) {
                    resId = R.anim.alpha_scale_animation_direction_down_location_left;
                } else {
                    resId = R.anim.alpha_scale_animation_direction_down_location_right;
                }
            }
        } else {
            if (bLeft) {
                resId = R.anim.alpha_scale_animation_direction_down_location_right;
            } else {
                resId = R.anim.alpha_scale_animation_direction_down_location_left;
            }
        }

        Animation animation = AnimationUtils.loadAnimation(mContext, resId);
        // A null return leaves the hint without any entry animation.
        if (animation == null) {
            return null;
        }

        LayoutAnimationController controller = new LayoutAnimationController(animation);
        // The delay is a fraction of the animation's duration, so each later child of the hint
        // starts two durations after the one before it.
        controller.setDelay(2.0f);

        return controller;
    }

    /**
     * Margins are in dp and are converted with Utils.dp2px. For example, portrait, left side,
     * first hint gives ALIGN_PARENT_LEFT with leftMargin 13 dp and topMargin 284 dp. In landscape
     * the cutout height is added on one side only.
     */
    private RelativeLayout.LayoutParams getParam(boolean isFirstToast) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Every branch below sets this again, so this starting value is never used.
        int alignSide = RelativeLayout.ALIGN_PARENT_RIGHT;
        if (bPort) {
            if (isFirstToast) {
                if (bLeft) {
                    alignSide = RelativeLayout.ALIGN_PARENT_LEFT;
                    params.leftMargin = Utils.dp2px(mContext, 13);
                    params.topMargin = Utils.dp2px(mContext, 284);
                } else {
                    alignSide = RelativeLayout.ALIGN_PARENT_RIGHT;
                    params.rightMargin = Utils.dp2px(mContext, 13);
                    params.topMargin = Utils.dp2px(mContext, 284);
                }
            } else {
                if (bLeft) {
                    alignSide = RelativeLayout.ALIGN_PARENT_LEFT;
                    params.leftMargin = Utils.dp2px(mContext, 164);
                    params.topMargin = Utils.dp2px(mContext, 329);
                } else {
                    alignSide = RelativeLayout.ALIGN_PARENT_RIGHT;
                    params.rightMargin = Utils.dp2px(mContext, 164);
                    params.topMargin = Utils.dp2px(mContext, 329);
                }
            }
        } else {
            int direction = Utils.getRotation(mContext);

            // The cutout sits on the left in ROTATION_90, otherwise on the right
            int l = 0;
            int r = 0;
            // Example: in ROTATION_90 with the controller on the left, the second hint's
            // leftMargin is dp2px(165) plus the cutout height. In ROTATION_270 l stays 0, so the
            // margin is dp2px(165) alone.
            if (direction == Surface.ROTATION_90) {
                l = Utils.getCutoutHeight();
            } else {
                r = Utils.getCutoutHeight();
            }

            if (isFirstToast) {
                if (bLeft) {
                    alignSide = RelativeLayout.ALIGN_PARENT_LEFT;
                    params.leftMargin = Utils.dp2px(mContext, 13) + l;
                    params.topMargin = Utils.dp2px(mContext, 135);
                } else {
                    alignSide = RelativeLayout.ALIGN_PARENT_RIGHT;
                    params.rightMargin = Utils.dp2px(mContext, 13) + r;
                    params.topMargin = Utils.dp2px(mContext, 135);
                }
            } else {
                if (bLeft) {
                    alignSide = RelativeLayout.ALIGN_PARENT_LEFT;
                    params.leftMargin = Utils.dp2px(mContext, 165) + l;
                    params.topMargin = Utils.dp2px(mContext, 182);
                } else {
                    alignSide = RelativeLayout.ALIGN_PARENT_RIGHT;
                    params.rightMargin = Utils.dp2px(mContext, 165) + r;
                    params.topMargin = Utils.dp2px(mContext, 182);
                }
            }
        }

        params.addRule(alignSide);

        return params;
    }
}
