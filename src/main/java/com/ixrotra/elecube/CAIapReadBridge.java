/*
 * getCustomerInfo and getProducts first call checkAccount, which stops the request and replies
 * with the failure when the account is not the current RevenueCat app user. Otherwise the
 * RevenueCat call runs asynchronously, and both its success and error callbacks reply through
 * send. send checks the account again when replying, so an account switch while a request is in
 * flight also yields StoreAccountChanged. Each reply carries exactly one result key: customerInfo,
 * products, error or failureCode.
 */
package com.ixrotra.elecube;

import com.revenuecat.purchases.CacheFetchPolicy;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.hybridcommon.CommonKt;
import com.revenuecat.purchases.hybridcommon.ErrorContainer;
import com.revenuecat.purchases.hybridcommon.OnResultList;
import com.revenuecat.purchases.hybridcommon.mappers.CustomerInfoMapperKt;
import com.revenuecat.purchases.hybridcommon.mappers.MappersHelpersKt;
import com.revenuecat.purchases.hybridcommon.mappers.PurchasesErrorKt;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Read-only RevenueCat queries for Unity. Every reply is a
 * ReceiveStoreRead message carrying the requestId and the accountId the
 * request was made for. When that account is no longer the current app
 * user, the reply carries the StoreAccountChanged failure code instead
 * of the result.
 */
public final class CAIapReadBridge {

    /* Rejects a request made for an account that is no longer the
     * current app user. */
    public static boolean checkAccount(String listener, String id,
            String accountId) {
        // accountId must not be null, because equals is called on it directly.
        if (accountId.equals(CommonKt.getAppUserID())) return true;
        // The key and value passed here are placeholders, because send replaces them with the same
        // failureCode once it sees the same mismatch.
        send(listener, id, accountId, "failureCode", "StoreAccountChanged");
        return false;
    }

    public static void getCustomerInfo(final String listener, final String id,
            final String accountId) {
        if (!checkAccount(listener, id, accountId)) return;
        Purchases.getSharedInstance()
                .getCustomerInfo(CacheFetchPolicy.FETCH_CURRENT, new ReceiveCustomerInfoCallback() {
                    @Override public void onReceived(CustomerInfo customerInfo) {
                        send(listener, id, accountId, "customerInfo",
                                MappersHelpersKt.convertToJson(CustomerInfoMapperKt.map(customerInfo)));
                    }

                    @Override public void onError(PurchasesError error) {
                        // The error is mapped with no extra fields before its info map is sent as
                        // JSON.
                        ErrorContainer container = PurchasesErrorKt.map(error,
                                Collections.emptyMap());
                        send(listener, id, accountId, "error",
                                MappersHelpersKt.convertToJson(container.getInfo()));
                    }
                });
    }

    /**
     * productIds must be a JSON array string such as ["a","b"]; malformed JSON throws to the
     * caller after the account check, and no reply is sent.
     */
    public static void getProducts(final String listener, final String id,
            final String accountId, String productIds, String type) throws JSONException {
        if (!checkAccount(listener, id, accountId)) return;
        JSONArray rawIds = new JSONArray(productIds);
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < rawIds.length(); i++) ids.add(rawIds.getString(i));

        final OnResultList callback = new OnResultList() {
            @Override public void onReceived(List<Map<String, ?>> products) {
                send(listener, id, accountId, "products",
                        MappersHelpersKt.convertToJsonArray(products));
            }

            @Override public void onError(ErrorContainer container) {
                send(listener, id, accountId, "error",
                        MappersHelpersKt.convertToJson(container.getInfo()));
            }
        };
        // type is passed through unchanged, and the result reaches Unity only through the
        // callback.
        CommonKt.getProductInfo(ids, type, callback);
    }

    /* Every response carries the account it belongs to. */
    public static void send(String listener, String id, String accountId,
            String key, Object value) {
        try {
            JSONObject message = new JSONObject();
            message.put("requestId", id);
            message.put("accountId", accountId);
            // When the account no longer matches, the result is dropped even if RevenueCat
            // succeeded.
            if (!accountId.equals(CommonKt.getAppUserID())) {
                message.put("failureCode", "StoreAccountChanged");
            } else {
                message.put(key, value);
            }
            // listener names the Unity object that receives the call. If building the JSON throws,
            // nothing is sent and that requestId gets no reply.
            UnityPlayer.UnitySendMessage(listener, "ReceiveStoreRead",
                    message.toString());
        } catch (JSONException ignored) {
        }
    }
}
