package com.fenvoro.tourist.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.fenvoro.tourist.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import device.CameraFrames;

/**
 * 二维码扫描: 读相机的每一帧, 读出二维码后以 RESULT_OK 和 "result" 返回
 */
public class CaptureActivity extends Activity {

    private final Handler mHandler = new Handler();

    private final Runnable mScan = new Runnable() {
        @Override
        public void run() {
            CameraFrames frame = CameraFrames.grab();
            if (frame != null) {
                try {
                    String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                            new PlanarYUVLuminanceSource(frame.luminance, frame.width, frame.height,
                                    0, 0, frame.width, frame.height, false)))).getText();
                    setResult(resultCode(), new Intent().putExtra("result", text));
                    finish();
                    return;
                } catch (NotFoundException e) {
                    // 这一帧里没有二维码, 读下一帧
                }
            }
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
     * 扫描成功时返回的结果码
     */
    protected int resultCode() {
        return RESULT_OK;
    }
}
