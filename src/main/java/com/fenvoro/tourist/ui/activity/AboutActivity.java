/*
 * Shows the installed version and, on open, asks the server for a newer APK, keeping its address
 * only when it ends in .apk. Taps routed to onAbout either open the guide page marked as coming
 * from here or start a manual update check through the update helper.
 */
package com.fenvoro.tourist.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.base.BaseActivity;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.VolleyCallback;
import com.qihoo.appstore.common.updatesdk.lib.UpdateHelper;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 关于界面
 */

public class AboutActivity extends BaseActivity
{
    private TextView tv_appversion;
    private String newAppUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_about);

        tv_appversion = (TextView) findViewById(R.id.tv_appverion);

        try
        {
            PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            final String versionName = packInfo.versionName;
            final int versionCode = packInfo.versionCode;

            // Built as the app_version string, a literal V, then versionName; for example
            // "Version" and "1.0.3" give "VersionV1.0.3".
            tv_appversion.setText(String.format("%sV%s", getResources().getString(R.string.app_version), versionName));

            HashMap<String, String> params = new HashMap<>();
            // The numeric versionCode goes as a decimal string, so 12 becomes "12".
            params.put("currentVersion", "" + versionCode);

            MyApp.post("ApkCheckUpdate", "detectNewApp", params, new MyResponseListener(this, new VolleyCallback()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    if (response != null)
                    {
                        // optString gives an empty string when "d" is missing, which fails the
                        // .apk test and leaves newAppUrl unchanged.
                        String result = response.optString("d");
                        if (result != null)
                        {
                            // Lowercasing first makes the suffix test ignore case, so a path
                            // ending in App.APK is kept.
                            boolean matches = result.toLowerCase(Locale.CHINESE).endsWith(".apk");//只保留以.apk结尾的地址
                            if (matches)
                            {
                                newAppUrl = result;
                            }
                        }
                    }
                }
            }));
        } catch (Exception e) {
            // If getPackageInfo fails, this only logs it; the version text then stays unset and no
            // request is sent.
            Log.e("AboutActivity", e.getMessage());
        }
    }

    /**
     * Click handler with the android:onClick signature; any view id other than the two cases
     * throws AssertionError.
     */
    public void onAbout(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_intro:
                Intent intent = new Intent(this, GuideActivity.class);//跳到引导页
                intent.putExtra("intro", 1);//标记从关于页面跳转
                startActivity(intent);
                break;
            case R.id.tv_update:
                checkUpdateSilent(); break;
            default:
                throw new AssertionError("无效参数");
        }
    }

    private void checkUpdateSilent() {
        try {
            // 获取当前应用的包信息
            PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String packageName = packInfo.packageName;

            // The helper is set up with the application context and a fixed accent color on every
            // tap, before the manual check runs.
            UpdateHelper.getInstance().init(getApplicationContext(), Color.parseColor("#5dbc3c"));
            UpdateHelper.getInstance().setDebugMode(false);

            UpdateHelper.getInstance().manualUpdate(packageName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
}
