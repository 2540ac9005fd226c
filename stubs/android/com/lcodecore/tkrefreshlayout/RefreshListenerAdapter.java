// Stand-in for TwinklingRefreshLayout's RefreshListenerAdapter: told when the layout starts refreshing.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }
}
