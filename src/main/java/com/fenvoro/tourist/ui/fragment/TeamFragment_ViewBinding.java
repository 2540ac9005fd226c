/*
 * Connects TeamFragment's annotated fields to views found by id in the inflated layout and sends
 * clicks on the clear and publish icons to cleanRoute and pubTrip. A click listener that ignores
 * rapid repeat taps guards both icons. unbind reverses this: it nulls the fragment's view fields
 * and removes both click listeners, and a second call throws.
 */
package com.fenvoro.tourist.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvoro.tourist.R;
import com.fenvoro.tourist.rv.ListRecyclerView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class TeamFragment_ViewBinding implements Unbinder {
  private TeamFragment target;

  /**
   * Kept so unbind can remove the click listeners even after the fragment's own fields are nulled.
   */
  private View ivMapLocateView;
  private View ivPubView;

  @UiThread
  public TeamFragment_ViewBinding(final TeamFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted field name if the id is missing or the view has the wrong
    // type.
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.iv_map_locate, "field 'ivMapLocate' and method 'cleanRoute'");
    target.ivMapLocate = Utils.castView(view, R.id.iv_map_locate, "field 'ivMapLocate'", ImageView.class);
    ivMapLocateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cleanRoute();
      }
    });
    target.rvRouteList = Utils.findRequiredViewAsType(source, R.id.rv_route_list, "field 'rvRouteList'", ListRecyclerView.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefresh'", TwinklingRefreshLayout.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    view = Utils.findRequiredView(source, R.id.iv_pub, "field 'ivPub' and method 'pubTrip'");
    target.ivPub = Utils.castView(view, R.id.iv_pub, "field 'ivPub'", ImageView.class);
    ivPubView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pubTrip();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TeamFragment target = this.target;
    // target doubles as the bound flag: unbinding twice fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
    target.ivMapLocate = null;
    target.rvRouteList = null;
    target.mSwipeRefresh = null;
    target.mEmptyView = null;
    target.ivPub = null;

    // Removing the listeners stops late clicks from calling into the fragment after its views are
    // released.
    ivMapLocateView.setOnClickListener(null);
    ivMapLocateView = null;
    ivPubView.setOnClickListener(null);
    ivPubView = null;
  }
}
