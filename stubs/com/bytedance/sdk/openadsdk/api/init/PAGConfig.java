package com.bytedance.sdk.openadsdk.api.init;

import android.util.Log;

/* Stand-in for Pangle's configuration (an ad service): logs the consent value it is given. */
public class PAGConfig {

    public static void setGDPRConsent(int consent) {
        Log.i("Pangle", "GDPR consent " + consent);
    }
}
