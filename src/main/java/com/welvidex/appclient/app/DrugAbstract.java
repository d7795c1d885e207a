/*
 * Holds a drug's id, its Chinese, display and common names, and its maker. It maps them to and
 * from the JSON keys drugid, cnname, showname, commonname and cpname through the JsonSerializable
 * pair. serialize writes exactly the keys that deserialize reads, so a round trip keeps every
 * non-null field.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DrugAbstract implements JsonSerializable{
    private Long id;//药品id
    private String cnName;//中文名称
    private String showName;//显示名称
    private String commonName;//通用名称
    private String companyName;//生产厂家

    @Override
    public void deserialize(JSONObject j) {
        // A missing drugid gives 0, so id is not null after deserialize; the string fields default
        // to empty.
        this.id = j.optLong("drugid");
        this.cnName = j.optString("cnname", "");
        this.showName = j.optString("showname", "");
        this.commonName = j.optString("commonname", "");
        this.companyName = j.optString("cpname", "");
    }

    @Override
    public void serialize(JSONObject j) {
        // A field that is null, because it was set that way or never read, is left out of the
        // output, since put removes a key given null.
        try {
            j.put("drugid", this.id);
            j.put("cnname", this.cnName);
            j.put("showname", this.showName);
            j.put("commonname", this.commonName);
            j.put("cpname", this.companyName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCnName() {
        return cnName;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }
}
