package com.revenuecat.purchases;

import com.revenuecat.purchases.hybridcommon.CommonKt;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

/* Stand-in for the RevenueCat store SDK (billing): it answers unpaid, for the current app user. */
public class Purchases {

    private static final Purchases shared = new Purchases();

    public static Purchases getSharedInstance() {
        return shared;
    }

    public void getCustomerInfo(CacheFetchPolicy policy, ReceiveCustomerInfoCallback callback) {
        callback.onReceived(new CustomerInfo(CommonKt.getAppUserID()));
    }
}
