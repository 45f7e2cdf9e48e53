// Stand-in for Unity's UnityPlayer: Unity is the host that loads this plug-in and is not here.
// It holds the one member the plug-in reads; the host (or a test) sets it. Left out of the jar.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
