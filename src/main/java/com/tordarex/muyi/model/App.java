/*
 * Holds the App section of the app configuration, whose host is the prefix for relative paths.
 */
package com.tordarex.muyi.model;

/**
 * 应用配置（app/info 的 App 节）
 */
public class App {
    /**
     * 接口地址，相对路径以它为前缀
     */
    private String host;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
