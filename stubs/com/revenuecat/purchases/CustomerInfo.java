package com.revenuecat.purchases;

/* Stand-in for the RevenueCat store SDK (billing): a customer who has bought nothing. */
public class CustomerInfo {

    public final String originalAppUserId;

    public CustomerInfo(String originalAppUserId) {
        this.originalAppUserId = originalAppUserId;
    }
}
