/*
 * Plays short haptic effects for an activity, either from app effect ids 0 to 4 or from raw
 * framework feedback constants, and posts each request to the UI thread. isSupported caches the
 * Vibrator for the last activity passed in. play and performHapticFeedback both go through submit,
 * which captures a generation token and a start time. The UI-thread task checks these against
 * cancel() and a 100 ms deadline before it plays anything. Accepted requests bump a counter, and
 * any RuntimeException sets a failed flag that nothing here resets, turning off all later
 * requests.
 */
package com.dalvaria.ImpulseVibrations;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public final class VibrationManager {
  /**
   * cancel() increments this, so any task queued before the cancel sees a token mismatch and is
   * dropped.
   */
  private static final AtomicInteger generation = new AtomicInteger();
  /**
   * Counts requests that called vibrate or whose performHapticFeedback returned true; it is never
   * reset.
   */
  private static final AtomicInteger accepted = new AtomicInteger();
  /**
   * Measured in uptime milliseconds: a task that starts more than 100 ms after submit returns
   * without playing.
   */
  private static final long MAX_DELAY = 100;
  private static final AudioAttributes TOUCH = new AudioAttributes.Builder()
      .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build();
  /**
   * A weak reference, so the cached activity can still be collected; isSupported compares against
   * it by identity to decide when to query the service again.
   */
  private static WeakReference<Activity> owner = new WeakReference<>(null);
  private static Vibrator vibrator;
  private static boolean supported;
  /**
   * Volatile because the UI-thread task writes it while callers of isSupported may read it on
   * other threads.
   */
  private static volatile boolean failed;

  /**
   * Synchronized because owner, vibrator and supported are replaced together; passing the same
   * activity again just returns the cached answer.
   */
  public static synchronized boolean isSupported(final Activity activity) {
    if (failed || activity == null) return false;
    if (owner.get() != activity) {
      owner = new WeakReference<>(activity);
      vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
      supported = vibrator != null && vibrator.hasVibrator();
    }
    return supported;
  }

  public static int acceptedCount() {
    return accepted.get();
  }

  /**
   * Increments the generation before stopping the vibrator, so queued tasks are dropped as well as
   * the current output.
   */
  public static void cancel() {
    generation.incrementAndGet();
    final Vibrator saved = vibrator;
    if (saved != null) saved.cancel();
  }

  public static boolean play(final Activity activity, final int effect) {
    // Ids outside 0 to 4 return false without queuing anything; for example, play(a, 5) is false.
    return effect >= 0 && effect <= 4 && submit(activity, effect, false);
  }

  /**
   * The value is passed on unchecked as a HapticFeedbackConstants value.
   */
  public static boolean performHapticFeedback(final Activity activity, final int feedback) {
    return submit(activity, feedback, true);
  }

  /**
   * Returns true once the task is posted, not once it plays, because the task can still skip on
   * cancel, timeout, lost focus or disabled settings.
   */
  private static boolean submit(
      final Activity activity, final int effect, final boolean framework) {
    if (!isSupported(activity)) return false;
    final int token = generation.get();
    final long start = SystemClock.uptimeMillis();
    activity.runOnUiThread(() -> {
      // Skip requests that were cancelled, arrived too late or target an inactive activity.
      if (failed || token != generation.get()
          || SystemClock.uptimeMillis() - start > MAX_DELAY
          || activity.isFinishing() || activity.isDestroyed() || !activity.hasWindowFocus())
        return;
      try {
        // The default of 1 treats a missing setting as enabled.
        final boolean feedback = Settings.System.getInt(
            activity.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0;
        if (!feedback) return;
        final View view = activity.getWindow().getDecorView();
        if (!view.isHapticFeedbackEnabled()) return;
        boolean ok;
        // On Android 10 and later, ids 2 and 3 play predefined tick and click effects through the
        // Vibrator instead of the view.
        if (!framework && (effect == 2 || effect == 3)
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          vibrator.vibrate(VibrationEffect.createPredefined(
              effect == 2 ? VibrationEffect.EFFECT_TICK : VibrationEffect.EFFECT_CLICK), TOUCH);
          // vibrate returns nothing, so reaching this line counts as accepted.
          ok = true;
        } else {
          // Map the app's effect ids onto HapticFeedbackConstants values.
          final int target = framework ? effect
              : effect == 0 || effect == 2 ? HapticFeedbackConstants.CLOCK_TICK
              : effect == 4 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                  ? HapticFeedbackConstants.CONFIRM
              : effect == 3 ? HapticFeedbackConstants.LONG_PRESS
              : HapticFeedbackConstants.VIRTUAL_KEY;
          // Constants introduced in API 30 fall back to VIRTUAL_KEY on older releases.
          final int compat = Build.VERSION.SDK_INT < Build.VERSION_CODES.R
              && (target == HapticFeedbackConstants.CONFIRM
                  || target == HapticFeedbackConstants.REJECT
                  || target == HapticFeedbackConstants.GESTURE_START
                  || target == HapticFeedbackConstants.GESTURE_END)
              ? HapticFeedbackConstants.VIRTUAL_KEY : target;
          // For example, play(a, 4) on API 29 skips CONFIRM and ends up as VIRTUAL_KEY, while id 2
          // on API 28 arrives here as CLOCK_TICK.
          ok = view.performHapticFeedback(compat, 0);
        }
        if (ok) accepted.incrementAndGet();
      } catch (final RuntimeException error) {
        // Only the first failure is logged; later ones are already blocked by the checks above.
        if (!failed) {
          failed = true;
          Log.w("IxroTraHaptics", "Haptic output disabled for this session", error);
        }
      }
    });
    return true;
  }
}
