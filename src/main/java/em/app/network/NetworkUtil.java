/*
 * Reads the default network from ConnectivityManager afresh on every call, with nothing cached, so
 * the code always reflects the moment it is asked.
 */
package em.app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * <h1>The NetworkUtil</h1> Tells whether and how the device is connected.
 */
public class NetworkUtil {

    private static final int TYPE_NOT_CONNECTED = 0;

    private static final int TYPE_WIFI = 1;

    private static final int TYPE_MOBILE = 2;

    /**
     * @param context any context.
     * @return 0 when offline, 1 on Wi-Fi, 2 on mobile data or any other connected network.
     */
    public static int getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, for example in
        // airplane mode.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as offline.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return TYPE_NOT_CONNECTED;
        }
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        return TYPE_MOBILE;
    }
}
