/*
 * Holds the summary of one message group: id, icon, title, unread count and the time and text of
 * its last message. The object can be filled from JSON or written back to JSON under the same six
 * keys. ClientMessageClient.getGroupStatus builds one GroupStatus for each array element of the
 * reply.
 */
package com.welvidex.appclient.message;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONObject;

public class GroupStatus implements JsonSerializable{
    private long groupId;		//分组ID
    private String groupIcon;	//分组图标
    private long unreadCount;	//未读消息数
    private String lastDate;	//获取到分组里面最后一条信息的时间
    private String lastContent;	//分组里面最后一条信息的内容

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public void setGroupIcon(String groupIcon) {
        this.groupIcon = groupIcon;
    }

    public long getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(long unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public String getLastContent() {
        return lastContent;
    }

    public void setLastContent(String lastContent) {
        this.lastContent = lastContent;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    /**
     * Declared after the accessors but read and written like the other fields, under the key
     * "groupTitle".
     */
    private String groupTitle;  //分组名称

    /**
     * A missing key gives 0 for the numbers and "" for the strings, so a freshly read object holds
     * no null strings from absent keys.
     */
    @Override
    public void deserialize(JSONObject jsonObject) {
        this.groupId=jsonObject.optLong("groupId",0);
        this.groupIcon=jsonObject.optString("groupIcon","");
        this.unreadCount=jsonObject.optLong("unreadCount",0);
        this.lastDate=jsonObject.optString("lastDate","");
        this.lastContent=jsonObject.optString("lastContent","");
        this.groupTitle=jsonObject.optString("groupTitle", "");
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        // Uses the same keys that deserialize reads, so a written object can be read back. Putting
        // a null string removes that key. It then reads back as "", so a null icon becomes ""
        // after a round trip. Exceptions are printed, and keys written before the failure remain.
        try {
            jsonObject.put("groupId",this.groupId);
            jsonObject.put("groupIcon",this.groupIcon);
            jsonObject.put("unreadCount",this.unreadCount);
            jsonObject.put("lastDate",this.lastDate);
            jsonObject.put("lastContent",this.lastContent);
            jsonObject.put("groupTitle",this.groupTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
