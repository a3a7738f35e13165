/*
 * Checks VibrationManager's haptic calls on a CAActivity built by Robolectric. Effects are
 * expected to play only while the activity's window has focus, effect ids 5 and -1 are refused,
 * and a null activity is reported as unsupported. acceptedCount is read through a static method
 * and may still hold plays from earlier tests. So each test saves its own starting value and
 * compares against it.
 */
package com.dalvaria.ImpulseVibrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrotra.elecube.CAActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/* Haptics on the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class VibrationManagerTest {

    /**
     * setup() runs the activity through create, start and resume. Window focus is added only when
     * asked, and that alone separates the focused case from the unfocused one.
     */
    static CAActivity launch(boolean focused) {
        ActivityController<CAActivity> controller =
                Robolectric.buildActivity(CAActivity.class).setup();
        if (focused) controller.windowFocusChanged(true);
        return controller.get();
    }

    @Test public void effectsPlayOnAFocusedActivityAndAreCounted() {
        CAActivity activity = launch(true);
        int before = VibrationManager.acceptedCount();
        assertTrue(VibrationManager.isSupported(activity));
        assertTrue(VibrationManager.play(activity, 1));
        assertTrue(VibrationManager.play(activity, 2));
        assertTrue(VibrationManager.performHapticFeedback(activity, 0));
        // The plays are only counted after the main looper runs, so it is drained before the count
        // is read. The haptic feedback call is the third accepted play.
        ShadowLooper.idleMainLooper();
        assertEquals(before + 3, VibrationManager.acceptedCount());
    }

    @Test public void effectOutside0To4IsRefused() {
        CAActivity activity = launch(true);
        int before = VibrationManager.acceptedCount();
        assertFalse(VibrationManager.play(activity, 5));
        assertFalse(VibrationManager.play(activity, -1));
        ShadowLooper.idleMainLooper();
        assertEquals(before, VibrationManager.acceptedCount());
    }

    @Test public void requestsForAnUnfocusedActivityDoNotPlay() {
        CAActivity unfocused = launch(false);
        int before = VibrationManager.acceptedCount();
        // play still returns true for the unfocused activity, so the request is accepted. Yet the
        // count stays the same after the looper runs.
        assertTrue(VibrationManager.play(unfocused, 1));
        ShadowLooper.idleMainLooper();
        assertEquals(before, VibrationManager.acceptedCount());
        assertFalse(VibrationManager.isSupported(null));
    }
}
