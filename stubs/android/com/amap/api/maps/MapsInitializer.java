// Stand-in for the AMap map SDK's MapsInitializer: the offline-map cache folder (no tile is stored here).
package com.amap.api.maps;

public final class MapsInitializer {

    public static String sdcardDir;

    private MapsInitializer() {
    }
}
