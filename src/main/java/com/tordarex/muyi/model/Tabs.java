/*
 * The bottom tab bar model: an ordered list of items, each a title and a page URL.
 */
package com.tordarex.muyi.model;

import java.util.List;

/**
 * 底部标签栏：每一项是一个标题和它的网页
 */
public class Tabs {
    /**
     * List order is the tab order from left to right, and index 0 is the first tab.
     */
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public static class Item {
        private String title;
        /**
         * May be relative or absolute; MainFragment resolves it through URLPath.
         */
        private String url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
