/*
 * Asks the user to upgrade and then fetches the apk from the stored URL. When the download service
 * is available, the file goes to the app's external Downloads folder and a notification appears on
 * completion. Otherwise the URL is handed to whatever app opens it.
 */
package com.fenvoro.tourist.utils;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.fenvoro.tourist.R;

/**
 * 版本更新: asks the user, then downloads the new apk through the phone's DownloadManager (its
 * notification opens the installer), or opens the apk's URL where there is no DownloadManager.
 */
public class AppUpgradeManager {
    private Context mContext;
    private String apkUrl;

    public AppUpgradeManager(Context context, String apkUrl) {
        this.mContext = context;
        this.apkUrl = apkUrl;
    }

    /**
     * Shows the dialog every time it is called; no version is compared here. Cancel just closes
     * the dialog.
     */
    public void checkUpdate() {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.upgrade_title)
                .setMessage(R.string.upgrade_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        downloadApk();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void downloadApk() {
        Uri uri = Uri.parse(apkUrl);
        DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            // NEW_TASK is needed because mContext may not be an Activity.
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(mContext.getString(R.string.app_name));
        // The apk MIME type lets the finished download open with the package installer.
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is named after the URL's last path segment.
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        manager.enqueue(request);
        ToastUtils.show(mContext, mContext.getString(R.string.upgrade_downloading));
    }
}
