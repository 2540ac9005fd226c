/*
 * Wires a VisManageFragment's view fields to the views under a root view and sends clicks on two
 * of them to fragment methods, then undoes all of it in unbind. The constructor looks up each view
 * by id through Butter Knife's Utils, which throws when a required view is missing or has the
 * wrong type. It keeps the two clickable views so that unbind can detach their listeners. unbind
 * may run only once per binding.
 */
package com.fenvoro.tourist.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvoro.tourist.R;
import com.fenvoro.tourist.rv.ListRecyclerView;
import com.fenvoro.tourist.ui.view.ClearEditText;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class VisManageFragment_ViewBinding implements Unbinder {
  private VisManageFragment target;

  /**
   * Held only so that unbind can remove the click listener set on the map-locate image.
   */
  private View view2131689657;

  /**
   * Held only so that unbind can remove the click listener set on the add image.
   */
  private View view2131689737;

  @UiThread
  public VisManageFragment_ViewBinding(final VisManageFragment target, View source) {
    this.target = target;

    View view;
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.iv_map_locate, "field 'ivMapLocate' and method 'dismiss'");
    target.ivMapLocate = Utils.castView(view, R.id.iv_map_locate, "field 'ivMapLocate'", ImageView.class);
    view2131689657 = view;
    // The debouncing listener ignores further clicks until the re-enable it posts has run, so a
    // fast double tap calls dismiss once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismiss();
      }
    });
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", ClearEditText.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    target.mRvVisitor = Utils.findRequiredViewAsType(source, R.id.list_vis, "field 'mRvVisitor'", ListRecyclerView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefresh'", TwinklingRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_add, "field 'ivAdd' and method 'addVisitor'");
    target.ivAdd = Utils.castView(view, R.id.iv_add, "field 'ivAdd'", ImageView.class);
    view2131689737 = view;
    // Same debouncing as above, so a quick double tap adds one visitor rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addVisitor();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VisManageFragment target = this.target;
    // Clearing target first makes a second unbind fail here instead of nulling fields on a
    // fragment that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
    target.ivMapLocate = null;
    target.etSearch = null;
    target.tvCancel = null;
    target.mRvVisitor = null;
    target.mEmptyView = null;
    target.mSwipeRefresh = null;
    target.ivAdd = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which capture
    // the fragment.
    view2131689657.setOnClickListener(null);
    view2131689657 = null;
    view2131689737.setOnClickListener(null);
    view2131689737 = null;
  }
}
