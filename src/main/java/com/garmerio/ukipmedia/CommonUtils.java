/*
 * Reports whether the device's active network is connected and is wifi, or mobile data. Both
 * public checks hand their type to one private test of the ConnectivityManager's active network
 * info.
 */
package com.garmerio.ukipmedia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonUtils {

    public static boolean isActiveWifiConnection(Context context) {
        return isActiveConnection(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isActiveMobileConnection(Context context) {
        return isActiveConnection(context, ConnectivityManager.TYPE_MOBILE);
    }

    // True when the active network is connected and of the given ConnectivityManager type.
    private static boolean isActiveConnection(Context context, int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network yields null and so false. Only the single active network is compared,
        // so while wifi is active the mobile check returns false.
        return network != null && network.isConnected() && network.getType() == type;
    }
}
