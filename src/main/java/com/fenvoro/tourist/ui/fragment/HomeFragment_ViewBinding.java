/*
 * Wires HomeFragment's views and click handlers to an inflated layout, and later tears that wiring
 * down. The constructor looks up each required view in the source layout and stores it in the
 * fragment's fields. For the four clickable icons it also keeps the view here, so unbind can
 * detach the listener, and each listener forwards to one fragment method. unbind must run once,
 * after binding, and clears both the fragment fields and the listeners.
 */
package com.fenvoro.tourist.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.CommonTabLayout;
import com.fenvoro.tourist.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * Kept only so unbind can remove the click listener; the fragment's own field is nulled
   * separately.
   */
  private View ivMapLocateView;
  private View ivFenceView;
  private View ivRefreshView;
  private View ivLocView;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent or the view has another type, and the quoted
    // text names the field in the message.
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", AppCompatTextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_map_locate, "field 'ivMapLocate' and method 'alarmInfo'");
    target.ivMapLocate = Utils.castView(view, R.id.iv_map_locate, "field 'ivMapLocate'", ImageView.class);
    ivMapLocateView = view;
    // Debounced listener, so taps that arrive together do not each run alarmInfo.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.alarmInfo();
      }
    });
    target.mTlDev = Utils.findRequiredViewAsType(source, R.id.tl_dev, "field 'mTlDev'", CommonTabLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_fence, "field 'ivFence' and method 'fence'");
    target.ivFence = Utils.castView(view, R.id.iv_fence, "field 'ivFence'", AppCompatImageView.class);
    ivFenceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fence();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_refresh, "field 'ivRefresh' and method 'refresh'");
    target.ivRefresh = Utils.castView(view, R.id.iv_refresh, "field 'ivRefresh'", AppCompatImageView.class);
    ivRefreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refresh();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_loc, "field 'ivLoc' and method 'locate'");
    target.ivLoc = Utils.castView(view, R.id.iv_loc, "field 'ivLoc'", AppCompatImageView.class);
    ivLocView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.locate();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind finds target already null and throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
    target.ivMapLocate = null;
    target.mTlDev = null;
    target.ivFence = null;
    target.ivRefresh = null;
    target.ivLoc = null;

    ivMapLocateView.setOnClickListener(null);
    ivMapLocateView = null;
    ivFenceView.setOnClickListener(null);
    ivFenceView = null;
    ivRefreshView.setOnClickListener(null);
    ivRefreshView = null;
    ivLocView.setOnClickListener(null);
    ivLocView = null;
  }
}
