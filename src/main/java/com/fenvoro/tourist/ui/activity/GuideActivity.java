package com.fenvoro.tourist.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvoro.tourist.R;
import com.fenvoro.tourist.base.BaseActivity;

/**
 * 引导页: 从关于页面打开时 (intro=1) 看完返回, 否则进入登录页
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.btn_guide_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getIntent().getIntExtra("intro", 0) != 1) {
                    startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                }
                finish();
            }
        });
    }
}
