package com.revenuecat.purchases;

/* Stand-in for the RevenueCat store SDK (billing): how a customer is fetched. */
public enum CacheFetchPolicy {
    FETCH_CURRENT
}
