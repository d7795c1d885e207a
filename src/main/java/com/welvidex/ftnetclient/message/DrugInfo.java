/*
 * Describes one drug item (id, names, specification, maker, quantity, OTC flag, picture location
 * and unit price) and copies it to and from a JSONObject. RecommendDrug builds one of these for
 * each element of its "drugInfos" array and serializes them back into that array.
 */
package com.welvidex.ftnetclient.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 药品信息
 * 
 */
public class DrugInfo implements JsonSerializable {

	// 药品ID
	protected long id;
	// 中文名称
	protected String cnName;
	// 药品规格
	protected String specification;
	// 生产厂家
	protected String companyName;
	// 药品数量
	protected int count;
	// 是否是OTC
	protected int isOtc;
	// 图片地址
	protected String pictureUrl;
	// 药品单价
	protected double unitPrice;

	public String getCnName() {
		return cnName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public int getCount() {
		return count;
	}

	public long getId() {
		return id;
	}

	public int getIsOtc() {
		return isOtc;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public String getSpecification() {
		return specification;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	@Override
	public void deserialize(JSONObject jsonObj) {
		// optLong without a default yields 0 when "id" is absent or not numeric. The OTC flag is
		// stored under the key "otc", not "isOtc", and defaults to 1 when missing, while count,
		// price and the strings fall back to 0, 0.0 and the empty string.
		id = jsonObj.optLong("id");
		count = jsonObj.optInt("count", 0);
		isOtc = jsonObj.optInt("otc", 1);
		cnName = jsonObj.optString("cnName", "");
		companyName = jsonObj.optString("companyName", "");
		specification = jsonObj.optString("specification", "");
		pictureUrl = jsonObj.optString("pictureUrl", "");
		unitPrice = jsonObj.optDouble("unitPrice", 0.0);
	}

	@Override
	public void serialize(JSONObject jsonObj) {

		try {
			// org.json drops a key whose value is null, so strings never set on a new instance are
			// left out here and come back as empty strings after deserialize.
			jsonObj.put("id", id);
			jsonObj.put("otc", isOtc);
			jsonObj.put("cnName", cnName);
			jsonObj.put("specification", specification);
			jsonObj.put("companyName", companyName);
			jsonObj.put("count", count);
			jsonObj.put("pictureUrl", pictureUrl);
			jsonObj.put("unitPrice", unitPrice);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void setCnName(String cnName) {
		this.cnName = cnName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIsOtc(int isOtc) {
		this.isOtc = isOtc;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}



}
