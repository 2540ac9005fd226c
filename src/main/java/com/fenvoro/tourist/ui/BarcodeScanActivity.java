package com.fenvoro.tourist.ui;

import android.content.Intent;

import com.fenvoro.tourist.ui.activity.CaptureActivity;

/**
 * 旧版的二维码扫描: 与 CaptureActivity 相同, 但扫描成功时只以结果码 40 和 "result" 返回扫到的码
 */
public class BarcodeScanActivity extends CaptureActivity {

    @Override
    protected void onScan(String text) {
        // Callers look for result code 40 and read the code from the "result" extra.
        setResult(40, new Intent().putExtra("result", text));
        finish();
    }
}
