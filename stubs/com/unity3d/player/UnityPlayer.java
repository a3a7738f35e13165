package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

/* Stand-in for the Unity engine's player view: an empty view that logs the messages sent to Unity. */
public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    /* Logged under tag Unity as "gameObject.method(message)". */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
