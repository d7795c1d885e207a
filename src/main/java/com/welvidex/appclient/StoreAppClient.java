/*
 * Sends a store's order, bill, courier and account operations through the inherited httpRequest,
 * each with a method name and the "appStore" target. A call builds a JSONObject of parameters, or
 * passes null when there are none, sends it, and either ignores the result or turns it into model
 * objects through deserialize. Argument checks run before any request is sent. Parse failures are
 * rethrown with a fixed or copied message, except in getBillAbstract, which returns what it
 * managed to read.
 */
package com.welvidex.appclient;

import android.text.TextUtils;

import com.welvidex.appclient.app.DrugOrder;
import com.welvidex.appclient.app.DrugOrderAbstract;
import com.welvidex.appclient.store.BillAbstract;
import com.welvidex.appclient.store.BillDetail;
import com.welvidex.appclient.store.BillStatistical;
import com.welvidex.appclient.store.BindStatistics;
import com.welvidex.appclient.store.PostmanInfo;
import com.welvidex.appclient.store.StoreUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreAppClient extends AppClient {

	public StoreAppClient(String server) {
		super(server);
	}

	/**
	 * 药店登录
	 * 
	 * @param userAcct
	 * @param password
	 * @param appVer
	 * @throws Exception
	 */
	public StoreUserInfo storeLogin(String userAcct, String password,
			String appVer) throws Exception {
		// All three values must be non-empty; device type and OS version come from the inherited
		// getters, not from the caller.
		if (TextUtils.isEmpty(userAcct) || TextUtils.isEmpty(password)
				|| TextUtils.isEmpty(appVer)) {
			throw new IllegalArgumentException("参数错误");
		}

		JSONObject json = new JSONObject();
		try {
			json.put("userAcct", userAcct);
			json.put("password", password);
			json.put("deviceType", getDeviceType());
			json.put("osVersion", getOsVersion());
			json.put("appVersion", appVer);
		} catch (Exception e) {
			throw new Exception("系统错误", e);
		}

		Object result = httpRequest("userLogin", json, "appStore");
		StoreUserInfo userInfo = new StoreUserInfo();
		try {
			// The result is re-parsed from its string form, and a login only counts when both id
			// and tokenId come back non-empty; that check, like any parse error, ends in the outer
			// catch, which replaces it with "系统错误" and drops the cause.
			JSONObject jsonObject = new JSONObject(result.toString());
			userInfo.deserialize(jsonObject);
			if (TextUtils.isEmpty(userInfo.getId())
					|| TextUtils.isEmpty(userInfo.getTokenId())) {
				throw new Exception();
			}
			return userInfo;

		} catch (Exception e) {
			throw new Exception("系统错误");
		}
	}

	public void storeHeart() throws Exception {
		try {
			// The catch rethrows the same exception, so callers see exactly what httpRequest
			// threw.
			httpRequest("updateHeart", null, "appStore");
		} catch (Exception e) {
			throw e;
		}
	}

	public void loginOut() throws Exception {
		httpRequest("updateLogout", null, "appStore");
	}

	/**
	 * 获取待接单的药品订单
	 * 
	 * @throws Exception
	 */
	public List<DrugOrder> getWaitForDealOrders() throws Exception {
		// The server must answer with a JSONArray; a single element that fails to deserialize
		// aborts the whole list.
		Object result = httpRequest("getUntreatedOrder", null, "appStore");
		if (!(result instanceof JSONArray)) {
			throw new Exception("系统错误");
		}
		try {
			JSONArray orders = (JSONArray) result;
			List<DrugOrder> drugOrders = new ArrayList<DrugOrder>();
			for (int i = 0; i < orders.length(); i++) {
				DrugOrder order = new DrugOrder();
				order.deserialize(orders.getJSONObject(i));
				drugOrders.add(order);
			}
			return drugOrders;
		} catch (Exception e) {
			throw new Exception("系统错误", e);
		}
	}

	/**
	 * 拒绝接单
	 * 
	 * @param orderId
	 * @param reason
	 * @throws Exception
	 */
	public void refuseOrder(long orderId, int status, String reason)
			throws Exception {
		// An orderId of 0 or a null reason is rejected; an empty reason is still sent.
		if (orderId == 0 || reason == null) {
			throw new Exception("参数错误");
		}
		JSONObject json = new JSONObject();
		try {
			json.put("orderId", orderId);
			json.put("refusedReason", reason);
			json.put("orderStatus", status);
		} catch (Exception e) {
			throw new Exception("系统错误", e);
		}
		httpRequest("rejectOrder", json, "appStore");
	}

	/**
	 * 取消接单
	 * 
	 * @param orderId
	 * @param reason
	 * @throws Exception
	 */
	public void cancelOrder(long orderId, int status, String reason)
			throws Exception {
		// Unlike refuseOrder there is no check here; with org.json, putting a null reason removes
		// the key, so refusedReason is then left out of the request.
		JSONObject json = new JSONObject();
		try {
			json.put("orderId", orderId);
			json.put("refusedReason", reason);
			json.put("orderStatus", status);
		} catch (Exception e) {
			throw new Exception("系统错误");
		}
		httpRequest("cancelOrder", json, "appStore");
	}

	/**
	 * 接单
	 * 
	 * @param orderId
	 * @throws Exception
	 */
	public void acceptOrder(long orderId, int status) throws Exception {
		JSONObject json = new JSONObject();
		try {
			json.put("orderId", orderId);
			json.put("orderStatus", status);
		} catch (Exception e) {
			throw new Exception("系统错误");
		}
		httpRequest("aceeptOrder", json, "appStore");

	}

	/**
	 * 配送
	 * 
	 * @param orderId
	 * @throws Exception
	 */
	public void dispatchOrder(long orderId, int status, String username,
			long usertele) throws Exception {
		// The phone number goes out as a JSON number under posterPhone and the name under
		// poterName; a null name leaves that key out.
		JSONObject json = new JSONObject();
		try {
			json.put("orderId", orderId);
			json.put("poterName", username);
			json.put("posterPhone", usertele);
			json.put("orderStatus", status);
		} catch (Exception e) {
			throw new Exception("系统错误");
		}
		httpRequest("dispatchOrder", json, "appStore");
	}

	/**
	 * 完成订单
	 * 
	 * @param orderId
	 * @throws Exception
	 */
	public void completeOrder(long orderId) throws Exception {

		JSONObject json = new JSONObject();
		try {
			json.put("orderId", orderId);
			// Completion reuses the dispatchOrder server method with the status fixed at 3.
			json.put("orderStatus", 3);
		} catch (Exception e) {
			throw new Exception("系统错误");
		}
		httpRequest("dispatchOrder", json, "appStore");
	}

	/**
	 * 查询历史订单摘要
	 * 
	 * @param maxItems
	 *            - 最大项数
	 * @param pageNo
	 *            - 当前页号
	 * @return 药品订单历史摘要
	 * @throws Exception
	 *             查询失败
	 */
	public List<DrugOrderAbstract> getHistoryOrder(int maxItems, int pageNo,
			int orderStatue) throws Exception {
		JSONObject json = new JSONObject();
		try {
			json.put("rows", maxItems);
			json.put("page", pageNo);
			// A status filter is only sent above 3: with orderStatue 3 or less the query carries
			// no orderStatus, while 5 sends orderStatus 5.
			if (orderStatue > 3) {
				json.put("orderStatus", orderStatue);
			}
		} catch (Exception e) {
			throw new Exception("系统错误");
		}
		Object result = httpRequest("searchHistoryOrderAbstrac", json, "appStore");

		if (!(result instanceof JSONArray)) {
			throw new Exception("系统错误");
		}

		try {
			JSONArray orderArray = (JSONArray) result;

			List<DrugOrderAbstract> orderAbstractList = new ArrayList<DrugOrderAbstract>();
			for (int i = 0; i < orderArray.length(); i++) {
				DrugOrderAbstract orderAbstract = new DrugOrderAbstract();
				orderAbstract.deserialize(orderArray.getJSONObject(i));
				orderAbstractList.add(orderAbstract);
			}
			return orderAbstractList;
		} catch (Exception e) {
			throw new Exception("系统错误", e);
		}
	}

	/**
	 * 获取历史订单详情
	 * 
	 * @param orderId
	 *            - 订单Id
	 * @return 订单
	 * @throws Exception
	 *             订单Id为0，或者查询失败
	 */
	public DrugOrder getHistoryOrderDetail(int orderId) throws Exception {
		// The int id widens to long; an id of 0 makes getDrugOrderDetail throw
		// IllegalArgumentException.
		return getDrugOrderDetail(orderId);
	}

	@Override
	public DrugOrder getDrugOrderDetail(long orderId) throws Exception {
		if (orderId == 0) {
			throw new IllegalArgumentException("参数错误");
		}

		JSONObject json = new JSONObject();
		try {
			json.put("orderId", orderId);
		} catch (Exception e) {
			throw new Exception("系统错误", e);
		}
		Object result = httpRequest("appStoregetDrugOrder", json, "appStore");

		// Only a JSONObject result is accepted; errors thrown while deserializing reach the caller
		// unwrapped.
		if (!(result instanceof JSONObject)) {
			throw new Exception("系统错误");
		}

		DrugOrder order = new DrugOrder();
		order.deserialize((JSONObject) result);
		return order;
	}

	public BillStatistical getBillStatistical() throws Exception {
		Object result = httpRequest("getBillStatistical", null, "appStore");
		BillStatistical billStatistical = new BillStatistical();
		try {
			// Parsing result.toString() accepts either a JSONObject or a JSON string; a null
			// result fails here and is wrapped as "系统错误".
			JSONObject jsonObject = new JSONObject(result.toString());
			billStatistical.deserialize(jsonObject);
			return billStatistical;
		} catch (Exception e) {
			throw new Exception("系统错误", e);
		}

	}

	public List<BillAbstract> getBillAbstract(int rows, int page)
			throws Exception {
		JSONObject json = new JSONObject();
		try {
			json.put("rows", rows);
			json.put("page", page);
		} catch (Exception e) {
			throw new Exception("系统错误");
		}
		Object result = httpRequest("searchBillAbstract", json, "appStore");

		List<BillAbstract> billAbstractlist = new ArrayList<BillAbstract>();
		try {
			// Parse errors are only printed, so the list returned holds the entries read before
			// the failure, possibly none, and callers cannot tell a failure from an empty page.
			JSONArray orderJsonArray = new JSONArray(result.toString());
			for (int i = 0; i < orderJsonArray.length(); i++) {
				BillAbstract billAbstract = new BillAbstract();
				billAbstract.deserialize(orderJsonArray.getJSONObject(i));
				billAbstractlist.add(billAbstract);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return billAbstractlist;
	}

	public BillDetail getBillDetail(long accountBookOrderId) throws Exception {
		if (accountBookOrderId == 0) {
			throw new Exception("参数错误");
		}
		JSONObject json = new JSONObject();
		try {
			// The id is sent under storeChkotId; a parse failure below is rethrown with its
			// message only, without the cause.
			json.put("storeChkotId", accountBookOrderId);
		} catch (Exception e) {
			throw new Exception("系统错误");
		}
		Object result = httpRequest("getBillDetail", json, "appStore");

		BillDetail billDetail = new BillDetail();
		try {
			JSONObject object = new JSONObject(result.toString());
			billDetail.deserialize(object);
			return billDetail;
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}

	}

	public List<PostmanInfo> getAllPostman() throws Exception {
		Object result = httpRequest("getAllPostman", null, "appStore");
		List<PostmanInfo> postmanInfos = new ArrayList<PostmanInfo>();
		try {
			JSONArray orderJsonArray = new JSONArray(result.toString());

			for (int i = 0; i < orderJsonArray.length(); i++) {
				PostmanInfo postmanInfo = new PostmanInfo();
				postmanInfo.deserialize(orderJsonArray.getJSONObject(i));
				postmanInfos.add(postmanInfo);
			}
			return postmanInfos;
		} catch (Exception e) {
			// As in getBillDetail, a failure keeps only the original message and drops the cause.
			throw new Exception(e.getMessage());
		}
	}

	public void upDataPostman(PostmanInfo postmanInfo) throws Exception {
		if (postmanInfo == null) {
			throw new Exception("缺少参数");
		}
		JSONObject json = new JSONObject();
		// The postman object fills the request itself; addPostman sends the same payload to a
		// different server method.
		postmanInfo.serialize(json);
		httpRequest("updatePostman", json, "appStore");
	}

	public void delPostman(long id) throws Exception {
		if (id == 0) {
			throw new Exception("缺少参数");
		}
		JSONObject json = new JSONObject();
		// put sits outside a try here, so a JSONException from it reaches the caller directly.
		json.put("id", id);
		httpRequest("deletePostman", json, "appStore");

	}

	public void addPostman(PostmanInfo postmanInfo) throws Exception {
		if (postmanInfo == null) {
			throw new Exception("缺少参数");
		}
		JSONObject json = new JSONObject();
		postmanInfo.serialize(json);
		httpRequest("addPostman", json, "appStore");
	}

	// 绑定更多用户
	public void bindUser(String phoneNum, String storeName) throws Exception {
		if (TextUtils.isEmpty(phoneNum)) {
			throw new Exception("缺少参数");
		}
		JSONObject params = new JSONObject();
		// storeName is not checked; a null value leaves the key out.
		params.put("phoneNum", phoneNum);
		params.put("storeName", storeName);
		httpRequest("appStoreSavePromotionInfo", params, "appStore");
	}

	// 绑定统计
	public BindStatistics getBindStatistics() throws Exception {
		Object result = httpRequest("appStoreGetPromotion", null, "appStore");
		BindStatistics bindStatistics = new BindStatistics();
		try {
			// The cast fails with ClassCastException for a non-object result, which the catch
			// turns into "解析数据出错".
			bindStatistics.deserialize((JSONObject) result);
			return bindStatistics;
		} catch (Exception e) {
			throw new Exception("解析数据出错");
		}
	}

	// 获取通过自己分享而注册的商家的药店名
	public String getBindStoreName(String phoneNum) throws Exception {
		if (TextUtils.isEmpty(phoneNum)) {
			throw new Exception("缺少参数");
		}
		JSONObject params = new JSONObject();
		params.put("phoneNum", phoneNum);
		Object result = httpRequest("appStoreGetBindStroeName", params,
				"appStore");
		// The raw result is returned as text; a null result throws NullPointerException here.
		return result.toString();
	}

	// 修改密码
	public void changePassword(String oldPassword, String newPassword)
			throws Exception {
		// Both passwords must be non-empty; the request carries them as given.
		if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
			throw new Exception("缺少参数");
		}
		JSONObject params = new JSONObject();
		params.put("oldPassword", oldPassword);
		params.put("newPassword", newPassword);
		httpRequest("appStoreChangePassword", params, "appStore");
	}
}
