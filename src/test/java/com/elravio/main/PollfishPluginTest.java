/*
 * Drives PollfishPlugin the way Unity would, then reads back what the PollFish stub and the Unity
 * message channel logged. setUp builds a CAActivity so there is an activity to post on, and clears
 * the log so each test sees only its own lines. Each test idles the main looper because the stub
 * posts its not-available callback to the UI thread.
 */
package com.elravio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.ixrotra.elecube.BridgesTest.logs;

import com.ixrotra.elecube.CAActivity;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/* Pollfish surveys driven by Unity. */
@RunWith(RobolectricTestRunner.class)
public class PollfishPluginTest {

    @Before public void setUp() {
        Robolectric.buildActivity(CAActivity.class).setup();
        ShadowLog.clear();
    }

    @Test public void initReachesPollfishAndNoSurveyComesBackToTheEventObject() {
        // The name set here becomes the listener part of the Unity message, so the not-available
        // callback arrives as Surveys.surveyNotAvailable().
        PollfishPlugin.setEventObjectPollfish("Surveys");
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("age", "30");
        PollfishPlugin.init("key", 2, 10, "uuid-1", true, false, attributes);
        ShadowLooper.idleMainLooper();
        // Position 2 maps to TOP_RIGHT, the third Position value. The boolean true right after the
        // request id arrives as releaseMode=false, so that flag is inverted on the way, while the
        // next false passes through as customMode.
        assertEquals(List.of("initWith key=key position=TOP_RIGHT padding=10 requestUUID=uuid-1"
                + " releaseMode=false customMode=false userProperties={age=30}"), logs("PollFish"));
        assertEquals(List.of("Surveys.surveyNotAvailable()"), logs("Unity"));
    }

    @Test public void blankRequestIdAndNoAttributesArePassedAsNull() {
        PollfishPlugin.init("key", 0, 0, "  ", false, true, new HashMap<>());
        ShadowLooper.idleMainLooper();
        // A request id of only spaces and an empty attribute map both reach Pollfish as null. Here
        // false and true become releaseMode=true and customMode=true.
        assertEquals(List.of("initWith key=key position=TOP_LEFT padding=0 requestUUID=null"
                + " releaseMode=true customMode=true userProperties=null"), logs("PollFish"));
    }

    @Test public void positionOutsideTheEnumThrowsBeforeAnythingIsPosted() {
        try {
            // 6 is one past the six Position values (0 to 5), so the index fails at once. Nothing
            // is logged, even after the looper runs.
            PollfishPlugin.init("key", 6, 0, null, false, false, null);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        ShadowLooper.idleMainLooper();
        assertTrue(logs("PollFish").isEmpty());
    }

    @Test public void controlsReachPollfish() {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("level", "4");
        PollfishPlugin.setAttributes(attributes);
        PollfishPlugin.show();
        PollfishPlugin.hide();
        ShadowLooper.idleMainLooper();
        // The stub logs in call order, so this list also checks that the attributes were set
        // before show and hide. shouldQuit is expected to be true while no survey is present.
        assertEquals(List.of("attributes {level=4}", "show: no survey", "hide"), logs("PollFish"));
        assertFalse(PollfishPlugin.isPollfishPresent());
        assertTrue(PollfishPlugin.shouldQuit());
    }
}
