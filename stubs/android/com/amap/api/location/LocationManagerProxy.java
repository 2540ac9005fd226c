// Stand-in for the old AMap location API's LocationManagerProxy: reports the same position as AMapLocationClient (system property amap.location) to a listener every minTime.
package com.amap.api.location;

import android.content.Context;

public class LocationManagerProxy {

    private final Context context;
    private AMapLocationClient client;

    private LocationManagerProxy(Context context) {
        this.context = context;
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void requestLocationData(String provider, long minTime, float minDistance,
            AMapLocationListener listener) {
        removeUpdates(listener);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setInterval(minTime);
        client = new AMapLocationClient(context);
        client.setLocationOption(option);
        client.setLocationListener(listener);
        client.startLocation();
    }

    /**
     * This stub ignores the listener and stops its one client, unlike AMap, which stops only that
     * listener's updates.
     */
    public void removeUpdates(AMapLocationListener listener) {
        if (client != null) {
            client.onDestroy();
            client = null;
        }
    }

    public void destroy() {
        removeUpdates(null);
    }
}
