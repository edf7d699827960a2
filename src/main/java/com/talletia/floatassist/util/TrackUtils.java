/*
 * Builds analytics event bundles for the floating assistant and hands each one to ZteTrackManager
 * through sendZteTrackEvt. Every bundle carries owner_name set to OWNER and an event_name. Click
 * and pop-up counters send a single occurrence as times 1, while status-style events send an
 * action_type label, an action_value string and report_interval 1.
 */
package com.talletia.floatassist.util;

import android.os.Bundle;
import android.util.Log;

import com.talletia.analytics.ZteTrackManager;

public class TrackUtils {

    private static final String TAG = "ZTE_FLOAT_" + TrackUtils.class.getSimpleName();

    /**
     * Sent as owner_name in every event bundle.
     */
    private static final String OWNER = "com.talletia.floatassist";

    /**
     * action_value is the boolean as text, "true" or "false".
     */
    public static void sendFuncStatus(boolean status) {
        Bundle trackBundle = new Bundle();
        trackBundle.putString("owner_name", OWNER);
        trackBundle.putString("event_name", "floatassist_func_status");
        trackBundle.putString("action_type", "function_status");
        trackBundle.putString("action_value", status + "");
        trackBundle.putInt("report_interval", 1);
        sendZteTrackEvt(trackBundle);
    }

    /**
     * Each call reports one occurrence as times 1, with no action fields.
     */
    public static void sendWeChatTranferPopTimes() {
        Bundle trackBundle = new Bundle();
        trackBundle.putString("owner_name", OWNER);
        trackBundle.putString("event_name", "floatassist_wechat_pop_times");
        trackBundle.putInt("times", 1);
        sendZteTrackEvt(trackBundle);
    }

    public static void sendWeChatTranferClickTimes() {
        Bundle trackBundle = new Bundle();
        trackBundle.putString("owner_name", OWNER);
        trackBundle.putString("event_name", "floatassist_wechat_click_times");
        trackBundle.putInt("times", 1);
        sendZteTrackEvt(trackBundle);
    }

    public static void sendChangliangClickTimes() {
        Bundle trackBundle = new Bundle();
        trackBundle.putString("owner_name", OWNER);
        trackBundle.putString("event_name", "floatassist_changliang_click_times");
        trackBundle.putInt("times", 1);
        sendZteTrackEvt(trackBundle);
    }

    public static void sendJiaSuPopTimes() {
        Bundle trackBundle = new Bundle();
        trackBundle.putString("owner_name", OWNER);
        trackBundle.putString("event_name", "floatassist_jiasu_pop_times");
        trackBundle.putInt("times", 1);
        sendZteTrackEvt(trackBundle);
    }

    public static void sendJiaSuClickTimes() {
        Bundle trackBundle = new Bundle();
        trackBundle.putString("owner_name", OWNER);
        trackBundle.putString("event_name", "floatassist_jiasu_click_times");
        trackBundle.putInt("times", 1);
        sendZteTrackEvt(trackBundle);
    }

    /**
     * trans is sent as decimal text, e.g. 80 becomes "80".
     */
    public static void sendIndicateTrans(int trans) {
        Bundle trackBundle = new Bundle();
        trackBundle.putString("owner_name", OWNER);
        trackBundle.putString("event_name", "floatassist_indicate_trans");
        trackBundle.putString("action_type", "transparency");
        trackBundle.putString("action_value", trans + "");
        trackBundle.putInt("report_interval", 1);
        sendZteTrackEvt(trackBundle);
    }

    /**
     * action_value lists the three values space-separated in the order named by action_type, e.g.
     * landscape false, right side true and y 300 give "false true 300".
     */
    public static void sendIndicatePos(boolean landscape, boolean isOnRight, int y) {
        Bundle trackBundle = new Bundle();
        trackBundle.putString("owner_name", OWNER);
        trackBundle.putString("event_name", "floatassist_indicate_pos");
        trackBundle.putString("action_type", "is_landscape is_on_right y_position");
        trackBundle.putString("action_value", landscape + " " + isOnRight + " " + y + "");
        trackBundle.putInt("report_interval", 1);
        sendZteTrackEvt(trackBundle);
    }

    /**
     * Counts one tap with times 1.
     */
    public static void sendIndicateClick() {
        Bundle trackBundle = new Bundle();
        trackBundle.putString("owner_name", OWNER);
        trackBundle.putString("event_name", "floatassist_indicate_click");
        trackBundle.putInt("times", 1);
        sendZteTrackEvt(trackBundle);
    }

    /**
     * action_value is the name, a space, then the contain flag, e.g. "x true"; a null name becomes
     * "null" through string concatenation.
     */
    public static void sendBarApkName(String name, boolean contain) {
        Bundle trackBundle = new Bundle();
        trackBundle.putString("owner_name", OWNER);
        trackBundle.putString("event_name", "floatassist_bar_apkname");
        trackBundle.putString("action_type", "apk_name is_add");
        trackBundle.putString("action_value", name + " " + contain + "");
        trackBundle.putInt("report_interval", 1);
        sendZteTrackEvt(trackBundle);
    }

    /**
     * Same layout as sendBarApkName, with shortcut_name in the action_type label.
     */
    public static void sendBarShortCutName(String name, boolean contain) {
        Bundle trackBundle = new Bundle();
        trackBundle.putString("owner_name", OWNER);
        trackBundle.putString("event_name", "floatassist_bar_shortcutname");
        trackBundle.putString("action_type", "shortcut_name is_add");
        trackBundle.putString("action_value", name + " " + contain + "");
        trackBundle.putInt("report_interval", 1);
        sendZteTrackEvt(trackBundle);
    }

    /**
     * The name goes under its own apk_name key instead of action_value, and no report_interval is
     * set.
     */
    public static void sendBarApkClick(String name) {
        Bundle trackBundle = new Bundle();
        trackBundle.putString("owner_name", OWNER);
        trackBundle.putString("event_name", "floatassist_bar_apkclick");
        trackBundle.putString("apk_name", name);
        sendZteTrackEvt(trackBundle);
    }

    /**
     * Like sendBarApkClick, keyed by shortcut_name.
     */
    public static void sendBarShortcutClick(String name) {
        Bundle trackBundle = new Bundle();
        trackBundle.putString("owner_name", OWNER);
        trackBundle.putString("event_name", "floatassist_bar_shortcutclick");
        trackBundle.putString("shortcut_name", name);
        sendZteTrackEvt(trackBundle);
    }

    /**
     * Single exit point for every event: logs the full bundle, then passes it to the
     * ZteTrackManager singleton; nothing is returned, so callers get no delivery result.
     */
    private static void sendZteTrackEvt(Bundle bundle) {
        Log.d(TAG, "sendZteTrackEvt bundle=" + bundle);
        ZteTrackManager.getInstance().sendEvent(bundle);
    }

    /**
     * Counter event with times 1, shaped like the other pop-up counters.
     */
    public static void sendBiJiaPopTimes() {
        Bundle trackBundle = new Bundle();
        trackBundle.putString("owner_name", OWNER);
        trackBundle.putString("event_name", "floatassist_bijia_pop_times");
        trackBundle.putInt("times", 1);
        sendZteTrackEvt(trackBundle);
    }

    /**
     * Counter event with times 1 for a click.
     */
    public static void sendBiJiaClickTimes() {
        Bundle trackBundle = new Bundle();
        trackBundle.putString("owner_name", OWNER);
        trackBundle.putString("event_name", "floatassist_bijia_click_times");
        trackBundle.putInt("times", 1);
        sendZteTrackEvt(trackBundle);
    }
}
