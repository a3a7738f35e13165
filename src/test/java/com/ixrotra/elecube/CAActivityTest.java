/*
 * Launches CAActivity under Robolectric with chosen screen sizes, display modes and a fake
 * gamepad. It then checks the game view box, the large-screen flag, the display mode the activity
 * asks for, and the state that controller input keeps for polling. setUp resets the static
 * controller state, which outlives any one activity, and sets deviceId to -1 so no device starts
 * out bound. Helpers build the display modes, the gamepad, and the key and stick events that the
 * tests send through the activity.
 */
package com.ixrotra.elecube;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.display.DisplayManagerGlobal;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/* The game's activity and what it starts: the box, the screen class, the display mode, gamepads. */
@RunWith(RobolectricTestRunner.class)
public class CAActivityTest {

    /**
     * The device id given to the fake gamepad and to every event the helpers build. poll reports
     * it in slot 7.
     */
    static final int PAD = 5;

    @Before public void setUp() {
        CAControllerInput.reset();
        CAControllerInput.deviceId = -1;
    }

    static ActivityController<CAActivity> launch() {
        ActivityController<CAActivity> controller =
                Robolectric.buildActivity(CAActivity.class).setup();
        // Runs the work that was posted during setup, so the box and display mode are in place
        // before a test reads them.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static View unityView(CAActivity activity) {
        // Treats the first child of the content frame as the Unity view.
        return ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test @Config(qualifiers = "w400dp-h800dp")
    public void tallScreenIsBoxedTo4by3AndCentred() {
        View view = unityView(launch().get());
        // The width 400 is kept and the height becomes 400 × 3 / 4 = 300. The top offset is (800 −
        // 300) / 2 = 250, which centres the view. The size is packed as width << 32 | height.
        assertEquals(400L << 32 | 300, CAScreenLayout.getGameViewSize());
        assertEquals(300, view.getHeight());
        assertEquals(250, view.getTop());
    }

    @Test @Config(qualifiers = "w900dp-h300dp")
    public void wideScreenIsBoxedTo2point4() {
        View view = unityView(launch().get());
        // 900 / 300 = 3 is wider than 2.4, so the width becomes 300 × 2.4 = 720 and the left
        // offset is (900 − 720) / 2 = 90.
        assertEquals(720L << 32 | 300, CAScreenLayout.getGameViewSize());
        assertEquals(720, view.getWidth());
        assertEquals(90, view.getLeft());
    }

    @Test @Config(qualifiers = "w800dp-h480dp")
    public void screenInRangeFills() {
        View view = unityView(launch().get());
        // 800 / 480 ≈ 1.67 lies between 4:3 and 2.4, so the view fills the whole screen.
        assertEquals(800L << 32 | 480, CAScreenLayout.getGameViewSize());
        assertEquals(480, view.getHeight());
    }

    @Test @Config(qualifiers = "w800dp-h1280dp")
    public void tabletIsLargeScreen() {
        launch();
        assertTrue(CAScreenLayout.isLargeScreen());
    }

    @Test @Config(qualifiers = "w360dp-h640dp")
    public void phoneIsNotLargeAndConfigurationChangeUpdatesTheClass() {
        ActivityController<CAActivity> controller = launch();
        CAActivity activity = controller.get();
        assertFalse(CAScreenLayout.isLargeScreen());
        // configurationChange hands the new qualifiers to onConfigurationChanged. assertSame shows
        // the activity was updated in place, not recreated.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp");
        controller.configurationChange(activity.getResources().getConfiguration());
        assertSame(activity, controller.get());
        assertTrue(CAScreenLayout.isLargeScreen());
    }

    static void setModes(int currentId) {
        // Copies display 0's info and replaces only its modes: three modes of the same size at 60,
        // 90 and 120 Hz, with ids 1 to 3.
        DisplayInfo info = new DisplayInfo(DisplayManagerGlobal.getInstance().getDisplayInfo(0));
        Display.Mode[] modes = {
            new Display.Mode(1, info.logicalWidth, info.logicalHeight, 60f),
            new Display.Mode(2, info.logicalWidth, info.logicalHeight, 90f),
            new Display.Mode(3, info.logicalWidth, info.logicalHeight, 120f),
        };
        info.supportedModes = modes;
        info.appsSupportedModes = modes;
        // currentId is used as both the current and the default mode.
        info.modeId = info.defaultModeId = currentId;
        // Mode ids start at 1, so currentId − 1 is the array index; for example, id 2 gives a
        // render rate of 90 Hz.
        info.renderFrameRate = modes[currentId - 1].getRefreshRate();
        // Calls the shadow's changeDisplay through reflection to swap in display 0's new info.
        // Idling the looper then delivers the change.
        ReflectionHelpers.callInstanceMethod(Shadow.extract(DisplayManagerGlobal.getInstance()),
                "changeDisplay", ClassParameter.from(int.class, 0),
                ClassParameter.from(DisplayInfo.class, info));
        ShadowLooper.idleMainLooper();
    }

    @Test public void ninetyHzAsksForTheSixtyHzMode() {
        setModes(2);
        CAActivity activity = launch().get();
        // With 90 Hz current, the activity asks for mode 1, the 60 Hz mode of the same size, and
        // reports a refresh rate of 60.
        assertEquals(1, activity.getWindow().getAttributes().preferredDisplayModeId);
        assertEquals(60f, CADisplayRefresh.getRefreshRate(), 0f);
    }

    @Test public void sixtyHzClearsAPreferenceThatNoLongerFits() {
        setModes(1);
        CAActivity activity = launch().get();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Sets a stale preference for mode 2 by hand and runs apply again. On a 60 Hz display
        // apply resets it to 0, which Android reads as no preference.
        lp.preferredDisplayModeId = 2;
        activity.getWindow().setAttributes(lp);
        CADisplayRefresh.apply(activity);
        assertEquals(0, activity.getWindow().getAttributes().preferredDisplayModeId);
        assertEquals(60f, CADisplayRefresh.getRefreshRate(), 0f);
    }

    static void addGamepad() {
        // Lists device PAD as both gamepad and joystick, with X and Y stick ranges from -1 to 1.
        int source = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class))
                .addInputDevice(InputDeviceBuilder.newBuilder().setId(PAD).setSources(source)
                        .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
                        .addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
                        .build());
    }

    static KeyEvent key(int action, int code, int source) {
        long now = SystemClock.uptimeMillis();
        // A key event from device PAD with the given source. Repeat, meta state, scan code and
        // flags are all 0.
        return new KeyEvent(now, now, action, code, 0, 0, PAD, 0, 0, source);
    }

    static MotionEvent stick(float x, float y) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_Y, y);
        long now = SystemClock.uptimeMillis();
        // A one-pointer ACTION_MOVE event from PAD with joystick source, carrying the stick
        // position in the X and Y axes.
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1f, 1f, PAD, 0,
                InputDevice.SOURCE_JOYSTICK, 0);
    }

    @Test public void gamepadTapIsSeenOnceAndDisconnectClearsIt() {
        addGamepad();
        CAActivity activity = launch().get();
        assertTrue(activity.dispatchKeyEvent(
                key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD)));
        assertTrue(activity.dispatchKeyEvent(
                key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD)));
        activity.dispatchKeyEvent(
                key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, InputDevice.SOURCE_GAMEPAD));
        activity.dispatchKeyEvent(
                key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT, InputDevice.SOURCE_GAMEPAD));
        // A tap, down then up before a poll, shows up once. Slot 4 holds 0x01 after A and slot 5
        // holds 1 after the right d-pad in the first poll; both are 0 in the second. Slot 7 holds
        // the device id each time.
        assertArrayEquals(new float[] {1, 0, 0, 0, 0x01, 1, 0, PAD, 0}, CAControllerInput.poll(), 0f);
        assertArrayEquals(new float[] {1, 0, 0, 0, 0, 0, 0, PAD, 0}, CAControllerInput.poll(), 0f);
        // Once the device is removed, poll returns null.
        shadowOf(activity.getSystemService(InputManager.class)).removeInputDevice(PAD);
        assertNull(CAControllerInput.poll());
    }

    @Test public void keyboardKeyIsNotConsumed() {
        CAActivity activity = launch().get();
        // The same button code from a keyboard source is not consumed and binds no device, so
        // deviceId stays at -1.
        assertFalse(activity.dispatchKeyEvent(
                key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_KEYBOARD)));
        assertEquals(-1, CAControllerInput.deviceId);
    }

    @Test public void stickInsideTheDeadzoneReadsZero() {
        addGamepad();
        CAActivity activity = launch().get();
        // x = 0.15 falls inside the deadzone and reads 0 in slot 1. y = −0.6 comes back as 0.6 in
        // slot 2, so the Y axis is inverted.
        assertTrue(activity.dispatchGenericMotionEvent(stick(0.15f, -0.6f)));
        float[] state = CAControllerInput.poll();
        assertEquals(0f, state[1], 0f);
        assertEquals(0.6f, state[2], 1e-6f);
    }
}
