/*
 * Turns each connectivity broadcast into a yes/no callback. It reads the default network afresh on
 * every receive, counts a missing or still-connecting network as disconnected, and passes the
 * result to a single listener. Setting a new listener replaces the old one, and with no listener
 * set the broadcast is ignored.
 */
package galreTix.Main.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered for ConnectivityManager.CONNECTIVITY_ACTION. On every change it tells its listener
 * whether the active network is connected.
 */
public class ConnectionReceiver extends BroadcastReceiver {

    private ConnectionReceiverListener connectionReceiverListener;

    public void setConnectionReceiverListener(ConnectionReceiverListener listener) {
        connectionReceiverListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no default network exists.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        if (connectionReceiverListener != null) {
            connectionReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }

    public interface ConnectionReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
