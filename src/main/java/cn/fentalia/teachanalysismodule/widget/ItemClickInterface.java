/*
 * Callback that receives the index of a tapped entry; NavigationLayout passes the position of a
 * newly selected item.
 */
package cn.fentalia.teachanalysismodule.widget;

public interface ItemClickInterface {
    void onItemClick(int postion);
}
