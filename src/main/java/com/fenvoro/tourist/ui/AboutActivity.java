/*
 * Shows the installed version name and asks the server, in the background, whether a newer package
 * exists by sending the current version code. A reply whose "d" text ends in ".apk" is kept as the
 * download address. The update button then either reports that the app is current or hands that
 * address to the upgrade manager. What a click does depends on whether the reply has arrived yet.
 */
package com.fenvoro.tourist.ui;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.utils.AppUpgradeManager;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {
    /**
     * Stays null until the update check replies with an .apk address; doClick treats null as
     * "already the latest version".
     */
    private String newAppUrl = null;
    private TextView tv_appversion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        tv_appversion = (TextView) findViewById(R.id.tv_appverion);
        try {
            PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = packInfo.versionName;
            final int versionCode = packInfo.versionCode;
            Log.e("versionCode: ", versionCode + "");
            // Label is the localized prefix followed by "V" and the version name, e.g. prefix +
            // "V" + "1.2".
            tv_appversion.setText(String.format("%sV%s", getResources().getString(R.string.app_version), versionName));
            //版本比对
            HashMap<String, String> params = new HashMap<>();
            // The server compares against the integer versionCode, not the display name.
            params.put("currentVersion", versionCode + "");
            MyApp.post("ApkCheckUpdate", "detectNewApp", params,
                    new MyResponseListener(this, new VolleyCallback() {
                        @Override
                        public void onResponse(JSONObject obj) {
                            if (obj != null) {
                                String result = obj.optString("d");
                                if (result != null) {
                                    // Only a reply ending in ".apk" in any letter case, e.g.
                                    // "x.APK", counts as an update; any other text leaves
                                    // newAppUrl unchanged.
                                    if (result.toLowerCase(Locale.CHINESE).endsWith(".apk")) {
                                        newAppUrl = result;
                                    }
                                }
                            }
                        }
                    })
            );
        } catch (Exception e) {
            Log.e("AboutActivity", e.getMessage());
        }
    }

    /**
     * 点击事件
     *
     * @param v
     */
    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_last_app:
                // Null here means no update reply has yet given an .apk address.
                if (newAppUrl == null) {
                    String msg = getString(R.string.is_last_app);
                    ToastUtils.show(this, msg);
                } else {
                    // The manager receives the stored address and runs its own update check.
                    AppUpgradeManager manager = new AppUpgradeManager(this, newAppUrl);
                    manager.checkUpdate();
                }
                break;
        }
    }

}
