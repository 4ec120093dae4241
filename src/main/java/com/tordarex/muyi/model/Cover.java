package com.tordarex.muyi.model;

import java.util.List;

/**
 * 封面页内容：版本比已保存的 CoverVer 新时显示引导页
 */
public class Cover {
    private int Version;
    private List<String> Images;

    public int getVersion() {
        return Version;
    }

    public void setVersion(int version) {
        Version = version;
    }

    public List<String> getImages() {
        return Images;
    }

    public void setImages(List<String> images) {
        Images = images;
    }
}
