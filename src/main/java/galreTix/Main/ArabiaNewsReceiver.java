/*
 * Receives a broadcast and only writes a debug log line under the arabia tag. It does nothing
 * else.
 */
package galreTix.Main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ArabiaNewsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("arabia","ArabiaNewsReceiver.onReceive()");
    }

}
