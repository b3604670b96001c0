/*
 * One entry of a tree built from flat records. treeId and parentTreeId link the records to each
 * other. id is a separate value, which TreeHelper compares against saved expanded ids. The parent
 * link and the children list are filled in afterwards by TreeHelper in this package.
 */
package fentalia.commonmodule.widget.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形目录的节点
 */
public class Node {

    private long treeId;
    private long parentTreeId;
    private int id;
    private String name;
    private boolean expand;
    private Node parent;
    private List<Node> children = new ArrayList<>();

    public Node(long treeId, long parentTreeId, int id, String name) {
        this.treeId = treeId;
        this.parentTreeId = parentTreeId;
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Counts parent links up to a root, so a root is level 0 and its grandchild level 2. The chain
     * is walked again on every call.
     */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public List<Node> getChildren() {
        return children;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    long getTreeId() {
        return treeId;
    }

    long getParentTreeId() {
        return parentTreeId;
    }

    Node getParent() {
        return parent;
    }

    void setParent(Node parent) {
        this.parent = parent;
    }
}
