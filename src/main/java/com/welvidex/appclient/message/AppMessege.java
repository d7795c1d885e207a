package com.welvidex.appclient.message;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息分组里的一条消息。action为"http..."（打开网页）或"action://order_info/<订单ID>"（打开订单）。
 */
public class AppMessege implements JsonSerializable {
    private long msgId;        //消息ID
    /**
     * Read and written like the other fields, but it has no getter.
     */
    private long groupId;      //分组ID
    private String title;      //标题
    private String content;    //内容
    private String pic;        //图片地址
    private String action;     //点击后的动作
    private String date;       //发送时间

    /**
     * Absent ids become 0 and absent text fields become empty strings, so an empty action matches
     * neither documented form.
     */
    @Override
    public void deserialize(JSONObject jsonObject) {
        this.msgId = jsonObject.optLong("msgId");
        this.groupId = jsonObject.optLong("groupId");
        this.title = jsonObject.optString("title", "");
        this.content = jsonObject.optString("content", "");
        this.pic = jsonObject.optString("pic", "");
        this.action = jsonObject.optString("action", "");
        this.date = jsonObject.optString("date", "");
    }

    /**
     * Writes every field, groupId included, under its own name. A JSONException is printed and
     * stops the remaining puts.
     */
    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("msgId", this.msgId);
            jsonObject.put("groupId", this.groupId);
            jsonObject.put("title", this.title);
            jsonObject.put("content", this.content);
            jsonObject.put("pic", this.pic);
            jsonObject.put("action", this.action);
            jsonObject.put("date", this.date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPic() {
        return pic;
    }

    public String getAction() {
        return action;
    }

    public String getDate() {
        return date;
    }
}
