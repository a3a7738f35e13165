package com.revenuecat.purchases.hybridcommon.mappers;

import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.hybridcommon.ErrorContainer;

import java.util.HashMap;
import java.util.Map;

/* Stand-in for the RevenueCat hybrid layer (billing): a store error with extra fields as a map. */
public final class PurchasesErrorKt {

    public static ErrorContainer map(PurchasesError error, Map<String, ?> extra) {
        Map<String, Object> info = new HashMap<>(extra);
        info.put("code", error.code);
        info.put("message", error.message);
        return new ErrorContainer(info);
    }
}
