package com.revenuecat.purchases.hybridcommon;

import java.util.Map;

/* Stand-in for the RevenueCat hybrid layer (billing): an error as a map for the caller. */
public class ErrorContainer {

    private final Map<String, ?> info;

    public ErrorContainer(Map<String, ?> info) {
        this.info = info;
    }

    public Map<String, ?> getInfo() {
        return info;
    }
}
