/*
 * Tracks one game controller at a time from Android key and motion events and hands its state to
 * Unity as a float array. Both handle methods filter for gamepad or joystick sources, call select
 * to switch the tracked device, and then update button bits or the stick, hat and trigger axes.
 * poll merges held buttons with the presses latched since the last poll and clears the latch, so a
 * quick tap is seen exactly once. reset, poll and both handlers synchronize on the class, and
 * select and readRightStick run inside the handlers.
 */
package com.ixrotra.elecube;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

/*
 * Gamepad input latched for Unity.
 *
 * Key codes map to button bits: A 0x01, B/Back 0x02, X 0x04, Y 0x08,
 * R1 0x10, Start 0x20, Select 0x40, D-pad left/right/up/down
 * 0x80/0x100/0x200/0x400 and R2 0x800. In poll(), R2 or an analog
 * trigger past half also sets 0x10.
 */
public final class CAControllerInput {

    /* Device whose state is latched; -1 when none. */
    public static int deviceId = -1;
    /* Button bits currently held. */
    public static int buttons;
    /* Button presses latched between polls. */
    public static int pressedButtons;
    /**
     * Sticks and hat axes are each in [-1, 1] with Y flipped so up is positive; trigger holds the
     * raw larger value of RTRIGGER and GAS.
     */
    public static float moveX, moveY, aimX, aimY, hatX, hatY, trigger;

    public static synchronized void reset() {
        // deviceId is left alone here; callers set it themselves after resetting.
        pressedButtons = buttons = 0;
        moveX = moveY = aimX = aimY = hatX = hatY = trigger = 0f;
    }

    /* Returns {1, moveX, moveY, aimY, buttons, hatX, hatY, deviceId, aimX},
     * or null when no controller is connected. */
    public static synchronized float[] poll() {
        // A device that has been disconnected is no longer returned by getDevice, so its state is
        // dropped and the next controller event selects a device again.
        if (deviceId < 0 || InputDevice.getDevice(deviceId) == null) {
            reset();
            deviceId = -1;
            return null;
        }
        // Adding the latched presses keeps a tap that went down and up between two polls visible
        // in this snapshot.
        int state = buttons | pressedButtons;
        pressedButtons = 0;
        // R1, R2 and an analog trigger past half all report as bit 0x10; for example, trigger 0.7
        // with no buttons held gives slot 4 a value of 16.
        if (trigger > 0.5f || (state & 0x800) != 0) state |= 0x10;
        // Slot 4 keeps only the bits A through Select (0x7f); the D-pad bits are folded into the
        // hat values, so with hatX 0 and right held hatX becomes 1, and with left and right both
        // held it becomes 0.
        return new float[] {
            1f,
            moveX, moveY,
            aimY,
            state & 0x7f,
            hatX + ((state & 0x100) != 0 ? 1 : 0) - ((state & 0x80) != 0 ? 1 : 0),
            hatY + ((state & 0x200) != 0 ? 1 : 0) - ((state & 0x400) != 0 ? 1 : 0),
            deviceId,
            aimX,
        };
    }

