/*
 * Holds a class key and class name together with two lists that can each be set separately: plain
 * url strings, and image entries that carry a url and a selected flag.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class CloudStudentShareModel implements Serializable {

    private String classKey;
    private String className;
    private List<String> urls;
    /**
     * The setters replace urls and imgs independently; nothing here keeps the two lists the same
     * length or in step.
     */
    private List<ListBean> imgs;

    public String getClassKey() {
        return classKey;
    }

    public String getClassName() {
        return className;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public List<ListBean> getImgs() {
        return imgs;
    }

    public void setImgs(List<ListBean> imgs) {
        this.imgs = imgs;
    }

    public static class ListBean implements Serializable {

        private String url;
        /**
         * Defaults to false, so an entry reads as unselected until setSelected(true) is called.
         */
        private boolean selected;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
