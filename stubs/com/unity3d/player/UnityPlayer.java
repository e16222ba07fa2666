package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player class, which the game hands this library at run time.
 * It holds only what the library reads: the activity Unity runs in.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
