/*
 * Sends and receives in-process broadcasts through LocalBroadcastManager, using the notification
 * string as the Intent action so only receivers subscribed to that exact name get it. The post
 * overloads differ only in carrying no extra, a Parcelable or a boolean under the given key.
 * subscribe registers a receiver and records it by name, so unsubscribeAll can later unregister
 * each recorded receiver.
 */
package io.jibble.core.jibbleframework.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

public class NotificationService {

    /**
     * Keyed by notification name with one receiver per name; subscribing again under the same name
     * replaces the stored receiver in the map.
     */
    private HashMap<String, BroadcastReceiver> broadcastReceiverMap = new HashMap<>();

    public void post(String notification, Context context) {
        Intent intent = new Intent(notification);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void subscribe(String notification, BroadcastReceiver broadcastReceiver, Context context) {
        IntentFilter intentFilter = new IntentFilter(notification);
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
        broadcastReceiverMap.put(notification, broadcastReceiver);
    }

    public void unsubscribeAll(Context context) {

        if (broadcastReceiverMap.values() == null) {
            return;
        }

        // Unregisters each receiver recorded by subscribe from the LocalBroadcastManager obtained
        // from the given context.
        for (BroadcastReceiver receiver : broadcastReceiverMap.values()) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    public void post(String notification, String key, Parcelable value, Context context) {
        Intent intent = new Intent(notification);
        // Receivers read the value back under the same key, for example with getParcelableExtra.
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void post(String notification, String key, boolean value, Context context) {
        Intent intent = new Intent(notification);
        // Receivers read this flag with getBooleanExtra under the same key, supplying their own
        // default for a missing key.
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
