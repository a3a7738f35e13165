/*
 * Runs each Unity-facing entry point once against a CAActivity launched by Robolectric, and prints
 * what comes back. Nothing is asserted. The host part sets up a gamepad, an integrity service that
 * can't be bound and a focused activity, then presses A so poll has something to report. Unity's
 * part calls the layout, refresh, vibration, consent, store, integrity and Pollfish entries. It
 * then waits for the integrity reply and prints the logged messages grouped by tag.
 */
package com.ixrotra.elecube;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.dalvaria.ImpulseVibrations.VibrationManager;
import com.elravio.main.PollfishPlugin;
import com.revenuecat.purchases.hybridcommon.CommonKt;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/*
 * The start: Android (Robolectric) launches CAActivity, then this plays Unity's scripts,
 * calling each Unity-facing entry once and printing what comes back. Run it with the README's
 * start command; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test public void run() throws Exception {
        // The host's part: a gamepad, no Play Store, the activity shown with focus.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(
                "com.google.android.play.core.expressintegrityservice.BIND_EXPRESS_INTEGRITY_SERVICE");
        CAActivityTest.addGamepad();
        ActivityController<CAActivity> controller = Robolectric.buildActivity(CAActivity.class).setup();
        // Focus is needed for the vibration play below to be counted, as VibrationManagerTest
        // shows.
        controller.windowFocusChanged(true);
        CAActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        long now = SystemClock.uptimeMillis();
        // Device id 5 matches CAActivityTest.PAD, the gamepad added above.
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_BUTTON_A, 0, 0, 5, 0, 0, InputDevice.SOURCE_GAMEPAD));

        // Unity's part.
        System.out.println("poll() = " + Arrays.toString(CAControllerInput.poll()));
        long size = CAScreenLayout.getGameViewSize();
        // The width comes from the high 32 bits and the height from the low 32 bits, masked so the
        // height is read as unsigned.
        System.out.println("getGameViewSize() = " + (size >>> 32) + "x" + (size & 0xffffffffL));
        System.out.println("isLargeScreen() = " + CAScreenLayout.isLargeScreen());
        System.out.println("getRefreshRate() = " + CADisplayRefresh.getRefreshRate());
        System.out.println("VibrationManager.isSupported = " + VibrationManager.isSupported(activity));
        System.out.println("VibrationManager.play(1) = " + VibrationManager.play(activity, 1));
        // Drains the looper so the play is counted before acceptedCount is read.
        ShadowLooper.idleMainLooper();
        System.out.println("VibrationManager.acceptedCount() = " + VibrationManager.acceptedCount());

        CAAdConsent.apply(1, 1);
        String account = CommonKt.getAppUserID();
        CAIapReadBridge.getCustomerInfo("Store", "customer-1", account);
        CAIapReadBridge.getProducts("Store", "products-1", account, "[\"coins_100\"]", "inapp");
        // This request fails on another thread because the service can't be bound. The loop below
        // waits up to 100 × 50 ms for its reply to be logged.
        CAPlayIntegrity.request("Guard", "integrity-1", 1234L, "hash");
        PollfishPlugin.setEventObjectPollfish("Surveys");
        PollfishPlugin.init("api-key", 0, 8, "request-1", true, false, new HashMap<>());
        PollfishPlugin.show();
        System.out.println("PollfishPlugin.isPollfishPresent() = " + PollfishPlugin.isPollfishPresent());
        System.out.println("PollfishPlugin.shouldQuit() = " + PollfishPlugin.shouldQuit());
        // Play Integrity answers from its own thread.
        for (int i = 0; i < 100 && !ShadowLog.getLogsForTag("Unity").toString().contains("Guard"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Output is grouped by tag in this fixed order, not in the order the messages were logged.
        for (String tag : new String[] {"UnityAds", "Pangle", "PollFish", "Unity"}) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                System.out.println(tag + ": " + item.msg);
            }
        }
    }
}
