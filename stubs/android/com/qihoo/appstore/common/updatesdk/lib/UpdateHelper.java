// Stand-in for the 360 app-store update SDK's UpdateHelper: an app store, so it always answers that there is no newer version.
package com.qihoo.appstore.common.updatesdk.lib;

import android.content.Context;
import android.widget.Toast;

public class UpdateHelper {

    /** What a manual check shows: this is the newest version. */
    static final String NO_UPDATE = "已是最新版本";

    private static final UpdateHelper INSTANCE = new UpdateHelper();

    private Context context;

    private UpdateHelper() {
    }

    public static UpdateHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context, int themeColor) {
        this.context = context;
    }

    public void setDebugMode(boolean debugMode) {
    }

    /** Finds no update, so nothing shows. */
    public void autoUpdate(String packageName, boolean showToast, long intervalMillis) {
    }

    /** Finds no update and says so in a short toast. */
    public void manualUpdate(String packageName) {
        if (context != null) {
            Toast.makeText(context, NO_UPDATE, Toast.LENGTH_SHORT).show();
        }
    }
}
