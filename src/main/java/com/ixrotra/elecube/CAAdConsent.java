package com.ixrotra.elecube;

import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.player.UnityPlayer;

/*
 * Forwards GDPR consent to the Unity Ads and Pangle SDKs.
 */
public final class CAAdConsent {

    /* Pass -1 to keep a provider's previous value. */
    public static void apply(int applovinGdpr, int pangleGdpr) {
        // Only 1 grants Unity Ads consent; any other non-negative value records it as withheld.
        if (applovinGdpr >= 0) {
            MetaData data = new MetaData(UnityPlayer.currentActivity);
            // Commit only when set() accepts the value.
            if (data.set("gdpr.consent", applovinGdpr == 1)) {
                data.commit();
            }
        }
        if (pangleGdpr >= 0) {
            // The Pangle value is passed through unchanged.
            PAGConfig.setGDPRConsent(pangleGdpr);
        }
    }
}
