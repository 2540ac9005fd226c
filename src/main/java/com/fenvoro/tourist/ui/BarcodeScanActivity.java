package com.fenvoro.tourist.ui;

import com.fenvoro.tourist.ui.activity.CaptureActivity;

/**
 * 旧版的二维码扫描: 与 CaptureActivity 相同, 扫描成功时返回结果码 40
 */
public class BarcodeScanActivity extends CaptureActivity {

    @Override
    protected int resultCode() {
        return 40;
    }
}
