// Stand-in for the AMap location SDK's AMapLocationClient: the phone's position is a device, so it reports the one given by the system property amap.location ("lat,lng"), or an error without it, through the main looper, every interval until stopped.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    /** The error code when no position is given. */
    static final int ERROR_NO_POSITION = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            handler.postDelayed(this, option.interval);
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
        }
    };

    /**
     * The context is ignored here, unlike the SDK, which needs it to locate.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** The first report comes through the main looper, not inside this call. */
    public void startLocation() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** The position from the system property amap.location ("lat,lng"), or an error without one. */
    static AMapLocation locate() {
        String given = System.getProperty("amap.location");
        if (given != null) {
            String[] parts = given.split(",");
            try {
                if (parts.length == 2) {
                    AMapLocation location = new AMapLocation(0, "success");
                    location.setLatitude(Double.parseDouble(parts[0].trim()));
                    location.setLongitude(Double.parseDouble(parts[1].trim()));
                    location.setTime(System.currentTimeMillis());
                    return location;
                }
            } catch (NumberFormatException e) {
                // reported below
            }
            return new AMapLocation(ERROR_NO_POSITION, "no position: amap.location is not \"lat,lng\": " + given);
        }
        return new AMapLocation(ERROR_NO_POSITION, "no position: the system property amap.location (\"lat,lng\") is not set");
    }
}
