// Stand-in for the AMap map SDK's TileOverlayOptions: a tile layer and its caches (no tile is fetched here).
package com.amap.api.maps.model;

public final class TileOverlayOptions {

    UrlTileProvider tileProvider;

    public TileOverlayOptions tileProvider(UrlTileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions diskCacheEnabled(boolean enabled) {
        return this;
    }

    public TileOverlayOptions diskCacheDir(String dir) {
        return this;
    }

    public TileOverlayOptions diskCacheSize(int size) {
        return this;
    }

    public TileOverlayOptions memoryCacheEnabled(boolean enabled) {
        return this;
    }

    public TileOverlayOptions memCacheSize(int size) {
        return this;
    }
}
