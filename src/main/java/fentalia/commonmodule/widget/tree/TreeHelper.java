/*
 * Turns a flat list of records into linked Nodes, then lists them depth first from each root. Each
 * node's expanded flag comes from ids saved in the HTTP cache entry for url or, when none are
 * saved, from a level cutoff. filterVisibleNodes then keeps only the nodes whose ancestors are all
 * expanded, which is what a collapsible tree list displays.
 */
package fentalia.commonmodule.widget.tree;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.cache.HttpCacheModel;
import fentalia.commonmodule.response.KeTangItemModel;

/**
 * 由扁平的 KeTangItemModel 列表（id/parentId）建树
 */
public class TreeHelper {

    /**
     * @param url         目录接口地址：其缓存的 extra 记录了上次展开的节点 id（以 / 分隔）
     * @param expandLevel 没有记录时，层级小于它的节点展开
     * @return 按树的先序排列的全部节点
     */
    public List<Node> buildNodes(List<KeTangItemModel> datas, String url, int expandLevel) {
        List<Node> all = new ArrayList<>();
        for (KeTangItemModel item : datas) {
            all.add(new Node(item.getId(), item.getParentId(), item.getItemId(), item.getName()));
        }
        // Checks every node against every other, so n records take n² comparisons. A node whose
        // parentTreeId matches no treeId keeps a null parent and is later treated as a root.
        for (Node node : all) {
            for (Node other : all) {
                if (other.getParentTreeId() == node.getTreeId()) {
                    other.setParent(node);
                    node.getChildren().add(other);
                }
            }
        }
        List<String> expandedIds = null;
        HttpCacheModel cache = url == null ? null : DbUtil.getHttpCacheService().query(url);
        if (cache != null && !TextUtils.isEmpty(cache.getExtra())) {
            // Saved ids are compared as strings against each node's id, not its treeId; for
            // example, an extra of "3/17" expands the nodes whose id is 3 or 17.
            expandedIds = Arrays.asList(cache.getExtra().split("/"));
        }
        List<Node> sorted = new ArrayList<>();
        for (Node node : all) {
            if (node.getParent() == null) {
                addSubtree(sorted, node, expandedIds, expandLevel);
            }
        }
        return sorted;
    }

    private void addSubtree(List<Node> sorted, Node node, List<String> expandedIds, int expandLevel) {
        // A saved list, even one that names none of these nodes, overrides expandLevel. With no
        // saved list and expandLevel 1, only roots (level 0) start expanded.
        node.setExpand(expandedIds != null ? expandedIds.contains(String.valueOf(node.getId())) : node.getLevel() < expandLevel);
        sorted.add(node);
        for (Node child : node.getChildren()) {
            addSubtree(sorted, child, expandedIds, expandLevel);
        }
    }

    /**
     * 父节点都展开的节点
     */
    public List<Node> filterVisibleNodes(List<Node> nodes) {
        List<Node> visible = new ArrayList<>();
        for (Node node : nodes) {
            Node parent = node.getParent();
            // Climbs while each ancestor is expanded. Reaching null means every ancestor was
            // expanded, so a root is always visible.
            while (parent != null && parent.isExpand()) {
                parent = parent.getParent();
            }
            if (parent == null) {
                visible.add(node);
            }
        }
        return visible;
    }
}
