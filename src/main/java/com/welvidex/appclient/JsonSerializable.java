package com.welvidex.appclient;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Json序列化接口
 */
public interface JsonSerializable extends Serializable {

    /**
     * 初始化对象
     *
     * @param json - Json对象
     */
    public void deserialize(JSONObject json);

    /**
     * 序列化数据
     *
     * @param json - Json对象
     */
    public void serialize(JSONObject json);
}
