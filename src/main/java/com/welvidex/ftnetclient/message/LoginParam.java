/*
 * Holds login details (account, device type and id, OS and software version, app id, install
 * channel, token, and an origin type and id) and maps each field to a JSON key of the same name.
 * deserialize and serialize use the same ten keys, so a serialized object reads back to the same
 * field values, except that null strings return as empty strings.
 */
package com.welvidex.ftnetclient.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录信息
 * 
 */
public class LoginParam implements JsonSerializable {

	// 账户
	private String account;
	// 设备类型
	private String deviceType;
	// 操作系统的版本
	private String osVersion;
	// 上传移动端的appId
	private String appId;
	// 软件版本
	private String version;
	// 安装渠道
	private String channel;
	// 设备ID
	private String deviceId;
	// 令牌ID
	private String tokenId;
	// 来源类型
	private int originType;
	// 来源ID
	private long originId;

	public String getAccount()
	{
		return account;
	}

	public String getAppId()
	{
		return appId;
	}

	public String getChannel()
	{
		return channel;
	}

	public String getDeviceId()
	{
		return deviceId;
	}

	public String getDeviceType()
	{
		return deviceType;
	}
	public long getOriginId()
	{
		return originId;
	}

	public int getOriginType()
	{
		return originType;
	}

	public String getOsVersion()
	{
		return osVersion;
	}

	public String getTokenId()
	{
		return tokenId;
	}

	public String getVersion()
	{
		return version;
	}

	@Override
	public void deserialize(JSONObject jsonObj)
	{
		// Every string falls back to the empty string and both origin values to 0, so after this
		// call no field is null, whatever keys the input lacks.
		account = jsonObj.optString("account", "");
		deviceType = jsonObj.optString("deviceType", "");
		osVersion = jsonObj.optString("osVersion", "");
		appId = jsonObj.optString("appId", "");
		version = jsonObj.optString("version", "");
		channel = jsonObj.optString("channel", "");
		deviceId = jsonObj.optString("deviceId", "");
		tokenId = jsonObj.optString("tokenId", "");
		originType = jsonObj.optInt("originType", 0);
		originId = jsonObj.optLong("originId", 0);

	}

	@Override
	public void serialize(JSONObject jsonObj)
	{
		try {
			// A string field that is still null is dropped by JSONObject.put rather than written
			// as JSON null. A JSONException is only printed, leaving jsonObj with the keys put
			// before it.
			jsonObj.put("account", account);
			jsonObj.put("deviceType", deviceType);
			jsonObj.put("osVersion", osVersion);
			jsonObj.put("appId", appId);
			jsonObj.put("version", version);
			jsonObj.put("channel", channel);
			jsonObj.put("deviceId", deviceId);
			jsonObj.put("tokenId", tokenId);
			jsonObj.put("originType", originType);
			jsonObj.put("originId", originId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	public void setAccount(String account)
	{
		this.account = account;
	}

	public void setAppId(String appId)
	{
		this.appId = appId;
	}

	public void setChannel(String channel)
	{
		this.channel = channel;
	}

	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}

	public void setDeviceType(String deviceType)
	{
		this.deviceType = deviceType;
	}


	public void setOriginId(long originId)
	{
		this.originId = originId;
	}

	public void setOriginType(int originType)
	{
		this.originType = originType;
	}

	public void setOsVersion(String osVersion)
	{
		this.osVersion = osVersion;
	}

	public void setTokenId(String tokenId)
	{
		this.tokenId = tokenId;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

}
