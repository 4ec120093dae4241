package com.tordarex.muyi.model;

/**
 * 广告内容（app/info 的 Ad 节）；应用只保存它，不读取其中的字段
 */
public class Ad {
}
