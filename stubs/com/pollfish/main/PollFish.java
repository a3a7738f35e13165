/*
 * Logs each call under the PollFish tag. After initWith it posts only the not-available callback
 * to the activity's UI thread. The received, completed, not-eligible, opened and closed listeners
 * are accepted but never stored or called, whereas the real SDK reports those survey events.
 */
package com.pollfish.main;

import android.app.Activity;
import android.util.Log;

import com.pollfish.constants.Position;
import com.pollfish.constants.UserProperties;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;

import java.util.Map;

/*
 * Stand-in for Pollfish (survey ads). There is no survey service here: after init the
 * survey-not-available listener is told so, and no survey or panel is ever shown.
 */
public class PollFish {

    private static final String TAG = "PollFish";

    public static class ParamsBuilder {
        private final String apiKey;
        private Position position;
        private int padding;
        private String requestUUID;
        private boolean releaseMode;
        private boolean customMode;
        private UserProperties userProperties;
        private PollfishSurveyNotAvailableListener notAvailableListener;

        public ParamsBuilder(String apiKey) {
            this.apiKey = apiKey;
        }

        public ParamsBuilder indicatorPosition(Position position) {
            this.position = position;
            return this;
        }

        public ParamsBuilder indicatorPadding(int padding) {
            this.padding = padding;
            return this;
        }

        public ParamsBuilder pollfishSurveyReceivedListener(PollfishSurveyReceivedListener listener) {
            return this;
        }

        public ParamsBuilder pollfishSurveyCompletedListener(PollfishSurveyCompletedListener listener) {
            return this;
        }

        public ParamsBuilder pollfishSurveyNotAvailableListener(PollfishSurveyNotAvailableListener listener) {
            notAvailableListener = listener;
            return this;
        }

        public ParamsBuilder pollfishUserNotEligibleListener(PollfishUserNotEligibleListener listener) {
            return this;
        }

        public ParamsBuilder pollfishOpenedListener(PollfishOpenedListener listener) {
            return this;
        }

        public ParamsBuilder pollfishClosedListener(PollfishClosedListener listener) {
            return this;
        }

        public ParamsBuilder requestUUID(String requestUUID) {
            this.requestUUID = requestUUID;
            return this;
        }

        public ParamsBuilder releaseMode(boolean releaseMode) {
            this.releaseMode = releaseMode;
            return this;
        }

        public ParamsBuilder customMode(boolean customMode) {
            this.customMode = customMode;
            return this;
        }

        public ParamsBuilder userProperties(UserProperties userProperties) {
            this.userProperties = userProperties;
            return this;
        }

        public ParamsBuilder build() {
            return this;
        }

        @Override public String toString() {
            return "key=" + apiKey + " position=" + position + " padding=" + padding
                    + " requestUUID=" + requestUUID + " releaseMode=" + releaseMode
                    + " customMode=" + customMode + " userProperties=" + userProperties;
        }
    }

    private static Map<String, String> attributes;

    public static void initWith(Activity activity, ParamsBuilder params) {
        Log.i(TAG, "initWith " + params);
        final PollfishSurveyNotAvailableListener listener = params.notAvailableListener;
        if (listener != null) activity.runOnUiThread(listener::onPollfishSurveyNotAvailable);
    }

    public static void show() {
        Log.i(TAG, "show: no survey");
    }

    public static void hide() {
        Log.i(TAG, "hide");
    }

    /**
     * Always false in this stub, because no survey is ever received. The real SDK returns true
     * once a survey has loaded.
     */
    public static boolean isPollfishPresent() {
        return false;
    }

    public static boolean isPollfishPanelOpen() {
        return false;
    }

    public static void setAttributesMap(Map<String, String> map) {
        attributes = map;
        Log.i(TAG, "attributes " + attributes);
    }
}
