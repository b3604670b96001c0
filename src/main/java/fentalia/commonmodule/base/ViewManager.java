/*
 * Keeps a lazily created singleton that stores BaseFragment instances by string tag; the holder
 * class creates the instance on the first getInstance call.
 */
package fentalia.commonmodule.base;

import java.util.HashMap;
import java.util.Map;

import fentalia.commonmodule.BaseFragment;

public class ViewManager {

    private static Map<String, BaseFragment> fragments;

    public static ViewManager getInstance() {
        return ViewManagerHolder.instance;
    }

    private static class ViewManagerHolder {
        private static final ViewManager instance = new ViewManager();
    }

    private ViewManager() {
    }

    /**
     * The map is static and built on first put; a repeated tag replaces the earlier fragment.
     */
    public void putFragment(String tag, BaseFragment fragment) {
        if (fragments == null) {
            fragments = new HashMap<>();
        }
        fragments.put(tag, fragment);
    }

}
