/*
 * Holds order data shared across the process as a lazily created singleton: the candidate drug
 * list, delivery info, consultation id, and an order list with its total built by createOrder.
 * releaseInstance drops the instance, so the next getInstance starts with empty lists and default
 * DeliveryInfo.
 */
package com.welvidex.guiyiyun.ui.order;

import com.welvidex.appclient.app.DrugToBuy;
import com.welvidex.appclient.store.DeliveryInfo;

import java.util.ArrayList;
import java.util.Set;

/**
 * 构造订单数据
 */
public class AddOrderData {
	private static AddOrderData instance = null;
	private ArrayList<DrugToBuy> drugToBuyList = new ArrayList<DrugToBuy>();
	private ArrayList<DrugToBuy> orderList = new ArrayList<DrugToBuy>();
	private DeliveryInfo deliveryInfo = new DeliveryInfo();
	private double amount;
	private String consId;

	private AddOrderData() {

	}

	public ArrayList<DrugToBuy> getDrugToBuyList() {
		return drugToBuyList;
	}

	/**
	 * A null argument is ignored and the previous list is kept; a non-null list is stored by
	 * reference.
	 */
	public void setDrugToBuyList(ArrayList<DrugToBuy> drugToBuyList) {
		if (drugToBuyList != null) {
			this.drugToBuyList = drugToBuyList;
		}
	}

	public DeliveryInfo getDeliveryInfo() {
		return deliveryInfo;
	}

	public void setDeliveryInfo(DeliveryInfo deliveryInfo) {
		if (deliveryInfo != null)
			this.deliveryInfo = deliveryInfo;
	}

	public String getConsId() {
		return consId;
	}

	public void setConsId(String consId) {
		this.consId = consId;
	}

	/**
	 * A null set leaves the previous order and total as they are. Otherwise orderList is cleared
	 * in place and refilled. For example, ids {1,3} with item 1 at 10.0 x 2 and item 3 at 5.0 x 1
	 * gives two entries and amount 25.0.
	 */
	public void createOrder(Set<Long> ids) {
		if (ids != null) {
			orderList.clear();
			amount = 0;
			for (DrugToBuy drugToBuy : drugToBuyList) {
				if (ids.contains(drugToBuy.getId())) {
					orderList.add(drugToBuy);
					amount += drugToBuy.getUnitPrice() * drugToBuy.getCount();
				}
			}
		}
	}

	public ArrayList<DrugToBuy> getOrderList() {
		return orderList;
	}

	public double getAmount() {
		return amount;
	}

	public static AddOrderData getInstance() {
		if (instance == null) {
			instance = new AddOrderData();
		}
		return instance;
	}

	public static void releaseInstance() {
		instance = null;
	}
}
