/*
 * Server reply with a code, a message and a Data map, where code 0 means success.
 */
package com.tordarex.muyi.network;

import java.util.Map;

/**
 * 服务器的应答 {"Code":…,"Msg":…,"Data":{…}}，Code 为 0 表示成功
 */
public class Response {
    private int code;
    private String msg;
    /**
     * Stays null when the reply carries no Data, so callers must check before reading from it.
     */
    private Map<String, Object> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
