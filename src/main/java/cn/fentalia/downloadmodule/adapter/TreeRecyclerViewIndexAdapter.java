/*
 * Adapts a tree of KeTangItemModel entries into a flat list: the constructor builds the full node
 * list once through TreeHelper, and the adapter shows only the filtered visibleNodes list. A click
 * on a non-leaf row flips its expansion, refilters and redraws, then tells an optional listener.
 * saveCheckedPaths writes the ids of the currently expanded visible branches into the cache entry
 * stored under the same url the nodes were built from.
 */
package cn.fentalia.downloadmodule.adapter;

import android.content.Context;
import android.view.View;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.adapter.BaseAdapter;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.cache.HttpCacheModel;
import fentalia.commonmodule.response.KeTangItemModel;
import fentalia.commonmodule.widget.tree.Node;
import fentalia.commonmodule.widget.tree.TreeHelper;

/**
 * 树形
 */

public abstract class TreeRecyclerViewIndexAdapter extends BaseAdapter {

    private final TreeHelper treeHelper;
    protected Context context;
    /**
     * nodes holds every node and carries the expansion flags; visibleNodes is derived from it and
     * must be recomputed after any flag changes, because getItemCount and click positions index
     * into it.
     */
    protected List<Node> nodes;
    protected List<Node> visibleNodes;
    private String url;

    @Override
    public int getItemCount() {
        return visibleNodes.size();
    }

    private OnTreeNodeClickListener clickListener;

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener l) {
        clickListener = l;
    }

    /**
     * url is used twice: to build the nodes and, later, as the cache key in saveCheckedPaths.
     */
    public TreeRecyclerViewIndexAdapter(Context context, String url, List<KeTangItemModel> datas) {
        this.context = context;
        this.url = url;
        treeHelper = new TreeHelper();
        nodes = treeHelper.buildNodes(datas, url, 1);
        visibleNodes = treeHelper.filterVisibleNodes(nodes);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The toggle runs before the listener, so the listener gets the node read from the
        // refreshed visibleNodes list at the same position.
        super.onItemClick(view, position);
        toggleNode(position);
        if (clickListener != null) {
            clickListener.onClick(visibleNodes.get(position), position);
        }
    }

    public void toggleNode(int position) {
        Node node = visibleNodes.get(position);
        // Leaves have no children to show, so clicking one changes no state and causes no redraw.
        if (node != null && !node.isLeaf()) {      //不是叶子节点
            node.setExpand(!node.isExpand());
            visibleNodes = treeHelper.filterVisibleNodes(nodes);
            notifyDataSetChanged();
        }
    }

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }

    public Single<Boolean> saveCheckedPaths() {
        // Nothing runs until subscribed; the work then runs on the IO scheduler, and its success
        // or error is delivered on the main thread.
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) {
                if (visibleNodes == null) {
                    e.onError(new Throwable("node is null"));
                } else {
                    try {
                        StringBuffer buffer = new StringBuffer();
                        for (int i = 0; i < visibleNodes.size(); i++) {
                            // Only expanded nodes with at least one child count; e.g. visible ids
                            // 3 (expanded branch), 7 (leaf), 9 (expanded branch) give a buffer of
                            // 3/9/.
                            if (visibleNodes.get(i).getChildren() != null
                                    && visibleNodes.get(i).getChildren().size() != 0
                                    && visibleNodes.get(i).isExpand()) {
                                buffer.append(visibleNodes.get(i).getId()).append("/");
                            }
                        }
                        // Drops the trailing slash, so 3/9/ becomes 3/9; with no expanded branches
                        // the saved value is an empty string.
                        String result = buffer.length() == 0 ? "" :
                                buffer.substring(0, buffer.length() - 1).toString();
                        Logger.log("result:" + result + " : url:" + url);
                        // Any exception from the query, the update or the save is caught below and
                        // passed to onError instead of success.
                        HttpCacheModel httpCacheModel = DbUtil.getHttpCacheService().query(url);
                        httpCacheModel.setExtra(result);
                        DbUtil.getHttpCacheService().saveOrUpdate(httpCacheModel);
                        e.onSuccess(true);
                    } catch (Exception e1) {
                        e.onError(e1);
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    public List<Node> getVisibleNodes() {
        return visibleNodes;
    }
}
