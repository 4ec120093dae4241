package com.tordarex.muyi.model;

import java.util.List;

/**
 * 底部标签栏：每一项是一个标题和它的网页
 */
public class Tabs {
    private List<Item> Items;

    public List<Item> getItems() {
        return Items;
    }

    public void setItems(List<Item> items) {
        Items = items;
    }

    public static class Item {
        private String Title;
        private String Url;

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public String getUrl() {
            return Url;
        }

        public void setUrl(String url) {
            Url = url;
        }
    }
}
