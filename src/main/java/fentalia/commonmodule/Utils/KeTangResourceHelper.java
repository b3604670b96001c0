/*
 * Keeps one static selected id shared across the process; it reads 0 until setSelectedId is
 * called.
 */
package fentalia.commonmodule.Utils;

/**
 * 课堂资源管理
 */
public class KeTangResourceHelper {
    private static int selectedId;

    public static void setSelectedId(int id) {
        selectedId = id;
    }

    public static int getSelectedId() {
        return selectedId;
    }
}
