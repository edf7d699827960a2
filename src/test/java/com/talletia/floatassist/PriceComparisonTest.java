/*
 * Checks when copied text is offered for price comparison, how the request to the comparison
 * server is built and signed, and the path from a copied link through the floating hint and the
 * privacy consent to the opened price trend. Each test starts the app through Host and creates a
 * PriceServer, which tearDown stops. Several checks read static fields of BiJiaGou and the hint
 * type that FloatingAiRecommand keeps statically. So steps call Host.runServices, Host.idle or
 * Host.await before asserting, letting listeners and replies act first.
 */
package com.talletia.floatassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.provider.Settings;

import com.talletia.floatassist.util.BiJiaGou;
import com.talletia.floatassist.util.Utils;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import pricecompare.PriceServer;

/** Job 14: price comparison of a copied product link, through the comparison server stand-in. */
@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner.class)
public class PriceComparisonTest {
    /**
     * A shop item link that the first test expects to be offered; the later tests reuse it as the
     * copied clip.
     */
    private static final String LINK = "https://item.taobao.com/item.htm?id=42";

    @Rule
    public final Host mHost = new Host();

    private MyApplication mApp;
    private PriceServer mServer;

    /**
     * JUnit runs this after the Host rule has applied, so the app starts on the device state the
     * rule prepared.
     */
    @Before
    public void setUp() throws Exception {
        mApp = Host.startApp();
        mServer = new PriceServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Clears both static fields first so a result left by an earlier call cannot count. Returns
     * true only when launchBijia both marked a comparison as running and stored exactly the given
     * text, not a part of it.
     */
    private boolean offered(String text) {
        BiJiaGou.IS_IN_BIJIA = false;
        BiJiaGou.SEARCH_STR = "";
        mApp.launchBijia(text);
        return BiJiaGou.IS_IN_BIJIA && text.equals(BiJiaGou.SEARCH_STR);
    }

    @Test
    public void onlyShopLinksWithANetworkAreOffered() {
        assertTrue(offered(LINK));
        assertTrue(offered("Look at this: https://detail.tmall.com/item.htm?id=5 cheap"));
        assertTrue(offered("https://item.jd.com/100012043978.html"));
        assertTrue(offered("https://m.tb.cn/h.UvZ2 copy and open"));
        assertTrue(offered("Open the shop app: \uFFE5AbCdEfGhIjK\uFFE5"));
        assertFalse(offered("see you at 5"));
        // Shop links that appear only inside another site's URL are not offered, whether they sit
        // after a query mark or as a query value.
        assertFalse(offered("https://gitee.com/x?https://m.tb.cn/h.abc"));
        assertFalse(offered("https://example.com/?u=https://item.taobao.com/item.htm?id=1"));

        // Turning the system setting off stops the offer. It is set back to 1 before the next
        // case, so only the missing active network can explain the second refusal.
        Settings.System.putInt(mApp.getContentResolver(), "zte_float", 0);
        assertFalse(offered(LINK));
        Settings.System.putInt(mApp.getContentResolver(), "zte_float", 1);
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(offered(LINK));
    }

    @Test
    public void theRequestIsSignedOverTheSortedParametersAndTheSecret() throws Exception {
        // The parameters are listed in name order. URLEncoder turns the space of "a b" into "+",
        // giving w=a+b.
        String params = "appKey=" + PriceServer.APP_KEY + "&source=jd&t=1638845786&v=2&w="
                + URLEncoder.encode("a b", StandardCharsets.UTF_8);
        StringBuilder sign = new StringBuilder();
        // The expected signature is SHA-256 over the parameter string with "&secret=" and the
        // secret appended, written as two lowercase hex digits per byte.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(
                (params + "&secret=" + PriceServer.SECRET).getBytes(StandardCharsets.UTF_8))) {
            sign.append(String.format("%02x", b));
        }
        assertEquals("https://open.bijiagou.com/z1001/product_related?" + params + "&sign=" + sign,
                BiJiaGou.getLastReq("a b"));

        // JieXi returns data.priceTrend.link and throws JSONException when priceTrend is absent.
        assertEquals("x", BiJiaGou.JieXi("{\"data\":{\"priceTrend\":{\"link\":\"x\"}}}"));
        try {
            BiJiaGou.JieXi("{\"data\":{}}");
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void aCopiedLinkRaisesTheHintWhoseClickAsksConsentThenOpensThePriceTrend() throws Exception {
        mApp.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", LINK));
        // Lets the clipboard listener run; it records the link in SEARCH_STR and makes the
        // comparison hint the current type.
        Host.runServices();
        assertEquals(LINK, BiJiaGou.SEARCH_STR);
        assertEquals(FloatingAiRecommand.SHOW_TYPE_BIJIA, FloatingAiRecommand.getShowType());

        // With no privacy consent stored, the click opens the consent screen, saves
        // first_pop_bijia as false and drops the hint.
        FloatingAiRecommand.handleShowTypeClick();
        Host.runServices();
        assertEquals(PrivicyDialogActivity.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Utils.getBoolean(mApp, "first_pop_bijia", true));
        assertEquals(FloatingAiRecommand.SHOW_TYPE_NONE, FloatingAiRecommand.getShowType());

        // With consent stored, the same click is expected to open the price trend. The reply comes
        // asynchronously, so the test waits until an activity start is recorded.
        Utils.putBoolean(mApp, "privacy_statement", true);
        Thread.sleep(210);
        mApp.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", LINK));
        Host.runServices();
        FloatingAiRecommand.handleShowTypeClick();
        Host.runServices();
        Host.await(() -> shadowOf(mApp).peekNextStartedActivity() != null);
        Intent opened = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The trend page address is PriceServer.TREND followed by the form-encoded link.
        assertEquals(PriceServer.TREND + URLEncoder.encode(LINK, StandardCharsets.UTF_8), opened.getDataString());
    }

    @Test
    public void afterTheArrowRefreshesTurningRecommendationsOffStopsTheHint() {
        // as the arrow does on a configuration change
        FloatingWindowService.arrowRefresh(mApp, FloatingWindowService.class);
        Host.runServices();
        // Clicking float_switch in RecommandActivity turns recommendations off. After that, a
        // copied link leaves SEARCH_STR empty, meaning no comparison started.
        Robolectric.setupActivity(RecommandActivity.class).findViewById(R.id.float_switch).performClick();
        Host.runServices();
        mApp.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", LINK));
        Host.runServices();
        assertEquals("", BiJiaGou.SEARCH_STR);
    }

    @Test
    public void withoutAProductTheServerAnswersNoBetterPrice() throws Exception {
        // Accepting the consent dialog with no product searched still gets a server reply, shown
        // as the no_more_discount toast. Await covers the asynchronous reply.
        Robolectric.setupActivity(PrivicyDialogActivity.class);
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        Host.await(() -> mApp.getString(R.string.no_more_discount).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aReplyThatIsNotTheExpectedJsonOpensNothing() {
        PrivicyDialogActivity activity = Robolectric.setupActivity(PrivicyDialogActivity.class);
        // Reaches the activity's private reply handler and posts a non-JSON body as SHOW_RESPONSE.
        // Host.idle processes it; the activity must then start nothing and fall back to the same
        // toast.
        Handler replies = Host.field(activity, "mTaobaohandler");
        replies.obtainMessage(PrivicyDialogActivity.SHOW_RESPONSE, "Service Unavailable").sendToTarget();
        Host.idle();
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertEquals(mApp.getString(R.string.no_more_discount), ShadowToast.getTextOfLatestToast());
    }
}
