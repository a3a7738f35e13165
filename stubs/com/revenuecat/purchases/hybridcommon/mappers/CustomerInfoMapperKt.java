package com.revenuecat.purchases.hybridcommon.mappers;

import com.revenuecat.purchases.CustomerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/* Stand-in for the RevenueCat hybrid layer (billing): a customer as a map; no entitlements, nothing bought. */
public final class CustomerInfoMapperKt {

    public static Map<String, Object> map(CustomerInfo customerInfo) {
        Map<String, Object> map = new HashMap<>();
        map.put("originalAppUserId", customerInfo.originalAppUserId);
        map.put("entitlements", new HashMap<String, Object>());
        map.put("allPurchasedProductIdentifiers", new ArrayList<String>());
        return map;
    }
}
