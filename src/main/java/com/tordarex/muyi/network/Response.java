package com.tordarex.muyi.network;

import java.util.Map;

/**
 * 服务器的应答 {"Code":…,"Msg":…,"Data":{…}}，Code 为 0 表示成功
 */
public class Response {
    private int Code;
    private String Msg;
    private Map<String, Object> Data;

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public Map<String, Object> getData() {
        return Data;
    }

    public void setData(Map<String, Object> data) {
        Data = data;
    }
}
