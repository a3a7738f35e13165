package com.revenuecat.purchases.hybridcommon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/* Stand-in for the RevenueCat hybrid layer (billing): one anonymous user, a store that sells nothing. */
public final class CommonKt {

    private static final String appUserID = "$RCAnonymousID:" + UUID.randomUUID().toString().replace("-", "");

    public static String getAppUserID() {
        return appUserID;
    }

    public static void getProductInfo(List<String> productIds, String type, OnResultList onResult) {
        onResult.onReceived(new ArrayList<Map<String, ?>>());
    }
}
