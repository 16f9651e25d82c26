/*
 * Broadcast receiver that, on each broadcast, checks connectivity once through CheckNetwork and
 * then calls networkAvailable or networkUnavailable on every registered listener, in the order
 * they were added.
 */
package com.syvevel.loadkaro.netlistener.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvevel.loadkaro.CheckNetwork;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives connectivity broadcasts and tells each listener whether the network is up.
 */
public class netlisten extends BroadcastReceiver {
    /**
     * Nothing here removes a listener and duplicates are kept, so a listener added twice is called
     * twice per broadcast.
     */
    private final List<NetworkStateReceiverListener> listeners = new ArrayList<>();

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }

    public void addListener(NetworkStateReceiverListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = CheckNetwork.isInternetAvailable(context);
        for (NetworkStateReceiverListener listener : listeners) {
            if (connected) {
                listener.networkAvailable();
            } else {
                listener.networkUnavailable();
            }
        }
    }
}
