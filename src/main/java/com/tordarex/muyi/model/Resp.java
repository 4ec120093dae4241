/*
 * Result sent back to a web page, serialized by fastjson as Code, Msg, then Data in that order.
 * success() gives code 0 with an empty Data map that callers fill through put.
 */
package com.tordarex.muyi.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 回传给网页的结果，序列化为 {"Code":…,"Msg":…,"Data":{…}}
 */
public class Resp {
    private int code;
    private String msg;
    /**
     * A LinkedHashMap keeps the Data keys in the order they were put.
     */
    private Map<String, Object> data = new LinkedHashMap<>();

    public static Resp success() {
        Resp resp = new Resp();
        resp.setCode(0);
        resp.setMsg("处理成功");
        return resp;
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    /**
     * The ordinal values 1, 2 and 3 fix the key order in the JSON independently of the getter
     * names.
     */
    @JSONField(name = "Code", ordinal = 1)
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @JSONField(name = "Msg", ordinal = 2)
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @JSONField(name = "Data", ordinal = 3)
    public Map<String, Object> getData() {
        return data;
    }
}
