/*
 * apply looks up the display's current and supported modes and the window's preferred mode id. It
 * keeps an existing preference that is still a multiple of 60 Hz at the current resolution.
 * Otherwise it asks choose for a mode and writes that mode's id, or 0 when there is none, into the
 * window attributes. Either way it records the resulting rate for getRefreshRate.
 */
package com.ixrotra.elecube;

import android.app.Activity;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

/*
 * Requests a display mode whose refresh rate is a multiple of 60 Hz,
 * preferring the lowest such rate at the current resolution, unless the
 * current mode already is one.
 */
public final class CADisplayRefresh {

    public static final float TARGET_FPS = 60f;
    /**
     * The tolerance applies to the multiple, so it allows 1.2 Hz per step: 59.94 Hz gives 0.999
     * and passes, 119.88 gives 1.998 and passes, and 90 gives 1.5 and fails.
     */
    public static final float MULTIPLE_TOLERANCE = 0.02f;

    /* Refresh rate of the mode last applied. */
    public static volatile float refreshRate;

    public static void apply(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Display.Mode current = display.getMode();
        Display.Mode[] modes = display.getSupportedModes();
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        /* Keep an already requested mode while it still fits. */
        Display.Mode applied = find(modes, lp.preferredDisplayModeId);
        if (applied != null && isTargetMultiple(applied.getRefreshRate())
                && sameSize(applied, current)) {
            refreshRate = applied.getRefreshRate();
            return;
        }

        Display.Mode target = choose(modes, current);
        int id = target == null ? 0 : target.getModeId();
        // setAttributes is called only when the preferred id actually changes.
        if (lp.preferredDisplayModeId != id) {
            lp.preferredDisplayModeId = id;
            window.setAttributes(lp);
        }

        // With no target, the current mode's rate is recorded, for example when the current mode
        // is already 120 Hz.
        refreshRate = (target != null ? target : current).getRefreshRate();
    }

    public static Display.Mode choose(Display.Mode[] modes, Display.Mode current) {
        // Returning null here makes apply write id 0, which clears any earlier preference because
        // the current mode already fits.
        if (isTargetMultiple(current.getRefreshRate())) return null;

        Display.Mode best = null;
        for (Display.Mode mode : modes) {
            if (sameSize(mode, current) && isTargetMultiple(mode.getRefreshRate())
                    && (best == null || mode.getRefreshRate() < best.getRefreshRate())) {
                best = mode;
            }
        }
        return best;
    }

    public static Display.Mode find(Display.Mode[] modes, int id) {
        // Id 0 means there is no preferred mode.
        if (id == 0) return null;
        for (Display.Mode mode : modes) {
            if (mode.getModeId() == id) return mode;
        }
        return null;
    }

    public static boolean sameSize(Display.Mode a, Display.Mode b) {
        return a.getPhysicalWidth() == b.getPhysicalWidth()
                && a.getPhysicalHeight() == b.getPhysicalHeight();
    }

    public static boolean isTargetMultiple(float hz) {
        float multiple = hz / TARGET_FPS;
        return multiple >= 1f - MULTIPLE_TOLERANCE
                && Math.abs(multiple - Math.round(multiple)) <= MULTIPLE_TOLERANCE;
    }

    public static float getRefreshRate() {
        return refreshRate;
    }
}
