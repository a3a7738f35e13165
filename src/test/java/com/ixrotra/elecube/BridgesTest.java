/*
 * Tests the bridges Unity calls for ad consent, store reads and Play Integrity, by reading back
 * the log lines that the stubs and the Unity message channel write. A Unity message is logged as
 * listener.method(payload). reply checks that exactly one such message was sent and then parses
 * its payload as JSON. setUp launches CAActivity and clears the log; logs is shared with
 * PollfishPluginTest.
 */
package com.ixrotra.elecube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.revenuecat.purchases.hybridcommon.CommonKt;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/* The SDK bridges that Unity calls. */
@RunWith(RobolectricTestRunner.class)
public class BridgesTest {

    @Before public void setUp() {
        Robolectric.buildActivity(CAActivity.class).setup();
        ShadowLog.clear();
    }

    /**
     * Collects the message texts logged under one tag, in the order they were logged.
     */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    /* The JSON of the single message sent to Unity as listener.method. */
    static JSONObject reply(String listener, String method) throws JSONException {
        List<String> messages = logs("Unity");
        // The message list is passed as the failure text, so a wrong count shows every message
        // that was sent.
        assertEquals(messages.toString(), 1, messages.size());
        String prefix = listener + "." + method + "(";
        assertTrue(messages.get(0), messages.get(0).startsWith(prefix));
        // Cuts off the prefix and the closing parenthesis. For
        // Store.ReceiveStoreRead({"requestId":"r1"}) this leaves {"requestId":"r1"}.
        return new JSONObject(messages.get(0).substring(prefix.length(), messages.get(0).length() - 1));
    }

    @Test public void consentReachesUnityAdsAndPangle() {
        // 1 reaches Unity Ads as gdpr.consent=true, and 0 reaches Pangle unchanged as consent 0.
        CAAdConsent.apply(1, 0);
        assertEquals(List.of("MetaData {gdpr.consent=true}"), logs("UnityAds"));
        assertEquals(List.of("GDPR consent 0"), logs("Pangle"));
    }

    @Test public void minusOneLeavesAProviderAlone() {
        // -1 leaves that provider untouched, so only the second call logs anything. There, 2
        // becomes gdpr.consent=false for Unity Ads.
        CAAdConsent.apply(-1, -1);
        CAAdConsent.apply(2, -1);
        assertEquals(List.of("MetaData {gdpr.consent=false}"), logs("UnityAds"));
        assertTrue(logs("Pangle").isEmpty());
    }

    @Test public void customerInfoForTheCurrentUserIsUnpaid() throws JSONException {
        // The hybrid stub makes one anonymous id per run. Passing that id marks the request as
        // coming from the current user, which gets real data back.
        String account = CommonKt.getAppUserID();
        CAIapReadBridge.getCustomerInfo("Store", "r1", account);
        JSONObject reply = reply("Store", "ReceiveStoreRead");
        assertEquals("r1", reply.getString("requestId"));
        assertEquals(account, reply.getString("accountId"));
        JSONObject info = reply.getJSONObject("customerInfo");
        assertEquals(account, info.getString("originalAppUserId"));
        assertEquals(0, info.getJSONArray("allPurchasedProductIdentifiers").length());
    }

    @Test public void productsForTheCurrentUserComeFromTheStore() throws JSONException {
        CAIapReadBridge.getProducts("Store", "r2", CommonKt.getAppUserID(), "[\"coins\"]", "inapp");
        JSONObject reply = reply("Store", "ReceiveStoreRead");
        assertEquals("r2", reply.getString("requestId"));
        assertEquals(0, reply.getJSONArray("products").length());
    }

    /**
     * Any other account id gets a reply that carries failureCode StoreAccountChanged and no data.
     */
    @Test public void anotherAccountGetsOnlyStoreAccountChanged() throws JSONException {
        CAIapReadBridge.getCustomerInfo("Store", "r3", "someone-else");
        JSONObject reply = reply("Store", "ReceiveStoreRead");
        assertEquals("StoreAccountChanged", reply.getString("failureCode"));
        assertEquals("someone-else", reply.getString("accountId"));
        assertFalse(reply.has("customerInfo"));
        ShadowLog.clear();
        // The malformed product list is never parsed here, since no JSONException is thrown. This
        // shows the account check runs before parsing.
        CAIapReadBridge.getProducts("Store", "r4", "someone-else", "not json", "inapp");
        assertFalse(reply("Store", "ReceiveStoreRead").has("products"));
    }

    /**
     * A JSON object given where an array is expected makes getProducts throw JSONException to the
     * caller, and no reply is sent.
     */
    @Test public void productIdsThatAreNotAnArrayThrowWithoutReply() {
        try {
            CAIapReadBridge.getProducts("Store", "r5", CommonKt.getAppUserID(), "{\"id\":1}", "inapp");
            fail();
        } catch (JSONException expected) {
        }
        assertTrue(logs("Unity").isEmpty());
    }

    @Test public void integrityWithoutPlayStoreRepliesTheLibrarysError() throws Exception {
        // Making the express integrity service unbindable stands for a device without the Play
        // Store. The request then fails on another thread, so the loop polls for up to 100 × 50
        // ms, that is 5 s, for the reply.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(
                "com.google.android.play.core.expressintegrityservice.BIND_EXPRESS_INTEGRITY_SERVICE");
        CAPlayIntegrity.request("Guard", "i1", 1234L, "hash");
        for (int i = 0; i < 100 && logs("Unity").isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        JSONObject reply = reply("Guard", "ReceiveIntegrity");
        assertEquals("i1", reply.getString("requestId"));
        // The error text is "integrity:" followed by the library's error code, -2 in this case.
        assertEquals("integrity:-2", reply.getString("error"));
    }

    @Test public void integrityWithoutActivityRepliesTheExceptionClass() throws JSONException {
        // With no current activity, the request fails right away, with no looper run. Its error
        // text is the exception's simple class name.
        UnityPlayer.currentActivity = null;
        CAPlayIntegrity.request("Guard", "i2", 1234L, "hash");
        assertEquals("NullPointerException", reply("Guard", "ReceiveIntegrity").getString("error"));
    }
}
