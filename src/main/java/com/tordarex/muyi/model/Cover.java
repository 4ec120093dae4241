/*
 * Cover page content: a version number and a list of image URLs.
 */
package com.tordarex.muyi.model;

import java.util.List;

/**
 * 封面页内容：版本比已保存的 CoverVer 新时显示引导页
 */
public class Cover {
    /**
     * Compared with the stored CoverVer, which defaults to 0. For example, version 2 against a
     * stored 1 opens the guide, while version 0 never does on a fresh install.
     */
    private int version;
    private List<String> images;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
