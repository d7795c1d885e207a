package com.welvidex.ftnetclient.message;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 自动序列话json数据
 * 
 */

public interface JsonSerializable extends Serializable {

	/**
	 * 从json串中初始化对象
	 * 
	 * @param jsonObj
	 */
	void deserialize(JSONObject jsonObj);

	/**
	 * 把对象序列化成json串
	 * 
	 * @param jsonObj
	 */
	void serialize(JSONObject jsonObj);
}
