// Stands in for MaterialRefreshLayout's listener (com.cjj): onRefresh (pulled down), onRefreshLoadMore
// (pulled up), onfinish (the gap closed).
package com.cjj;

public abstract class MaterialRefreshListener {

    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }

    public void onfinish() {
    }
}
