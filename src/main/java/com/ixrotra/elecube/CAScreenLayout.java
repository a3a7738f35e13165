package com.ixrotra.elecube;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/*
 * Boxes the Unity view on a black background: windows narrower than 4:3
 * get a centered 4:3 box, windows wider than 2.4:1 get a centered 2.4:1
 * box, and all others fill. The box size is published for Unity.
 */
public final class CAScreenLayout implements View.OnLayoutChangeListener {

    /**
     * 4:3.
     */
    public static final float MIN_ASPECT = 4f / 3f;
    public static final float MAX_ASPECT = 2.4f;

    /**
     * A 1% band: aspects down to 1.32 and up to about 2.424 still fill the window.
     */
    public static final float ASPECT_TOLERANCE = 0.01f;

    public final View unityView;
    public boolean boxed;

    public CAScreenLayout(View unityView) {
        this.unityView = unityView;
        // The Unity view must already sit in a ViewGroup, or the cast fails. The parent's bounds
        // decide the box.
        ViewGroup parent = (ViewGroup) unityView.getParent();
        parent.setBackgroundColor(Color.BLACK);
        parent.addOnLayoutChangeListener(this);
    }

    boolean isBoxed() {
        return boxed;
    }

    @Override public void onLayoutChange(View host, int left, int top, int right,
            int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = right - left;
        int height = bottom - top;
        // Empty layouts are skipped, and the previous size stays published.
        if (width <= 0 || height <= 0) return;

        float aspect = (float) width / height;
        int targetWidth = width;
        int targetHeight = height;
        /* Only the constrained dimension is fixed; the other matches the parent. */
        int layoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int layoutHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        if (aspect < MIN_ASPECT * (1f - ASPECT_TOLERANCE)) {
            // For example, 1080x1920 (0.5625) gives height round(1080 / 1.3333334) = 810, so the
            // box is 1080x810.
            targetHeight = Math.round(width / MIN_ASPECT);
            layoutHeight = targetHeight;
        } else if (aspect > MAX_ASPECT * (1f + ASPECT_TOLERANCE)) {
            // For example, 2400x900 (2.67) gives width round(900 * 2.4) = 2160.
            targetWidth = Math.round(height * MAX_ASPECT);
            layoutWidth = targetWidth;
        }

        // Within tolerance the view fills, and boxed stays false even if slightly off-aspect.
        boxed = targetWidth != width || targetHeight != height;
        // Height is non-negative, so it never spills into the width bits. For example, 1080x810
        // becomes 1080 << 32 | 810.
        gameViewSize = ((long) targetWidth << 32) | targetHeight;

        /* Match the exact values below and ignore the callback caused by
         * applying them. Replacing equal LayoutParams still requests layout. */
        ViewGroup.LayoutParams current = unityView.getLayoutParams();
        if (current instanceof FrameLayout.LayoutParams
                && current.width == layoutWidth && current.height == layoutHeight
                && ((FrameLayout.LayoutParams) current).gravity == Gravity.CENTER) {
            return;
        }

        /* A layout callback cannot safely request another layout directly. */
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                layoutWidth, layoutHeight, Gravity.CENTER);
        // Posting applies the params after the current layout pass.
        unityView.post(() -> unityView.setLayoutParams(params));
    }

    /* Packed as width << 32 | height. */
    public static volatile long gameViewSize;

    /* Smallest screen side, in dp, that counts as a large screen. */
    public static final int LARGE_SCREEN_MIN_DP = 600;

    public static volatile boolean largeScreen;

    public static long getGameViewSize() {
        return gameViewSize;
    }

    public static boolean isLargeScreen() {
        return largeScreen;
    }

    public static void updateScreenClass(Activity activity,
            Configuration configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Rect bounds = activity.getWindowManager()
                    .getMaximumWindowMetrics()
                    .getBounds();
            // Pixels to dp. For example, 440 dpi gives 2.75, and 1080 px is about 393 dp, which is
            // not large.
            float density = configuration.densityDpi / 160f;
            // Uses the maximum window bounds, so split-screen or a resized window does not change
            // the class.
            largeScreen = Math.min(bounds.width(), bounds.height()) / density
                    >= LARGE_SCREEN_MIN_DP;
        } else {
            /* Before API 30, use the configuration's smallest width. */
            largeScreen = configuration.smallestScreenWidthDp >= LARGE_SCREEN_MIN_DP;
        }
    }
}
