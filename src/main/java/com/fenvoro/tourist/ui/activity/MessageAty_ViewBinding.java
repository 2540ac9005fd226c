/*
 * Binds five MessageAty fields to views found under a root, either the window's decor view or a
 * given view. unbind() sets them back to null. There are no listeners, so unbinding only clears
 * fields, and a second call throws.
 */
package com.fenvoro.tourist.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvoro.tourist.R;
import com.fenvoro.tourist.rv.ListRecyclerView;
import com.fenvoro.tourist.ui.view.ClearEditText;

public class MessageAty_ViewBinding implements Unbinder {
  private MessageAty target;

  @UiThread
  public MessageAty_ViewBinding(MessageAty target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessageAty_ViewBinding(MessageAty target, View source) {
    this.target = target;

    target.mRvMsg = Utils.findRequiredViewAsType(source, R.id.list_msg, "field 'mRvMsg'", ListRecyclerView.class);
    // Bound as a plain View, with no type check, unlike the other four fields.
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", ClearEditText.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageAty target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvMsg = null;
    target.mEmptyView = null;
    target.mSwipeRefresh = null;
    target.etSearch = null;
    target.tvCancel = null;
  }
}
