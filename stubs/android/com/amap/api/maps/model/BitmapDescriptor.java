// Stand-in for the AMap map SDK's BitmapDescriptor: names the image (a resource) of a marker or icon.
package com.amap.api.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
