// Stand-in for MaterialRefreshLayout's MaterialRefreshListener: told when the layout refreshes, finishes refreshing or loads more.
package com.cjj;

public abstract class MaterialRefreshListener {

    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    public void onfinish() {
    }

    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
