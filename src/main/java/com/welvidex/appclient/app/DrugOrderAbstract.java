/*
 * Base order model shared by DrugOrder: it holds the order number, time, status, amount, payment
 * method, courier contact and a list of DrugToBuy items, and moves them to and from JSON. Status
 * and payment method are plain ints matched against the constants below, and getStatusStr and
 * getPayMethodStr turn them into display labels. deserialize rebuilds the drug list from the
 * "drugs" array by handing each element to DrugToBuy, and serialize writes the list back as a new
 * array under the same key.
 */
package com.welvidex.appclient.app;

import com.welvidex.appclient.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与图药订单有关的信息。
 *
 */
public class DrugOrderAbstract implements JsonSerializable, Serializable {

    /**
     * 等待支付。
     */
    public static final int STATUS_WAIT_PAYMENT = 0;
    /**
     * 等待接单。
     */
    public static final int STATUS_WAIT_ACCEPT  = 1;
    /**
     * 等待发货。
     */
    public static final int STATUS_WAIT_POST    = 2;
    /**
     * 已经发货。
     */
    public static final int STATUS_POSTED       = 3;
    /**
     * 已收货。
     */
    public static final int STATUS_RECEIVED     = 4;
    /**
     * 交易完成。
     */
    public static final int STATUS_COMPLETE     = 5;
    /**
     * 客户取消
     */
    public static final int STATUS_CLIENT_CANCEL = 6;
    /**
     * 药店取消
     */
    public static final int STATUS_STORE_CANCEL = 7;
    
    /**
     * Has its own label in getStatusStr, separate from the fallback used for values that match no
     * constant.
     */
    public static final int STATUS_OTHER = 99;

    /**
     * 在线支付。
     */
    public static final int PAY_METHOD_ONLINE   = 0;
    /**
     * 货到付款。
     */
    public static final int PAY_METHOD_RECEIVE  = 1;
    /**
     * 到店自取。
     */
    public static final int PAY_METHOD_TOSTORE = 2;

    protected long id;  //订单号
    protected String date;  //订单时间
    /**
     * Defaults to 0, which equals STATUS_WAIT_PAYMENT, when "orderStatus" is absent.
     */
    protected int status;  //订单状态
    protected double amount;  //订单金额
    /**
     * Also defaults to 0, that is PAY_METHOD_ONLINE, when the key is absent.
     */
    private int payMethod;  //支付方式
    /**
     * Created once with the object and only cleared and refilled by deserialize, never replaced,
     * so a list obtained from getDrugs stays current across reloads.
     */
    protected List<DrugToBuy> drugs = new ArrayList<>();  //药品

    private String deliveryName; //配送员的名字
    private String deliveryPhone; //配送员电话


    /**
     * 获取配送员的名字
     */
    public String getDeliveryName() {
        return deliveryName;
    }

    public void setDeliveryName(String deliveryName) {
        this.deliveryName = deliveryName;
    }

    /**
     * 获取配送员的电话
     */
    public String getDeliveryPhone() {
        return deliveryPhone;
    }

    public void setDeliveryPhone(String deliveryPhone) {
        this.deliveryPhone = deliveryPhone;
    }
    /**
     * 支付方式
     */
    public int getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    /**
     * 订单号
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * 日期。
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * 状态。
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 支付方式。
     */
    public String getPayMethodStr() {
        // Only the first two pay-method constants have their own label; any other value,
        // PAY_METHOD_TOSTORE among them, gets the fallback label.
        if(payMethod==PAY_METHOD_ONLINE ) {

            return "在线支付";
        } else if(payMethod==PAY_METHOD_RECEIVE) {
            return "货到付款";
        } else {
            return "其他";
        }
    }

    /**
     * 状态。
     */
    public String getStatusStr(){

        String str = "";
        // Each status constant, STATUS_OTHER included, maps to its own label; a value outside
        // them, for example 8 or -1, reaches default and returns "other".
        switch (status){
            case STATUS_WAIT_ACCEPT:
                str = "待接单";
                break;
            case  STATUS_WAIT_PAYMENT:
                str = "待付款";
                break;
            case STATUS_WAIT_POST:
                str = "待发货";
                break;
            case STATUS_POSTED:
                str = "已发货";
                break;
            case STATUS_RECEIVED:
                str = "已送达";
                break;
            case STATUS_COMPLETE:
                str = "交易完成";
                break;
            case STATUS_CLIENT_CANCEL:
                str = "客户取消";
                break;
            case STATUS_STORE_CANCEL:
                str = "药店取消";
                break;
            case STATUS_OTHER:
                str = "状态异常";
                break;
            default:
                str = "other";
        }
        return str;
    }

    /**
     * 订单总金额。
     */
    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * 获取药品清单。
     */
    public List<DrugToBuy> getDrugs() {
        // Returns the live list rather than a copy, so callers that add or remove items change
        // what serialize will write.
        return drugs;
    }

    @Override
    public void deserialize(JSONObject jsonObject) {
        id = jsonObject.optLong("orderId");
        date = jsonObject.optString("generateTime", "");
        status = jsonObject.optInt("orderStatus", 0);
        amount = jsonObject.optDouble("orderAmount", 0);
        payMethod = jsonObject.optInt("payMethod", 0);
        deliveryName = jsonObject.optString("poterName", "");
        deliveryPhone = jsonObject.optString("posterPhone", "");
        // Clearing first means a second deserialize replaces the items instead of appending to
        // them.
        drugs.clear();
        JSONArray jsonArray = jsonObject.optJSONArray("drugs");
        // With no "drugs" array the list stays empty and the scalar fields already read are kept.
        if(jsonArray == null){
            return;
        }
        for(int i = 0 ; i < jsonArray.length() ; i++){
            JSONObject recommendJson = jsonArray.optJSONObject(i);
            DrugToBuy model = new DrugToBuy();
            // Each element goes through DrugToBuy's JSON overload, which reads the shared drug
            // keys and then "price".
            model.deserialize(recommendJson);
            drugs.add(model);
        }
    }

    @Override
    public void serialize(JSONObject jsonObject) {
        try {
            jsonObject.put("orderId", id);
            jsonObject.put("generateTime", date);
            jsonObject.put("orderStatus", status);
            jsonObject.put("orderAmount", amount);
            jsonObject.put("payMethod", payMethod);
            jsonObject.put("poterName", deliveryName);
            jsonObject.put("posterPhone", deliveryPhone);
            // A fresh array is built on every call, so an empty list still writes an empty "drugs"
            // array rather than leaving the key out.
            JSONArray jsonArray = new JSONArray();
            for(DrugToBuy model : drugs){
                JSONObject recommendJson = new JSONObject();
                model.serialize(recommendJson);
                jsonArray.put(recommendJson);
            }
            jsonObject.put("drugs", jsonArray);
        } catch (JSONException e) {
            // A JSONException stops the later puts, so the drug array may be missing; the error is
            // only printed.
            e.printStackTrace();
        }
    }
}
