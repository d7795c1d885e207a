/*
 * Describes a recommended pharmacy (id, name, coordinates, address, store type and online status)
 * with the DrugInfo items it offers, and converts the whole tree to and from JSON. The nested
 * "drugInfos" array is handled by creating one DrugInfo per element and delegating to its own
 * deserialize and serialize. The STORE_TYPE_* and STORE_STATUS_* constants name the values of type
 * and status.
 */
package com.welvidex.ftnetclient.message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐药品信息
 * 
 */
public class RecommendDrug implements JsonSerializable {

	// 药店类型，虚拟站点
	public static final int STORE_TYPE_VIRTUAL = 0;
	// 药店类型，实体药店
	public static final int STORE_TYPE_ENTITY = 1;
	// 药店类型，站点终端
	public static final int STORE_TYPE_STORE_END = 2;

	// 药店状态，离线状态
	public static final int STORE_STATUS_OFFLINE = 0;
	// 药店状态，在线状态
	public static final int STORE_STATUS_ONLINE = 1;
	// 药店Id
	private long storeId;
	// 药店名称
	private String name;
	// 所在经度
	private double longitude;
	// 所在纬度
	private double latitude;
	// 地址
	private String address;
	// 类别
	private int type;
	// 状态
	private int status;

	/**
	 * Raw list of DrugInfo objects. serialize casts it to List<DrugInfo>, so only DrugInfo
	 * instances belong here.
	 */
	private List drugInfos = new ArrayList();

	public String getAddress() {
		return address;
	}

	/**
	 * Returns the live list, not a copy, so items a caller adds or removes are what the next
	 * serialize writes.
	 */
	public List getDrugInfos() {
		return drugInfos;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getName() {
		return name;
	}

	public int getStatus() {
		return status;
	}

	public long getStoreId() {
		return storeId;
	}

	public int getType() {
		return type;
	}

	@Override
	public void deserialize(JSONObject jsonObj) {
		storeId = jsonObj.optLong("storeId");
		name = jsonObj.optString("name", "");
		longitude = jsonObj.optDouble("longitude", 0.0);
		latitude = jsonObj.optDouble("latitude", 0.0);
		address = jsonObj.optString("address", "");
		// optInt with no default gives 0 when type or status is missing, which reads as
		// STORE_TYPE_VIRTUAL and STORE_STATUS_OFFLINE.
		type = jsonObj.optInt("type");
		status = jsonObj.optInt("status");

		JSONArray infos = jsonObj.optJSONArray("drugInfos");
		// Clearing first makes deserializing into a reused instance replace the drugs instead of
		// appending to them. A missing or non-array "drugInfos" leaves the list empty.
		drugInfos.clear();
		if (infos != null) {
			for (int i = 0; i < infos.length(); i++) {
				DrugInfo info = new DrugInfo();
				info.deserialize(infos.optJSONObject(i));
				drugInfos.add(info);
			}
		}
	}

	@Override
	public void serialize(JSONObject jsonObj) {
		try {
			jsonObj.put("storeId", storeId);
			jsonObj.put("name", name);
			jsonObj.put("longitude", longitude);
			jsonObj.put("latitude", latitude);
			jsonObj.put("address", address);
			jsonObj.put("type", type);
			jsonObj.put("status", status);

			JSONArray array = new JSONArray();
			for (DrugInfo info : (List<DrugInfo>) drugInfos) {
				JSONObject infoObj = new JSONObject();
				info.serialize(infoObj);
				array.put(infoObj);
			}
			jsonObj.put("drugInfos", array);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStoreId(long storeId) {
		this.storeId = storeId;
	}

	public void setType(int type) {
		this.type = type;
	}

}
