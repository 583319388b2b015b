// Stand-in for the Unity engine's player class: Unity is not rebuilt here. It holds the activity
// that Unity scripts call the plugins through, and logs what a script would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnitySendMessage", gameObject + "." + method + "(" + message + ")");
    }
}
