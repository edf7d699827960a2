/*
 * Presents the privacy statement in a non-cancelable dialog and records the user's answer.
 * Accepting stores true for "privacy_statement" and "zte_float_recmd", asks FloatingWindowService
 * to refresh, and sends a request through BiJiaGou whose reply comes back to mTaobaohandler as a
 * SHOW_RESPONSE message. The handler parses the JSON reply and opens the returned URL in a viewer,
 * or shows a toast when the code is not success or parsing fails. Refusing stores false for both
 * keys, and either button finishes the activity.
 */
package com.talletia.floatassist;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.floatassist.util.BiJiaGou;
import com.talletia.floatassist.util.Utils;
import com.talletia.mifavor.widget.ActivityZTE;
import com.talletia.mifavor.widget.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivicyDialogActivity extends ActivityZTE {
    private static final String TAG = "PrivicyDialogActivity";

    /**
     * Messages must carry this what value; the handler ignores any other value.
     */
    public static final int SHOW_RESPONSE = 0;
    //处理从请求的商品链接
    private Handler mTaobaohandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_RESPONSE:
                    // The reply is expected as the message's String payload.
                    String response = (String) msg.obj;
                    String url = "";
                    try {
                        JSONObject object = new JSONObject(response);
                        // getInt throws JSONException when "code" is missing or not numeric, which
                        // sends control to the catch below and shows the toast.
                        int code = object.getInt("code");
                        Log.d(TAG, "response code = " + code);
                        // Any code other than success, or a reply that is not the expected JSON,
                        // shows a toast and opens nothing.
                        if (BiJiaGou.RESPONSE_CODE_SUCCESS == code) {
                            url = BiJiaGou.JieXi(response);
                        } else {
                            Toast.makeText(PrivicyDialogActivity.this, getString(R.string.no_more_discount), Toast.LENGTH_LONG).show();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(PrivicyDialogActivity.this, getString(R.string.no_more_discount), Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // NEW_TASK lets the viewer start on its own; by the time the reply arrives
                    // this activity has usually already been finished by the accept button.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.privicy_dialog_act);
        showPrivacyStatement();
    }

    private void showPrivacyStatement() {
        LayoutInflater factory = LayoutInflater.from(this);
        // Inflated with a null parent because the view is handed to the dialog, not attached to
        // this activity's layout.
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
            // Only the first colour span in statement 6 is turned into a link: its start..end
            // range gets a URLSpan to privacy_url and a fresh clickable colour. For example, if
            // the coloured range covers characters 10 to 20, exactly those characters become the
            // link. If the text has no colour span, no link is added.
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
        // Without LinkMovementMethod the URLSpan is drawn but taps on it do nothing.
        statement6.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.statement_setting))
                .setView(statementSettingsView);
        builder.setPositiveButton(getString(R.string.statement_accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finish() does not stop this callback, so the preference writes and the request
                // below still run.
                dialog.cancel();
                finish();
                // RecommandActivity reads this flag to decide whether turning its switch on needs
                // the statement first.
                Utils.putBoolean(PrivicyDialogActivity.this, "privacy_statement", true);
                Utils.putBoolean(PrivicyDialogActivity.this, "zte_float_recmd", true);
                // The refresh comes after both flags are written so the service sees the new
                // values.
                FloatingWindowService.arrowRefresh(PrivicyDialogActivity.this, FloatingWindowService.class);
                // The reply is delivered to mTaobaohandler, which opens a URL or shows a toast.
                BiJiaGou.sendRequestWithHttpURLConnection(BiJiaGou.getLastReq(BiJiaGou.SEARCH_STR),
                        mTaobaohandler);
            }
        });
        builder.setNegativeButton(getString(R.string.statement_refuse), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Utils.putBoolean(PrivicyDialogActivity.this, "zte_float_recmd", false);
                Utils.putBoolean(PrivicyDialogActivity.this, "privacy_statement", false);
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        // Non-cancelable so the dialog cannot be closed without an answer being recorded.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Home is consumed without finishing, so the up button does nothing on this screen.
        if (i == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
