/*
 * Builds a signed GET URL for a product-lookup web API, fetches it on a background thread and
 * pulls a link out of the JSON reply. getLastReq produces the URL.
 * sendRequestWithHttpURLConnection delivers the raw body to a Handler as a SHOW_RESPONSE message,
 * and JieXi reads data.priceTrend.link from that body. The public static fields hold state shared
 * across callers: a search string, a list of package names and a flag.
 */
package com.talletia.floatassist.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BiJiaGou {
    public static String TAG = "BiJiaGou";
    public static String SEARCH_STR="";
    public static List<String> BIJIA_BLACK_APPS =
            Arrays.asList(
                    );
    public static boolean IS_IN_BIJIA=false;

    public static int RESPONSE_CODE_SUCCESS = 1000;
    public static final int SHOW_RESPONSE = 0;

    /**
     * The sign is SHAUtil.sha256Encrypt over commonParam followed by "&secret=" and the secret.
     * The returned URL carries commonParam and the sign but never the secret, so changing any
     * parameter or its order changes the sign.
     */
    public static String getLastReq(String query) {
        // The one-argument URLEncoder.encode uses the platform default charset.
        String w = URLEncoder.encode(query);
        String commonApi = "https://open.bijiagou.com/z1001/product_related";
        String appKey = "YOUR_APP_KEY";
        String secret = "YOUR_APP_SECRET";
        String source = "jd";
        String v = "2";
        long t = 1638845786;
        String commonParam = "appKey=" + appKey + "&source=" + source + "&t=" + t + "&v=" + v + "&w=" + w;
        String data = commonParam + "&secret=" + secret;
        String sign = SHAUtil.sha256Encrypt(data);
        return commonApi + "?" + commonParam + "&sign=" + sign;
    }

    public static void sendRequestWithHttpURLConnection(final String lastReq, final Handler handler) {
        Log.d(TAG,"sendRequestWithHttpURLConnection");
        // Each call starts its own thread, because network I/O is not allowed on Android's main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(lastReq);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.setDoInput(true);
                    connection.setDoOutput(false);
                    // getInputStream throws for HTTP error statuses, so a failed request never
                    // reaches sendMessage.
                    InputStream in = connection.getInputStream();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // readLine drops line breaks, so a multi-line body arrives joined into one
                    // line, which JSON parsing tolerates.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    Message message = new Message();
                    message.what = SHOW_RESPONSE;
                    message.obj = response.toString();
                    // The message is handled on the Handler's own looper thread, and obj holds the
                    // whole body as a String.
                    handler.sendMessage(message);
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Throws JSONException when data, priceTrend or link is missing. For example,
     * {"data":{"priceTrend":{"link":"x"}}} returns "x".
     */
    public static String JieXi(String exampleJson) throws JSONException {
        JSONObject jsonObject = new JSONObject(exampleJson);
        JSONObject data =jsonObject.getJSONObject("data");
        JSONObject priceTrend =data.getJSONObject("priceTrend");
        return priceTrend.getString("link");
    }

}
