package com.revenuecat.purchases;

/* Stand-in for the RevenueCat store SDK (billing): an error from the store. */
public class PurchasesError {

    public final int code;
    public final String message;

    public PurchasesError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
