package com.ixrotra.elecube;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayerActivity;

/*
 * The game's activity: boxes the Unity view, keeps the screen class and
 * the display mode current, and hands controller input to Unity first.
 */
public class CAActivity extends UnityPlayerActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new CAScreenLayout(mUnityPlayer);
        CAScreenLayout.updateScreenClass(this, getResources().getConfiguration());
        CADisplayRefresh.apply(this);
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CAScreenLayout.updateScreenClass(this, newConfig);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        return CAControllerInput.handle(event) || super.dispatchKeyEvent(event);
    }

    @Override public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return CAControllerInput.handle(event) || super.dispatchGenericMotionEvent(event);
    }
}
