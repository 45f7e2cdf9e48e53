/*
 * Maps the phone-state broadcast to one of two static Runnables and posts the chosen one to the
 * Unity activity's UI thread. setCallbacks must run before a broadcast arrives, or the event is
 * dropped.
 */
package com.evtavio.androidaudiomobplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * The {@code CallHandlingUtils} class receives phone state changes and tells the SDK when a call
 * starts (ringing or off hook) and when it ends (idle), so a playing ad can react.
 */
class CallHandlingUtils extends BroadcastReceiver {
    /**
     * Static, so setCallbacks on any instance replaces the callbacks for all instances. A null
     * callback is skipped when its event fires.
     */
    private static Runnable callStartedCallback;
    private static Runnable callEndedCallback;

    public void setCallbacks(Runnable callStartedCallback, Runnable callEndedCallback) {
        CallHandlingUtils.callStartedCallback = callStartedCallback;
        CallHandlingUtils.callEndedCallback = callEndedCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            Runnable callback = null;

            // Ringing and off-hook both count as a call starting. An incoming call that is then
            // answered therefore fires the started callback twice, once per state.
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                callback = callStartedCallback;
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                callback = callEndedCallback;
            }

            // A state that is none of the three, or a missing extra (getStringExtra gives null),
            // leaves callback null, so the broadcast is ignored.
            if (callback == null) {
                return;
            }

            // The callback is posted rather than run here, so it always runs on the activity's UI
            // thread. A null currentActivity throws, and the catch below logs it.
            UnityPlayer.currentActivity.runOnUiThread(callback);
        } catch (Exception exception) {
            Log.i(Constants.EVTAVIO_PREFIX, "Failed to handle the phone state change: " + exception.getMessage());
        }
    }
}
