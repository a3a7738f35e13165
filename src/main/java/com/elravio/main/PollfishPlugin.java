/*
 * Bridges a Unity game to the Pollfish survey SDK on Android. Unity calls these static methods,
 * and each SDK call is posted to the UI thread of the current Unity activity. At init, six SDK
 * listeners are built, and each forwards its survey event to Unity as a named message sent to the
 * game object held in gameObj. Until setEventObjectPollfish supplies a name, those messages target
 * an empty object name. initPollfish normalizes the request id, the user attributes and the
 * indicator position once, then configures the SDK.
 */
package com.elravio.main;

import android.util.Log;

import com.pollfish.constants.Position;
import com.pollfish.constants.UserProperties;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.main.PollFish;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class PollfishPlugin {
	protected static String TAG = "PollfishPlugin";
	/**
	 * Read each time a callback fires, not when the listener is built, so renaming it also
	 * redirects callbacks that are already registered.
	 */
	private static String gameObj = "";

	// ---------------------
	// <Unity Interface>

	// init()
	public static void init(final String apiKey, int positionIndex, final int indPadding, final String request_uuid, final boolean devMode,
                            final boolean customMode, final HashMap<String, String> attrMap) {
		initPollfish(apiKey, positionIndex, indPadding, request_uuid, devMode, customMode, attrMap);
	}
	
	public static void setEventObjectPollfish(String gameObjName) {
		if (gameObjName != null) {
			// A null name keeps the previous target instead of clearing it.
			gameObj = gameObjName;
		}
	}

    @Deprecated
    public static void setAttributes(final HashMap<String, String> attrMap) {
		Log.d(TAG, "Called setAttributes() - attrMap.size():"+attrMap.size());
		// The SDK call is queued on the activity's UI thread, so the attributes are applied after
		// this method returns.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				PollFish.setAttributesMap(attrMap); 
			}
        });
	}

	public static void show() {
		Log.d(TAG, "Manually called show()");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				PollFish.show();
			}
        });
	}

	public static void hide() {
		Log.d(TAG, "Manually called hide()");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				PollFish.hide(); 
			}
        });
	}
	
	public static boolean isPollfishPresent() {
		return PollFish.isPollfishPresent();
	}
	
	public static boolean shouldQuit(){
	    Log.d(TAG, "ShouldQuit()");
	    // Inverts the panel state: this is true only while the Pollfish panel is not open.
	    return !PollFish.isPollfishPanelOpen();
	}
	
	// </Unity Interface>
	// ---------------------
	
	private static void UnitySendMessage(String goName, String methodName, String message) {
		try {
			Log.d(TAG, "UnitySendMessage("+goName+","+methodName+","+message+")");
			// The try block makes a failed send get logged instead of propagating into the SDK
			// callback that triggered it.
			UnityPlayer.UnitySendMessage(goName, methodName, message);
		} catch (Exception e) {
			Log.e(TAG, "UnitySendMessage error: "+e.getMessage());
		}
	}

	private static void initPollfish(final String apiKey, int positionIndex, final int indPadding, String request_uuid, final boolean devMode,
                                     final boolean customMode, final HashMap<String, String> attrMap) {
		String requestUUIDtemp = null;
		// A null, empty or whitespace-only id becomes null, so for example "  " reaches the
		// builder as null rather than as blank text.
		if (request_uuid != null && request_uuid.trim().length() > 0) {
			requestUUIDtemp = request_uuid;
		}
		final String requestUUID = requestUUIDtemp;

		// Define the callbacks
		final PollfishSurveyReceivedListener pollfishSurveyReceivedListener = new PollfishSurveyReceivedListener() {
			@Override
			public void onPollfishSurveyReceived(boolean shortSurvey, int surveyPrice) {
				Log.d(TAG, "onPollfishSurveyReceived ("+shortSurvey+","+String.valueOf(surveyPrice)+")");
				// The payload is "shortSurvey,price"; a short survey priced 40 sends "true,40" to
				// the surveyReceived method.
				UnitySendMessage(gameObj, "surveyReceived", String.valueOf(shortSurvey)+","+String.valueOf(surveyPrice));
			}
		};

		final PollfishSurveyCompletedListener pollfishSurveyCompletedListener = new PollfishSurveyCompletedListener()
		{
			@Override
			public void onPollfishSurveyCompleted(boolean shortSurvey, int surveyPrice) {
				Log.d(TAG, "onPollfishSurveyCompleted ("+shortSurvey+","+String.valueOf(surveyPrice)+")");
				UnitySendMessage(gameObj, "surveyCompleted", String.valueOf(shortSurvey)+","+String.valueOf(surveyPrice));
			}
		};

		final PollfishOpenedListener pollfishOpenedListener = new PollfishOpenedListener()
		{
			@Override
			public void onPollfishOpened() {
				Log.d(TAG, "onPollfishOpened");
				// Events that carry no data send an empty message string.
				UnitySendMessage(gameObj, "surveyOpened", "");
			} 
		};

		final PollfishClosedListener pollfishClosedListener = new PollfishClosedListener()
		{
			@Override
			public void onPollfishClosed() {
				Log.d(TAG, "onPollfishClosed");
				UnitySendMessage(gameObj, "surveyClosed", "");
			}
		};
		final PollfishSurveyNotAvailableListener pollfishSurveyNotAvailableListener = new PollfishSurveyNotAvailableListener()
		{
			@Override
			public void onPollfishSurveyNotAvailable() {
				Log.d(TAG, "onPollfishSurveyNotAvailable");
				UnitySendMessage(gameObj, "surveyNotAvailable", "");
			}
		};

		final PollfishUserNotEligibleListener pollfishUserNotEligibleListener = new PollfishUserNotEligibleListener()
		{
			@Override
			public void onUserNotEligible() {
				Log.d(TAG, "onUserNotEeligible");
				UnitySendMessage(gameObj, "userNotEligible", "");
			}
		};
		
		/**
		 * Code to support UserProperties
		 */
		UserProperties userPropertiesTemp = null;
		try {
			// A null or empty map leaves userPropertiesTemp null, so no properties object is
			// created.
			if (attrMap != null && attrMap.size() > 0) {
				userPropertiesTemp = new UserProperties();
				for (Map.Entry<String, String> entry : attrMap.entrySet()) {
					// Entries with null keys are skipped, while null values are passed through
					// unchanged.
					if (entry.getKey() != null) {
						userPropertiesTemp.put(entry.getKey(), entry.getValue());
					}
				}
			}
		} catch (Exception e) {
			// If copying fails partway, the entries copied so far stay in userPropertiesTemp and
			// are still used below.
			Log.e(TAG,"userProperties error: "+e);
		}

		final UserProperties userProperties = userPropertiesTemp;

		// The index follows the declaration order of the Position enum, and an out-of-range index
		// throws here, before anything is posted to the UI thread.
		final Position position = Position.values()[positionIndex];

        // Every value used inside run() is captured through a final local, since the anonymous
        // Runnable can only read effectively final variables.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
            	// releaseMode is the inverse of devMode, and a properties object with no entries
            	// is passed as null.
            	PollFish.initWith(UnityPlayer.currentActivity, new PollFish.ParamsBuilder(apiKey)
                .indicatorPosition(position)
                .indicatorPadding(indPadding)
        		.pollfishSurveyReceivedListener(pollfishSurveyReceivedListener)
        		.pollfishSurveyCompletedListener(pollfishSurveyCompletedListener)
        		.pollfishSurveyNotAvailableListener(pollfishSurveyNotAvailableListener)
        		.pollfishUserNotEligibleListener(pollfishUserNotEligibleListener)
                .pollfishOpenedListener(pollfishOpenedListener)
                .pollfishClosedListener(pollfishClosedListener)
                .requestUUID(requestUUID)
                .releaseMode(!devMode)
        		.customMode(customMode)
                // Optional
                .userProperties(userProperties != null && userProperties.size() > 0 ? userProperties : null)
                .build());
            }
        });
	}
}
