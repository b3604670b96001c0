// Stands in for MaterialRefreshLayout's listener (com.cjj), under the shrunk names the app overrides:
// a(layout) = onRefresh (pulled down), b(layout) = onRefreshLoadMore (pulled up), a() = onfinish.
package com.cjj;

public abstract class MaterialRefreshListener {

    public abstract void a(MaterialRefreshLayout materialRefreshLayout);

    public void b(MaterialRefreshLayout materialRefreshLayout) {
    }

    public void a() {
    }
}
