/*
 * Flattens a tree of index entries into one list of KeTangItemModel rows. Each child row's second
 * constructor argument equals the first argument of the row it was expanded from. flatten emits
 * the top-level entries with ids 1..n and 0 as parent. It then walks each entry's children through
 * flattenChildren, which appends descendants depth-first to the shared items field. items and the
 * nextId counter are instance state that each flatten call resets.
 */
package fentalia.commonmodule.Utils;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.response.KeTangItemModel;
import fentalia.commonmodule.response.KeTangLeftIndexModel;

public class RecursiveHelper {
    private List<KeTangItemModel> items = new ArrayList<>();
    private long nextId;

    /**
     * 展开
     */
    public List<KeTangItemModel> flatten(KeTangLeftIndexModel indexModel) {

        items.clear();

        List<KeTangItemModel> showItems = new ArrayList<>();

        int itemId = indexModel.getList().size();
        int rootSize = indexModel.getList().size();
        // Post-increment stores the root count in nextId, so 2 roots give nextId = 2; itemId is
        // not read afterwards.
        nextId = itemId++;

        //[1] 构建第一层level =0
        for (int i = 0; i < rootSize; i++) {
            long from = i + 1;
            long to = 0;
            KeTangLeftIndexModel.KeTangData item = indexModel.getList().get(i);
            String name = item.getDescription();
            KeTangItemModel root = new KeTangItemModel(from, to, name, item.getId());
            //[2] 构建第二层
            showItems.add(root);
            List<KeTangLeftIndexModel.KeTangData> list = item.getChild();// 第一个child
            // Each root's children are numbered from the current nextId, which earlier subtrees
            // have already raised.
            flattenChildren(list, nextId, from);
        }

        // Result order is all roots first, then every descendant in depth-first order.
        showItems.addAll(items);
        return showItems;

    }

    /**
     * 递归展开
     */
    private void flattenChildren(List<KeTangLeftIndexModel.KeTangData> list, long nextLevelId, long parentId) {

        // A null or empty child list ends the recursion for that branch.
        if (list == null || list.size() == 0) {
            return;
        }

        int size = list.size();

        //list遍历[child row]
        for (int j = 0; j < size; j++) {
            // Example with 2 roots where root 1 has two leaf children: the rows are (3, 1) and (4,
            // 1). nextId grows 2 → 102 → 103 → 203 → 204, so root 2's first child gets id 205.
            nextLevelId = nextLevelId + 1;
            nextId += 100;
            KeTangLeftIndexModel.KeTangData item = list.get(j);
            KeTangItemModel root = new KeTangItemModel(nextLevelId, parentId, item.getDescription(), item.getId());
            // child row 父节点列表
            items.add(root);

            // 主-child
            nextId = nextId + 1;
            List<KeTangLeftIndexModel.KeTangData> alist = list.get(j).getChild();
            // Grandchildren are numbered from the current nextId and take this row's id as parent.
            flattenChildren(alist, nextId, nextLevelId);
        }

    }

}
