/*
 * Holds one consult message: the fields the server sends, read from and written to JSON under the
 * same key names, plus device-only state for messages being sent. deserialize and setSent both
 * mark a message as fully transferred by setting progress to 100.
 */
package com.welvidex.model.consult;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文字咨询的一条消息：文字或图片，本地发送中的图片带上传进度。
 */
public class ConsultMessage implements JsonSerializable {
    private int messageId;
    private long businessId;
    private int type;
    private int status;
    private String content;
    private String time;
    private boolean endMessage;

    @Override
    public void deserialize(JSONObject json) {
        // Missing numbers read as 0 and a missing endMessage as false; missing strings become
        // empty.
        this.messageId = json.optInt("messageId");
        this.businessId = json.optLong("businessId");
        this.type = json.optInt("type");
        this.status = json.optInt("status");
        this.content = json.optString("content", "");
        this.time = json.optString("time", "");
        this.endMessage = json.optBoolean("endMessage");
        // a message from the server is all there
        this.progress = 100;
    }

    @Override
    public void serialize(JSONObject json) {
        try {
            json.put("messageId", this.messageId);
            json.put("businessId", this.businessId);
            json.put("type", this.type);
            json.put("status", this.status);
            json.put("content", this.content);
            json.put("time", this.time);
            // local, canceled and progress are left out, so a message rebuilt from this JSON
            // starts with progress 100 again and local and canceled false.
            json.put("endMessage", this.endMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getMessageId() {
        return messageId;
    }

    public long getBusinessId() {
        return businessId;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }

    public boolean isEndMessage() {
        return endMessage;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(String time) {
        this.time = time;
    }

    // Local state of a message this device sends; not part of its JSON.
    private transient boolean local;
    private transient boolean canceled;
    /**
     * Starts at 0 for a message built on the device, until setProgress, setSent or deserialize
     * raises it.
     */
    private transient int progress;

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * canceled is only a flag here; nothing in this class reads it besides isCanceled.
     */
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Takes the server's id, status and time of this message once it is sent. */
    public void setSent(ConsultMessage sent) {
        // Also takes businessId; type, content, local and canceled keep their local values.
        this.messageId = sent.messageId;
        this.businessId = sent.businessId;
        this.status = sent.status;
        this.time = sent.time;
        // Forced to 100 so the message counts as fully sent, whatever setProgress last stored.
        this.progress = 100;
    }
}
