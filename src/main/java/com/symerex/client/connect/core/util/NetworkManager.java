/*
 * Tracks connectivity through one shared instance. register puts a connectivity broadcast receiver
 * on the application context, and each broadcast runs update. update tells every listener only
 * when the state differs from the last one seen. unregister drops the receiver and forgets that
 * state, so the first update after the next register always notifies.
 */
package com.symerex.client.connect.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.symerex.client.util.NetworkUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches connectivity while the app is in the foreground and tells its listeners when the
 * network is lost or comes back.
 */
public class NetworkManager {
    private static final NetworkManager INSTANCE = new NetworkManager();

    /** Told of connectivity changes. */
    public interface NetworkListener {
        void onNetworkConnected(NetworkUtil.NetworkType networkType);

        void onNetworkDisconnected();
    }

    /**
     * A copy-on-write list, so listeners may add or remove themselves inside a callback without
     * disturbing the loop in update.
     */
    public final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Null means not yet known, which makes the next update notify whatever it reads.
     */
    private Boolean connected;
    private BroadcastReceiver receiver;

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the network directly and leaves the remembered state and the listeners alone.
     */
    public boolean isConnected(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    public synchronized void register(Context context) {
        // A second register while one receiver is live does nothing, so broadcasts are never
        // handled twice.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                update(ctx);
            }
        };
        context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void unregister(Context context) {
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // registered on an application context that is gone (a test's earlier app)
            }
            receiver = null;
        }
        connected = null;
    }

    /** Reads the connectivity and tells the listeners if it changed. */
    public void update(Context context) {
        boolean now = NetworkUtil.isNetworkAvailable(context);
        if (connected != null && connected == now) {
            return;
        }
        connected = now;
        for (NetworkListener listener : listeners) {
            if (now) {
                listener.onNetworkConnected(NetworkUtil.getNetworkInfo(context).networkType);
            } else {
                listener.onNetworkDisconnected();
            }
        }
    }
}
