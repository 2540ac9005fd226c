/*
 * Hosts MainFragment in fl_container through the fragmentation library's SupportActivity.
 */
package com.fenvoro.tourist.ui.activity;

import android.os.Bundle;

import com.fenvoro.tourist.R;
import com.fenvoro.tourist.ui.fragment.MainFragment;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 登录后的主界面: 放 MainFragment (底部导航的四个页面)
 */
public class MainActivity extends SupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment comes back from saved state, so loading it again would add a
        // duplicate.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, MainFragment.newInstance());
        }
    }
}
