/*
 * Shows the guide layout, and its enter button closes the screen so the user lands back on
 * whichever screen opened it.
 */
package com.fenvoro.tourist.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.fenvoro.tourist.R;
import com.fenvoro.tourist.base.BaseActivity;

/**
 * 引导页: 介绍本应用, 看完返回打开它的页面 (关于页面以 intro=1 打开)
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.btn_guide_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
