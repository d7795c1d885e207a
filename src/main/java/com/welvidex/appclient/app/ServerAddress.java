/*
 * Server endpoint record holding a type code, a host address and a port, read from and written to
 * JSON with identical key names.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器地址。type：1调度服务，3消息服务，4视频推流和拉流服务，5代理对讲服务。
 */
public class ServerAddress implements JsonSerializable {
    private int type;
    private String address;
    private int port;

    /**
     * A missing type or port becomes 0, which matches none of the type codes listed above and is
     * not a port that can be connected to.
     */
    @Override
    public void deserialize(JSONObject jsonObject) {
        this.type = jsonObject.optInt("type");
        this.address = jsonObject.optString("address", "");
        this.port = jsonObject.optInt("port");
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("type", this.type);
            jsonObject.put("address", this.address);
            jsonObject.put("port", this.port);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }
}
