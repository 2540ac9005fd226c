// Stand-in for the AMap location SDK's AMapLocationListener (both the AMapLocationClient and the old LocationManagerProxy API call it).
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);

    /** Positions come through onLocationChanged(AMapLocation) only. */
    @Override
    default void onLocationChanged(Location location) {
    }
}
