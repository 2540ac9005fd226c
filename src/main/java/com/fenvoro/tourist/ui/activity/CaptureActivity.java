/*
 * Polls camera frames every 500 ms on the main thread's Handler, from onResume until onPause, and
 * tries to read a barcode in each one. The first text it decodes stops the polling and is sent to
 * AddAourMember. A retCode of 0 finishes the screen; any other code shows retMsg and restarts
 * polling after 2 s.
 */
package com.fenvoro.tourist.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.HashMap;

import org.json.JSONObject;

import device.CameraFrames;

/**
 * 二维码扫描: 读相机的每一帧, 读出二维码后把扫到的设备加入登录的领队的团队, 成功后以 RESULT_OK 和 "result" 返回;
 * 服务拒绝时显示它的消息, 留在本页接着扫描
 */
public class CaptureActivity extends Activity {

    private final Handler mHandler = new Handler();

    /**
     * Reposts itself until a frame decodes; a successful decode returns without reposting, so only
     * one AddAourMember request is made per scan.
     */
    private final Runnable mScan = new Runnable() {
        @Override
        public void run() {
            CameraFrames frame = CameraFrames.grab();
            if (frame != null) {
                try {
                    // The whole frame is passed as the luminance plane, with crop origin 0,0 at
                    // full width and height and no mirroring.
                    String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                            new PlanarYUVLuminanceSource(frame.luminance, frame.width, frame.height,
                                    0, 0, frame.width, frame.height, false)))).getText();
                    onScan(text);
                    return;
                } catch (NotFoundException e) {
                    // 这一帧里没有二维码, 读下一帧
                }
            }
            // Also reached when grab() returns null, so a missing frame is simply retried.
            mHandler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.post(mScan);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mScan);
    }

    /**
     * 扫描成功: 添加游客 (AddAourMember, 与旧版 VisitorsManagerAty.addMember 所填相同, 带 token)
     */
    protected void onScan(final String text) {
        HashMap<String, String> params = new HashMap<>();
        // Scanned text is used both as the device's tsn and as its Name; the other fields are
        // fixed placeholders.
        params.put("token", MyApp.getInstance().getToken());
        params.put("userName", MyApp.getInstance().getTsn());
        params.put("tsn", text);
        params.put("Name", text);
        params.put("Sex", "1");
        params.put("Certificate", "");
        params.put("CertificateNumber", "");
        params.put("Phone", "");
        MyApp.post("AddAourMember", "AddAourMember", params, new MyResponseListener(this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                if (obj.optInt("retCode") == 0) {
                    setResult(RESULT_OK, new Intent().putExtra("result", text));
                    finish();
                } else {
                    ToastUtils.show(CaptureActivity.this, obj.optString("retMsg"));
                    mHandler.postDelayed(mScan, 2000);
                }
            }
        }));
    }
}
