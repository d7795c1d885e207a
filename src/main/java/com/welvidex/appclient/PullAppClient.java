/*
 * Polls a pull server by HTTP GET for newline-separated "id:json" records and turns them into
 * OrderMessage or OrderStatus objects. Each getter reads the last stored id from private
 * SharedPreferences and builds the URL with the store id as account. It sends the request through
 * one shared client with long timeouts, and for a non-empty body parses the records and stores the
 * last record's id so the next poll resumes after it. The message and status getters read and
 * advance the same stored id. An empty body yields null, not an empty list.
 */
package com.welvidex.appclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.welvidex.appclient.app.OrderStatus;
import com.welvidex.appclient.store.OrderMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PullAppClient {
	private String ACCOUNT;

	/** 当前消息id sharedPreference标记 */
	private String KEY_LAST_PULL_MESSAGE_ID = "last_id";
	
	/**id存储文件名*/
	private final String FILE_NAME_PULL_SP = "pullMessageId";

	private final String PULL_METHORD = "pull";
	private final String PARAM_THEME = "theme";
	private final String PARAM_ACCOUNT = "account";
	private final String PARAM_LAST_MESSAGE_ID = "id";
	private SharedPreferences sp;
	
	/**拉取服务的httpClient*/
	private HttpClient mPullHttpClient;
	
	private OrderMessage orderMessage;
	private OrderStatus orderStatus;

	/**拉取服务器地址*/
	private String PULL_BASE_URL;
	private String PULL_PORT;
	private String STORE_ID;
	
	public PullAppClient(Context context, String address, String port, String storeId){
		this.sp = context.getSharedPreferences(FILE_NAME_PULL_SP, Context.MODE_PRIVATE);
		this.mPullHttpClient = createPullHttpClient();
		this.PULL_BASE_URL = "http://"+address;
		this.PULL_PORT = port;
		this.STORE_ID = storeId;
	}
	
	public String getPullUrl(String theme, String account, String lastId) {
		return PULL_BASE_URL + ":" + PULL_PORT + "/" + PULL_METHORD + "?" + PARAM_THEME + "="
				+ theme + "&" + PARAM_ACCOUNT + "=" + account + "&"
				+ PARAM_LAST_MESSAGE_ID + "=" + lastId;
	}

	/**
	 * Same URL with the theme fixed to t1; the getters all build their URL here.
	 */
	public String getPullUrl(String account, String lastId) {
		return PULL_BASE_URL + ":" + PULL_PORT + "/" + PULL_METHORD + "?"+ PARAM_THEME
				+ "=t1&" + PARAM_ACCOUNT + "=" + account + "&"+ PARAM_LAST_MESSAGE_ID + "=" + lastId;
	}

	/**
	 * 创建用于请求拉取服务器的httpClient
	 * @return - httpClient
	 */
	protected static HttpClient createPullHttpClient() {
        // Timeouts are in milliseconds: 3000 to get a pooled connection, 15000 to connect, and
        // 300000 (5*60*1000) between data packets, so a poll can wait five minutes for the server
        // to answer before the read fails.
        final BasicHttpParams httpParams = new BasicHttpParams();
        ConnManagerParams.setTimeout(httpParams, 3000);    //请求连接池超时时间
        
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000); // 设置请求超时15秒
        HttpConnectionParams.setSoTimeout(httpParams, 5*60*1000);    // 设置等待数据超时5分钟
        
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        return httpClient;
    }
	
    private String pullHttpRequest(String url) throws Exception
    {
        HttpGet request = new HttpGet(url);

        HttpResponse response;
        try 
        {
        	// A status outside 200–299 is thrown inside this try and caught by its own catch, so
        	// HTTP errors and I/O failures both reach the caller as NetException "网络连接错误".
        	response = mPullHttpClient.execute(request);

            StatusLine status = response.getStatusLine();
            if (status.getStatusCode() < 200 || status.getStatusCode() >= 300) {
            	throw new Exception(status.getReasonPhrase());
            }
        } 
        catch (Exception ex) {
        	throw new NetException("网络连接错误", ex);
        }

        try 
        {
            // UTF-8 applies only when the response declares no charset of its own.
            String ret = EntityUtils.toString(response.getEntity(), "UTF-8");
            
            return ret;
        } 
        catch (Exception ex) {
        	throw new NetException("数据获取失败", ex);
        }
    }
    
    public List<OrderMessage> getPullMessage() throws Exception{
		// Before any id has been stored this is "-1", so the first poll sends id=-1.
		String lastMessageId = getLastMessageId();
		String a_url = getPullUrl(STORE_ID, lastMessageId);
		
		 //url请求      
		String ret = pullHttpRequest(a_url);
		
        //如果API接口没有消息推送，那么ret为空   
        if (TextUtils.isEmpty(ret)) {
            return null;
        }else {
            return spliteData(ret);
        }
	}
    
    public List<OrderMessage> getPullMessage(String theme) throws Exception{
		String lastMessageId = getLastMessageId();
		String a_url = getPullUrl(STORE_ID, lastMessageId);
		
		 //url请求      
		String ret = pullHttpRequest(a_url);
		
        //如果API接口没有消息推送，那么ret为空   
        if (TextUtils.isEmpty(ret)) {
            return null;
        }else {
            return spliteData(ret);
        }
	}
    
    public List<OrderStatus> getStatusPullMessage() throws Exception{
		String lastMessageId = getLastMessageId();
		String a_url = getPullUrl(STORE_ID, lastMessageId);
		
		 //url请求      
		String ret = pullHttpRequest(a_url);
		
        //如果API接口没有消息推送，那么ret为空   
        if (TextUtils.isEmpty(ret)) {
            return null;
        }else {
            return spliteStatusData(ret);
        }
	}
    
    private List<OrderMessage> spliteData(String ret){
		List<OrderMessage> orderMessages = new ArrayList<OrderMessage>();
		// Example: "7:{...}\n8:{...}" gives two lines; "8" is saved as the last id, then the text
		// after each line's first colon is parsed. A trailing newline adds no element, because
		// split drops trailing empty strings. The id is saved before parsing, so records that fail
		// are logged, skipped and not pulled again; if the last line has no colon, substring(0,
		// -1) throws and nothing is saved.
		String[] datas = ret.split("\\n");
		// 每行格式为 "id:json"，最后一行的id为最新消息id
		int position = datas[datas.length-1].indexOf(":");
		String messageId = datas[datas.length-1].substring(0, position);
		saveDataToSp(messageId);
		
		String body;
		for (int i = 0; i < datas.length; i++){
			// A line with no colon gives indexOf -1, so the whole line is parsed as JSON.
			body = datas[i].substring(datas[i].indexOf(":") + 1);
			try {
				orderMessage = new OrderMessage();
				JSONObject jsonObject = new JSONObject(body);
				orderMessage.deserialize(jsonObject);
				orderMessages.add(orderMessage);
			} catch (Exception e) {
				Log.e("PULL_SERVICE", e.getMessage());
			}
		}
		return orderMessages;
	}
    
    private List<OrderStatus> spliteStatusData(String ret){
		List<OrderStatus> orderStatuss = new ArrayList<OrderStatus>();
		// Same id handling and per-line parsing as spliteData, producing OrderStatus objects.
		String[] datas = ret.split("\\n");
		// 每行格式为 "id:json"，最后一行的id为最新消息id
		int position = datas[datas.length-1].indexOf(":");
		String messageId = datas[datas.length-1].substring(0, position);
		saveDataToSp(messageId);
		
		String body;
		for (int i = 0; i < datas.length; i++){
			body = datas[i].substring(datas[i].indexOf(":") + 1);
			try {
				orderStatus = new OrderStatus();
				JSONObject jsonObject = new JSONObject(body);
				orderStatus.deserialize(jsonObject);
				orderStatuss.add(orderStatus);
			} catch (Exception e) {
				Log.e("PULL_SERVICE", e.getMessage());
			}
		}
		return orderStatuss;
	}
    
	private void saveDataToSp(String data) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_LAST_PULL_MESSAGE_ID, data);
		// commit writes synchronously, so the id is stored before the parsed list is returned.
		editor.commit();
	}
	private String getLastMessageId() {
		return sp.getString(KEY_LAST_PULL_MESSAGE_ID, "-1");
	}
}
