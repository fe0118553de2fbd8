/*
 * Keeps one process-wide instance holding a map from action to the receiver registered for it with
 * LocalBroadcastManager. setListener unregisters any receiver already under that action, then
 * wraps the listener in a new receiver, records it and registers it, so the map and the manager's
 * registrations stay in step; removeListener undoes both. sendBroadcast posts an intent with the
 * given extras, and the matching receiver hands those extras to its listener. Registration and
 * removal are synchronized on the instance; sending is not.
 */
package com.oblanex.library.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends in-process broadcasts through LocalBroadcastManager. Each action has at most one listener;
 * setting another replaces it.
 */
public class LocalMessenger {

    private static LocalMessenger INSTANCE;

    /**
     * An entry exists only while its receiver is registered.
     */
    private final Map<String, BroadcastReceiver> receivers = new HashMap<>();

    public static synchronized LocalMessenger getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LocalMessenger();
        }
        return INSTANCE;
    }

    public synchronized void setListener(Context context, String action, final OnReceiveBroadcastListener listener) {
        // Without this, the old receiver would stay registered but lose its map entry, so it could
        // never be removed.
        removeListener(context, action);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onReceiveBroadcast(intent.getExtras());
            }
        };
        receivers.put(action, receiver);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
    }

    public synchronized void removeListener(Context context, String action) {
        // For an action with no listener, remove returns null and nothing is unregistered.
        BroadcastReceiver receiver = receivers.remove(action);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    /**
     * Listeners run on the main thread, even when this is called from a background thread.
     */
    public void sendBroadcast(Context context, String action, Bundle extras) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action).putExtras(extras));
    }

    public interface OnReceiveBroadcastListener {
        void onReceiveBroadcast(Bundle extras);
    }
}