    public static synchronized boolean handle(KeyEvent event) {
        InputDevice device = event.getDevice();
        // A key is accepted when either the event's own source or its device's sources are a
        // controller; anything else returns false and changes no state.
        if (!isController(event.getSource())
                && (device == null || !isController(device.getSources()))) return false;
        int button;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BUTTON_A: button = 0x01; break;
            // Back and B set the same bit, so they cannot be told apart in poll.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_BUTTON_B: button = 0x02; break;
            case KeyEvent.KEYCODE_BUTTON_X: button = 0x04; break;
            case KeyEvent.KEYCODE_BUTTON_Y: button = 0x08; break;
            case KeyEvent.KEYCODE_BUTTON_R1: button = 0x10; break;
            case KeyEvent.KEYCODE_BUTTON_START: button = 0x20; break;
            case KeyEvent.KEYCODE_BUTTON_SELECT: button = 0x40; break;
            case KeyEvent.KEYCODE_BUTTON_R2: button = 0x800; break;
            case KeyEvent.KEYCODE_DPAD_UP: button = 0x200; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: button = 0x100; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: button = 0x400; break;
            case KeyEvent.KEYCODE_DPAD_LEFT: button = 0x80; break;
            default: return false;
        }
        // Selecting first means the first key from a new device starts from cleared state instead
        // of mixing with the old device's buttons.
        select(event.getDeviceId());
        // Releasing clears only the held bit and leaves pressedButtons set, so poll still reports
        // the tap; auto-repeat downs are skipped so a held key latches just once.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            buttons &= ~button;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            buttons |= button;
            pressedButtons |= button;
        }
        return true;
    }

    public static synchronized boolean handle(MotionEvent event) {
        if (!isController(event.getSource())
                || event.getActionMasked() != MotionEvent.ACTION_MOVE) return false;
        select(event.getDeviceId());
        moveX = axis(event, MotionEvent.AXIS_X);
        /* Android reports stick Y as positive downwards; flip it so up is positive. */
        moveY = -axis(event, MotionEvent.AXIS_Y);
        readRightStick(event);
        hatX = axis(event, MotionEvent.AXIS_HAT_X);
        hatY = -axis(event, MotionEvent.AXIS_HAT_Y);
        // The trigger bypasses axis(), so it has no deadzone or clamp; taking the larger of the
        // two axes covers devices that report the trigger on either one.
        trigger = Math.max(event.getAxisValue(MotionEvent.AXIS_RTRIGGER),
                event.getAxisValue(MotionEvent.AXIS_GAS));
        return true;
    }

    /**
     * Masks are compared for equality because both source constants include class bits that other
     * sources share, so a nonzero test alone would also match some non-controller sources.
     */
    public static boolean isController(int source) {
        return (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }

    public static void select(int selectedId) {
        if (selectedId != deviceId) {
            reset();
            deviceId = selectedId;
        }
    }

    /* The right stick is read from AXIS_Z/RZ, falling back to AXIS_RX/RY. */
    public static void readRightStick(MotionEvent event) {
        InputDevice device = event.getDevice();
        int source = event.getSource();
        InputDevice.MotionRange xRange = stickRange(device, source, MotionEvent.AXIS_Z);
        InputDevice.MotionRange yRange = stickRange(device, source, MotionEvent.AXIS_RZ);
        // If Z and RZ are both valid they are used. Otherwise RX/RY replace them when RX and RY
        // are both valid, or when Z and RZ are both missing. If only one of Z or RZ exists and
        // RX/RY is incomplete, the partial Z/RZ pair is kept and the missing axis reads 0.
        if (xRange == null || yRange == null) {
            InputDevice.MotionRange variantX = stickRange(device, source, MotionEvent.AXIS_RX);
            InputDevice.MotionRange variantY = stickRange(device, source, MotionEvent.AXIS_RY);
            if ((variantX != null && variantY != null) || (xRange == null && yRange == null)) {
                xRange = variantX;
                yRange = variantY;
            }
        }
        aimX = xRange == null ? 0f : Math.max(-1f,
                Math.min(1f, event.getAxisValue(xRange.getAxis())));
        aimY = yRange == null ? 0f : -Math.max(-1f,
                Math.min(1f, event.getAxisValue(yRange.getAxis())));
        // The deadzone is circular: for example, 0.15 and 0.1 give 0.0325, which is within 0.04
        // and zeroes both axes, while 0.15 on both gives 0.045, which is kept.
        float deadzone = Math.max(0.2f, Math.max(
                xRange == null ? 0f : xRange.getFlat(),
                yRange == null ? 0f : yRange.getFlat()));
        if (aimX * aimX + aimY * aimY <= deadzone * deadzone) {
            aimX = aimY = 0f;
        }
    }

    public static InputDevice.MotionRange stickRange(InputDevice device,
            int source, int axis) {
        InputDevice.MotionRange range = device == null ? null
                : device.getMotionRange(axis, source);
        // Only ranges that span zero count as a centred stick axis, so a one-sided axis such as a
        // 0 to 1 trigger is rejected.
        return range != null && range.getMin() < 0 && range.getMax() > 0
                ? range : null;
    }

    /* Returns the axis value clamped to [-1, 1], or 0 inside the device's
     * flat zone (at least 0.2). */
    public static float axis(MotionEvent event, int axis) {
        float value = event.getAxisValue(axis);
        InputDevice device = event.getDevice();
        InputDevice.MotionRange range = device == null ? null
                : device.getMotionRange(axis, event.getSource());
        // The value is tested before it is clamped and is not rescaled: with flat 0.1 the deadzone
        // is 0.2, so 0.19 gives 0, 0.25 gives 0.25 and 1.3 gives 1.
        float deadzone = range == null ? 0.2f : Math.max(0.2f, range.getFlat());
        return Math.abs(value) <= deadzone
                ? 0f : Math.max(-1f, Math.min(1f, value));
    }
}
