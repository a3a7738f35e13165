package com.revenuecat.purchases.hybridcommon;

import java.util.List;
import java.util.Map;

/* Stand-in for the RevenueCat hybrid layer (billing): the reply to a list request. */
public interface OnResultList {
    void onReceived(List<Map<String, ?>> list);

    void onError(ErrorContainer errorContainer);
}
