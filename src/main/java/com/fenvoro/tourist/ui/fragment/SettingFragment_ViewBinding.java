/*
 * Connects SettingFragment's title, settings list and logout button to an inflated layout, and
 * disconnects them in unbind. Only the logout button gets a listener, which forwards to logOut, so
 * only that view is kept here for unbind to detach.
 */
package com.fenvoro.tourist.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvoro.tourist.R;

public class SettingFragment_ViewBinding implements Unbinder {
  private SettingFragment target;

  private View btnLogoutView;

  @UiThread
  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    this.target = target;

    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", AppCompatTextView.class);
    target.rvSettings = Utils.findRequiredViewAsType(source, R.id.rv_settings, "field 'rvSettings'", RecyclerView.class);
    View view;
    // The description names both the field and the method, so a missing button is reported as
    // needed by each.
    view = Utils.findRequiredView(source, R.id.btn_logout, "field 'btnLogout' and method 'logOut'");
    target.btnLogout = Utils.castView(view, R.id.btn_logout, "field 'btnLogout'", AppCompatButton.class);
    btnLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logOut();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingFragment target = this.target;
    // Clearing target first makes a repeated unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
    target.rvSettings = null;
    target.btnLogout = null;

    btnLogoutView.setOnClickListener(null);
    btnLogoutView = null;
  }
}
