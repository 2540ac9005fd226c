// Stand-in for the AMap map SDK's LocationSource: what feeds the map the phone's position (AMap.setMyLocationEnabled activates it).
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
