package com.revenuecat.purchases.interfaces;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;

/* Stand-in for the RevenueCat store SDK (billing): the reply to a customer request. */
public interface ReceiveCustomerInfoCallback {
    void onReceived(CustomerInfo customerInfo);

    void onError(PurchasesError error);
}
