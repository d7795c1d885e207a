/*
 * Client-side proxy for the app's backend. Each request method builds a JSON parameter object and
 * hands it to httpRequest, which posts it to httpUrl + "/appService/<action>!<method>.action".
 * httpRequest then reads the reply envelope, turns a non-zero "resultCode" into an exception and
 * returns the "result" member. Callers check that value's JSON type and turn it into model objects
 * through deserialize, either one by one or through readList and toModel. Instance state is shared
 * across calls: the token is sent as "tokenId" and the last Set-Cookie value is replayed. Because
 * httpRequest is synchronized, one instance runs these requests one at a time, while uploadFile
 * and deleteFile go through fileRequest to a separate file service instead.
 */
package com.welvidex.appclient;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.welvidex.appclient.app.Advertising;
import com.welvidex.appclient.app.ClientVersion;
import com.welvidex.appclient.app.ConsultRecordAbstract;
import com.welvidex.appclient.app.ConsultRecordAbstract2;
import com.welvidex.appclient.app.ConsultRecordDetail;
import com.welvidex.appclient.app.ConsultRecordDetail2;
import com.welvidex.appclient.app.DoctorAbstract;
import com.welvidex.appclient.app.DoctorCard;
import com.welvidex.appclient.app.DoctorComment;
import com.welvidex.appclient.app.DoctorDetail;
import com.welvidex.appclient.app.DrugAbstract;
import com.welvidex.appclient.app.DrugCategory;
import com.welvidex.appclient.app.DrugOrder;
import com.welvidex.appclient.app.DrugOrderAbstract;
import com.welvidex.appclient.app.DrugPrices;
import com.welvidex.appclient.app.DrugToBuy;
import com.welvidex.appclient.app.Feedback;
import com.welvidex.appclient.app.OnlinePharmacist;
import com.welvidex.appclient.app.PharmacistAbstract;
import com.welvidex.appclient.app.PharmacistCard;
import com.welvidex.appclient.app.Prescription;
import com.welvidex.appclient.app.ReceiptAddress;
import com.welvidex.appclient.app.RecommendAbstract;
import com.welvidex.appclient.app.RecommendAbstract2;
import com.welvidex.appclient.app.RecommendDetail;
import com.welvidex.appclient.app.RecommendDetail2;
import com.welvidex.appclient.app.ServerAddress;
import com.welvidex.appclient.app.Sposter;
import com.welvidex.appclient.app.UserInfo;
import com.welvidex.appclient.store.DeliveryInfo;
import com.welvidex.appclient.store.StoreInfo;
import com.welvidex.data.model.PayParams;
import com.welvidex.data.model.HealthRecord;
import com.welvidex.data.model.KinshipInfo;
import com.welvidex.data.model.MeasureDetail;
import com.welvidex.data.model.MeasureResult;
import com.welvidex.model.consult.ConsultInfo;
import com.welvidex.model.consult.ConsultMessage;
import com.welvidex.business.model.City;
import com.welvidex.business.model.HealthReport;
import com.welvidex.client.model.HealthAssessDetailInfo;
import com.welvidex.client.model.RecommendDoctorItem;
import com.welvidex.data.entity.DoctorItem;
import com.welvidex.data.model.OrderDetail;
import com.welvidex.data.model.OrderInfo;
import com.welvidex.data.model.PayParams;
import com.welvidex.guiyiyun.ui.mydoctor.DoctorMenuData;
import com.welvidex.data.model.Hospital;
import com.welvidex.core.model.BodyPart;
import com.welvidex.core.model.DiseaseKeyword;
import com.welvidex.data.model.AllergyItem;
import com.welvidex.data.model.CaseDetail;
import com.welvidex.data.model.HabitInfo;
import com.welvidex.data.model.MedicalHistory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <code>AppClient</code>用于访问后台服务，是手机客户端程序与服务端交互的代理类。
 * 在实例化对象时需要传入后台应用程序的HTTP访问地址。
 * 在调用其他方法之前，如果尚未登录，还需要先调用登录方法。
 *
 * @see #userLogin(String, String, String)
 *
 */
public class AppClient {
	// 错误描述
	protected static final String EM_CONNECT = "连接服务失败";
	/**
	 * EM_RECV_DATA is thrown by the HttpClient-based paths when the response body cannot be read;
	 * EM_SYSTEM marks failures to build or parse JSON, as opposed to EM_CONNECT for transport
	 * failures.
	 */
	protected static final String EM_RECV_DATA = "接收数据失败";
	protected static final String EM_SYSTEM = "系统错误";

	// Action名称
	protected static final String SERVER_CONTEXT = "appService";
	/**
	 * Each action name becomes the path segment after SERVER_CONTEXT, so method "userLogin" on
	 * OLD_ACTION_NAME is posted to httpUrl + "/appService/app!userLogin.action", and
	 * NEW_ACTION_NAME calls go to ".../appService/appTwo!<method>.action".
	 */
	protected static final String OLD_ACTION_NAME = "app";
	protected static final String NEW_ACTION_NAME = "appTwo";
	protected static final String STORE_ACTION_NAME = "appStore";

	// 未登录的广播Action
	public final static String NOT_LOGIN_ACTION = "com.welvidex.gophar.unlogin.action";

	// 记录token
	protected String token = "";
	// 记录cookie
	protected String cookie = null;

	// HTTP服务的地址
	protected String httpUrl;
	
	// 未登录的监听事件
	protected OnNoLoginListenner noLoginListenner;

	// HttpClient对象
	protected HttpClient httpClient;
	
	/**
	 * Log tag shared by the constructor, the login and logout calls and the order-creation warning
	 * in addDrugOrder2.
	 */
	protected static final String TAG = "AppClient";
	
	/**
	 * The connection and writer live in fields rather than locals, so httpRequest still has the
	 * connection after its finally block to read Set-Cookie; the synchronized modifier keeps two
	 * threads on one instance from overwriting these fields mid-request.
	 */
	protected HttpURLConnection conn;
	protected PrintWriter printWriter = null;
	protected BufferedReader bufferedReader = null;
	
	/**
	 * Static counter shared by all instances; it is only incremented and logged by the
	 * constructor, to show how many clients were created.
	 */
	static int count=0;
	
	/**
	 * Public account-status values, 1 for exist and 0 for not exist; checkUserAccount itself
	 * returns the server's integer without comparing it to these.
	 */
	public static int ACCOUNT_STATUS_EXIST = 1;

	public static int ACCOUNT_STATUS_NOT_EXIST = 0;

	// 另外一个httpclient，专门用来检测版本更新的
	protected HttpClient updateHttpClient = createHttpClient();

	/**
	 * 创建<code>AppClient</code>对象。
	 *
	 * @param httpUrl HTTP服务地址
	 *
	 */
	public AppClient(String httpUrl) {
		// The base address is stored verbatim, and getHttpAbsoluteUrl joins paths to it with "/",
		// so a base ending in "/" gives a doubled slash in every request URL.
		this.httpUrl = httpUrl;
		// Pre-increment means the first instance logs "new AppClient1".
		Log.e(TAG, "new AppClient"+(++count));
	}

	/**
	 * 返回令牌ID。在登录后，将返回该令牌ID。
	 *
	 * @return 登录成功后，将返回该令牌ID。如果尚未登录，则返回空字符串
	 *
	 */
	public String getToken() {
		// Holds "" until setToken is called; userLogin returns the login id but does not store it
		// here itself.
		return token;
	}

	/**
	 * 设定令牌ID。
	 *
	 * @param token 令牌ID的取值
	 *
	 */
	public void setToken(String token) {
		// httpRequest adds this value as "tokenId" to every request while it is non-empty, so
		// setting "" or null stops sending it.
		this.token = token;
	}

	/**
	 * 设定未登录监听事件。
	 */
	public void setOnNoLoginListenner(OnNoLoginListenner listenner) {
		// The listener is called only from httpRequest, on the calling thread, when the server
		// answers -7, just before NotLoggedInException is thrown.
		noLoginListenner = listenner;
	}

	/**
	 * 获取兼容性的HTTP绝对地址
	 *
	 * @param addr	相对路径或者绝对路径
	 */
	public String getHttpAbsoluteUrl(String addr) {
		if (TextUtils.isEmpty(addr)) addr = httpUrl;
		else if(!addr.trim().startsWith("http://") && !addr.trim().startsWith("https://")){
			// Relative paths are joined with exactly one slash: "/page/a" and "page/a" both become
			// httpUrl + "/page/a".
			if(addr.codePointAt(0) == '/'){
				addr = httpUrl+addr;
			}else {
				addr = httpUrl+"/"+addr;
			}
		}
		return addr;
	}

	/**
	 * 获取兼容性的HTTP绝对地址
	 *
	 * @param addr	相对路径或者绝对路径
	 */
	public String getImageHttpAbsoluteUrl(String addr, int pixel) {
		addr = getHttpAbsoluteUrl(addr);
		// Adds the size as a "type" query parameter, using "&" when the URL already has a query:
		// "pic/a.png" with 100 becomes httpUrl + "/pic/a.png?type=100", while "x?id=3" becomes
		// "...x?id=3&type=100".
		if(addr.indexOf('?') < 0) addr += "?type="+pixel;
		else addr += "&type="+pixel;
		return addr;
	}
	
	/**
	 * 获取医生缩略图的绝对地址
	 *
	 * @param addr	相对路径或者绝对路径
	 */
	public String getDoctorThumbnailPicUrl(String addr) {
		// Uses the base address directly and appends addr as is, without URL-encoding, after
		// "path=".
		String serverAddress = httpUrl;
		String urlPath = serverAddress+"/appService/appTwo!appTwodownpic.action?path=";
		return urlPath+addr;
	}
	protected static String getDeviceType() {
		// Reported to the server as "deviceType" by saveMobileImeiInfoAndLogin, userLogin and
		// appFeedback, e.g. the hardware name and model joined by one space.
		return Build.HARDWARE+" "+Build.MODEL;
	}

	protected static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
	
	// 创建线程安全的HttpClient实例
	protected static HttpClient createHttpClient() {
        /* 构造默认的参数 */
        HttpParams params = new BasicHttpParams();
        // Settings apply to every connection of the returned client: HTTP/1.1, a default charset
        // of ISO-8859-1 for entities that do not name one (the request paths here always pass
        // UTF-8), and "Expect: 100-continue" for POST bodies.
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
        HttpProtocolParams.setUseExpectContinue(params, true);
        // Three separate limits in milliseconds: 3000 to wait for a pooled connection, 5000 to
        // open a socket and 10000 of read silence before a socket times out.
        ConnManagerParams.setTimeout(params, 3000);
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        /* 设定协议方案 */
        SchemeRegistry schReg = new SchemeRegistry();
        // Plain HTTP is mapped to port 80 and HTTPS to port 443 when a URL gives no port; any
        // other scheme is not registered.
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        /* 创建线程安全的连接管理器对象 */
        ClientConnectionManager conManager = new ThreadSafeClientConnManager(params, schReg);
        /* 创建线程安全的HttpClient实例 */
        return new DefaultHttpClient(conManager, params);
	}
	/*将HttpURLConnection的inputStream装成String并且转换utf8*/
	private String inputToString(InputStream inputStream) throws IOException{
		// Copies the stream in 1024-byte chunks until read returns -1 and decodes the whole buffer
		// at once, so a multi-byte UTF-8 character split across two chunks is still decoded
		// correctly.
		byte[] buf = new byte[1024];
		int len;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		while ((len=inputStream.read(buf))>0) {
			byteArrayOutputStream.write(buf, 0, len);
		}
		// The reply is always decoded as UTF-8 whatever charset the server declares.
		return byteArrayOutputStream.toString("UTF-8");
	}
	
	/**
	 *
	 * @param method	响应的方法
	 * @param param		入参
	 * @param action	响应的action
	 * @return 后台方法返回的结果对象
	 * @throws Exception 请求失败或服务端返回错误时抛出异常
	 */
	protected synchronized Object httpRequest(String method, JSONObject param, String action) throws Exception{
		// httpUrl must be set. A null param is replaced with an empty object so the key and token
		// can still be added; note that the caller's own param object is changed by the puts
		// below.
		if(TextUtils.isEmpty(httpUrl)) throw new Exception("没有设置httpUrl");
		if(param == null) param = new JSONObject();
		// Every request carries a fixed app key under "key".
		param.put("key", "YOUR_APP_KEY");
		// tokenId is omitted entirely before login, so the server sees an anonymous call.
		if(!TextUtils.isEmpty(token)) param.put("tokenId", token);
		
		String resBody;
		int responseCode;
		JSONObject result;
		int errCode;
		
		// For method "getHabit" and action "appTwo" this builds httpUrl + "/appService/appTwo" and
		// then httpUrl + "/appService/appTwo!getHabit.action".
		String url = getHttpAbsoluteUrl(SERVER_CONTEXT);
		url += "/"+action;
		try {
			URL cUrl = new URL(String.format("%s!%s.action", url, method));
			conn = (HttpURLConnection) cUrl.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// The JSON body is sent with these fixed headers; caching is turned off so a repeated
			// request is not answered from a cache.
			conn.setRequestProperty("Content-Type", "text/html");
			conn.setRequestProperty("Cache-Control", "no-cache");
			// The stored cookie from an earlier reply, if any, is attached before connecting so
			// the server can tie the request to its session.
			conn.setRequestProperty("Charsert", "UTF-8");
			/*设置Cookie*/
			if(cookie != null) conn.addRequestProperty("Cookie", cookie);
			// Both connect and read give up after 15 seconds; the HttpClient paths use their own
			// shorter limits from createHttpClient.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
            // Connecting before writing is allowed; getOutputStream below starts the POST body,
            // since setDoOutput(true) turns the request into a POST.
            conn.connect();
            
            // param is never null at this point because it was replaced above, so a body is always
            // written.
            if(param != null){
            	printWriter = new PrintWriter(conn.getOutputStream());
            	printWriter.write(param.toString());
            	printWriter.flush();
            }
			// Reading the status code completes the request; getInputStream then throws for error
			// statuses, which lands in the catch below.
			responseCode = conn.getResponseCode();
			//将HttpURLConnection的InputStream装成String并且转换utf8格式
			resBody = inputToString(conn.getInputStream());	
		}catch (Exception e) {
			// Any failure from URL building to reading the body, including an error status, is
			// reported only as the one connection-failure message; the cause is printed, not
			// attached.
			e.printStackTrace();
			throw new Exception("连接服务失败");
		}finally{
			// The connection and the writer are released on success and failure alike; the writer
			// is closed only after its data has been flushed above.
			conn.disconnect();
			try {
				if(printWriter != null)
					printWriter.close();
				if(bufferedReader != null)
					bufferedReader.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// After a successful read the code still checks the range, accepting 200 through 300
		// inclusive and raising NetException otherwise.
		if(responseCode<200||responseCode>300){
			throw new NetException("连接服务失败");
		}
		// The cookie is replaced only when the reply sends one, so a reply without Set-Cookie
		// keeps the session from an earlier call.
		String c = conn.getHeaderField("Set-Cookie");
		if(!TextUtils.isEmpty(c)) cookie = c;

		/*将json串拆解并且检测其中的错误返回*/
		try{
			// The body must be a JSON object with an integer "resultCode"; HTML error pages or a
			// missing code all become the system-error message.
			result = new JSONObject(resBody);
			errCode = result.getInt("resultCode");
		}catch (Exception e) {
			throw new Exception("系统错误");
		}
		// resultCode 0 means success. The message text for any other code comes from
		// ErrorCode.toString, and three codes get their own exception types so callers can tell
		// them apart.
		if(errCode != 0){
			String errMsg = ErrorCode.toString(errCode);
			// For -7 the listener is told first and then NotLoggedInException is thrown, so the
			// caller still sees the failure after the app-wide handler has run.
			if(errCode == -7){
				if (noLoginListenner != null)
					noLoginListenner.onNoLogin();
				throw new NotLoggedInException(errMsg);
			}
			else if(errCode == -2) throw new UnregisteredException(errMsg);
			else if(errCode == -6) throw new VoidPasswordException(errMsg);
			else throw new Exception(errMsg);
		}

		// opt returns null when "result" is absent, and JSONObject.NULL when it is JSON null;
		// callers test instanceof, so both fail their type check with the system-error message.
		return result.opt("result");
	}

    /**
     * 底层通信方法。
     *
     * @param method 响应的方法
     * @param param 入参
     * @param action 响应的action
     * @return 后台方法返回的结果对象
     * @throws Exception 请求失败或服务端返回错误时抛出异常
     */
    protected Object httpRequestOld(String method, JSONObject param,String action) throws Exception {
        // Older variant of httpRequest built on the httpClient field. It adds no key, token or
        // cookie, is not synchronized and reports body-read failures separately from connect
        // failures.
        if (TextUtils.isEmpty(this.httpUrl)) {
            throw new Exception("没有设置httpUrl");
        }

        // 创建连接
        String url = getHttpAbsoluteUrl(SERVER_CONTEXT);
        url += "/" + action;
        // Same URL scheme as httpRequest, e.g. httpUrl + "/appService/app!heart.action".
        HttpPost req = new HttpPost(String.format("%s!%s.action", url, method));
        // 参数
        if (param != null) {
            try {
                // The body is encoded as UTF-8 explicitly; a null param sends a POST with no
                // entity at all.
                req.setEntity(new StringEntity(param.toString(), "UTF-8"));
            } catch (Exception e) {
                throw new Exception(EM_SYSTEM, e);
            }
        }
        Thread.sleep(0);

        HttpResponse res;
        try {
            // httpClient is not assigned by the constructor, so it must be set on the instance
            // before this path is used.
            res = this.httpClient.execute(req);
            StatusLine statusLine = res.getStatusLine();
            // Only 200 through 299 pass here, using the HttpStatus constants; the reason phrase
            // becomes the cause of the NetException thrown below.
            if (statusLine.getStatusCode() < HttpStatus.SC_OK
                    || statusLine.getStatusCode() >= HttpStatus.SC_MULTIPLE_CHOICES) {
                throw new Exception(statusLine.getReasonPhrase());
            }
        } catch (Exception e) {
            // Both transport errors and bad status codes surface as NetException with the connect
            // message, wrapping the original exception.
            throw new NetException(EM_CONNECT, e);
        }
        Thread.sleep(0);

        String resBody;
        try {
            // EntityUtils reads and consumes the whole entity, which also lets the connection go
            // back to the pool.
            resBody = EntityUtils.toString(res.getEntity(), "UTF-8");
        } catch (Exception e) {
            throw new NetException(EM_RECV_DATA, e);
        }

        JSONObject result;
        int errCode;
        try {
            result = new JSONObject(resBody);
            errCode = result.getInt("resultCode");
        } catch (Exception e) {
            throw new Exception(EM_SYSTEM);
        }

        // The same code mapping as httpRequest, but -7 does not notify noLoginListenner on this
        // path.
        if (errCode != 0) {
            String errMsg = ErrorCode.toString(errCode);
            if(errCode == -7)
                throw new NotLoggedInException(errMsg);
            else if(errCode == -2)
                throw new UnregisteredException(errMsg);
            else if(errCode == -6) throw new VoidPasswordException(errMsg);
            throw new Exception(errMsg);
        }

        return result.opt("result");
    }

    
    /**
     * 该方法用于版本更新检测的底层通信方法，使用单独的updateHttpClient发送请求
     *
     * @param method 响应的方法
     * @param param 入参
     * @param action 响应的action
     * @return 后台方法返回的结果对象
     * @throws Exception 请求失败或服务端返回错误时抛出异常
     */
    protected Object checkUpdateHttpRequest(String method, JSONObject param,String action) throws Exception {
        // Same flow as httpRequestOld but on updateHttpClient, which every instance creates at
        // construction, so version checks do not share a connection pool with other requests.
        if (TextUtils.isEmpty(this.httpUrl)) {
            throw new Exception("没有设置httpUrl");
        }
        // 创建连接
        String url = getHttpAbsoluteUrl(SERVER_CONTEXT);
        url += "/" + action;
        HttpPost req = new HttpPost(String.format("%s!%s.action", url, method));
        // 参数
        if (param != null) {
            try {
                req.setEntity(new StringEntity(param.toString(), "UTF-8"));
            } catch (Exception e) {
                throw new Exception(EM_SYSTEM, e);
            }
        }
        Thread.sleep(0);

        HttpResponse res;
        try {
            // Uses its own pooled client with the limits from createHttpClient (5 s connect, 10 s
            // read).
            res = this.updateHttpClient.execute(req);
            StatusLine statusLine = res.getStatusLine();
            if (statusLine.getStatusCode() < HttpStatus.SC_OK
                    || statusLine.getStatusCode() >= HttpStatus.SC_MULTIPLE_CHOICES) {
                // On a bad status the request is aborted before throwing, so its connection is
                // released even though the body is never read.
                req.abort();
                throw new Exception(statusLine.getReasonPhrase());
            }
        } catch (Exception e) {
            throw new NetException(EM_CONNECT, e);
        }
        Thread.sleep(0);

        String resBody;
        try {
            resBody = EntityUtils.toString(res.getEntity(), "UTF-8");
        } catch (Exception e) {
            throw new NetException(EM_RECV_DATA, e);
        }

        JSONObject result;
        int errCode;
        try {
            result = new JSONObject(resBody);
            errCode = result.getInt("resultCode");
        } catch (Exception e) {
            throw new Exception(EM_SYSTEM);
        }

        if (errCode != 0) {
            String errMsg = ErrorCode.toString(errCode);
            if(errCode == -7)
                throw new NotLoggedInException(errMsg);
            else if(errCode == -2)
                throw new UnregisteredException(errMsg);
            else if(errCode == -6) throw new VoidPasswordException(errMsg);
            throw new Exception(errMsg);
        }

        return result.opt("result");
    }
    
	/*设备注册接口*/
	public void deviceReg(String deviceId) throws Exception{
		// An empty or null device id is rejected before any network call; the server's result is
		// ignored and only exceptions report failure.
		Log.e(TAG, "deviceReg");
		if(TextUtils.isEmpty(deviceId))
			throw new IllegalArgumentException("参数错误");

		JSONObject param = new JSONObject();
		try{
			// The device id is sent under the key "imei" whatever kind of id the caller passes.
			param.put("imei", deviceId);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		httpRequest("mobileReg", param,OLD_ACTION_NAME);
	}

	/*保存手机信息接口*/
	public String saveMobileImeiInfoAndLogin(String deviceId, String version, String channel) throws Exception{
		// Registers the device with its type, OS release, app version and channel in one call and
		// returns the server result as text.
		Log.e(TAG, "deviceLogin");
		if(TextUtils.isEmpty(deviceId))
			throw new IllegalArgumentException("参数错误");

		JSONObject param = new JSONObject();
		try{
			// The id is again sent as "imei"; version and channel are not checked and may be null,
			// in which case put drops the key.
			param.put("imei", deviceId);	// 手机imei
			param.put("deviceType", getDeviceType());
			param.put("sysVersion", getOsVersion());
			param.put("version", version);
			param.put("channel", channel);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		Object result = httpRequest("mobileRegAndLogin", param,OLD_ACTION_NAME);
		// The result is turned into a string whatever its JSON type, e.g. a number 12 becomes
		// "12".
		return result.toString();
	}

	public void userReg(String deviceId, String phoneNum, String checkCode, String password,
						double longitude, double latitude) throws Exception{
		Log.e(TAG, "userReg");
		// Phone, check code and password must be non-empty; the device id is not checked and is
		// sent as given.
		if(TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(checkCode) || TextUtils.isEmpty(password))
			throw new IllegalArgumentException("参数错误");

		JSONObject param = new JSONObject();
		try{
			param.put("imei", deviceId);
			
			param.put("phoneNum", phoneNum);// 手机号码
			param.put("code", checkCode);	// 验证码
			param.put("password", password);	// 账号密码
			// Coordinates are sent as doubles; put rejects NaN or infinite values with a
			// JSONException, which is rethrown as the system error.
			param.put("longitude", longitude);
			param.put("latitude", latitude);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		httpRequest("userReg", param,OLD_ACTION_NAME);
	}

//	该协议用来校验用户是否已注册
	public int checkUserAccount(String phoneNum) throws Exception{
		// Only null is rejected here, so an empty phone number is still sent to the server.
		if(phoneNum == null) throw new IllegalArgumentException("参数错误");

		JSONObject param = new JSONObject();
		try{
			param.put("phoneNum", phoneNum);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}

		Object result = httpRequest("checkUserAccount", param, OLD_ACTION_NAME);
		// The server must answer with a JSON number, which is narrowed with intValue.
		if(!(result instanceof Number)) throw new Exception("系统错误");
		return ((Number)result).intValue();
	}

	/*该协议用来重设密码*/
	public void resetPassword(String phoneNum, String checkCode, String password) throws Exception{
		// Resets the password with a check code, presumably one obtained through sendCheckCode, so
		// no login token is needed; all three values must be non-empty.
		if(TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(checkCode) || TextUtils.isEmpty(password))
			throw new IllegalArgumentException("参数错误");

		JSONObject param = new JSONObject();
		try{
			param.put("phoneNum", phoneNum);
			param.put("code", checkCode);
			param.put("password", password);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		
		// Success is signalled only by the absence of an exception.
		httpRequest("changePassWordByCode", param, OLD_ACTION_NAME);
	}
	
	/**
	 * 用户登录操作，账号中含有“@”时按邮箱登录，否则按手机号码登录
	 * @param account 邮箱或手机号码
	 * @param password 密码
	 * @param version 客户端版本
	 * @return 登录返回的结果字符串
	 * @throws Exception 参数错误或登录失败抛出异常
	 */
	public String userLogin(String account, String password,String version) throws Exception {
		Log.e(TAG, "userLogin");
		// Both account and password must be non-empty before the request is built.
		if(TextUtils.isEmpty(account) || TextUtils.isEmpty(password))
			throw new IllegalArgumentException("参数错误");

		JSONObject param = new JSONObject();
		try{
			// Any "@" in the account makes it be sent as "email"; otherwise it is sent as
			// "phoneNum", so "a@b" is an email login and "13800000000" a phone login.
			if(account.lastIndexOf("@")!=-1){
				param.put("email", account);
			}else{
				param.put("phoneNum", account);// 账户.
			}
			
			param.put("password", password);// 设置密码.
			// The login also reports device type, OS release and client version so the server can
			// record the login device.
			param.put("deviceType", getDeviceType());
			param.put("osVersion", getOsVersion());
			param.put("version", version);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		// The token is not stored here; the caller has to pass the returned id to setToken so that
		// later requests carry it.
		Object result = httpRequest("userLogin", param,OLD_ACTION_NAME);

		// A JSON null result prints as "null" and so passes this check; an empty string fails it
		// with the system error.
		String loginId = result.toString();
		if(TextUtils.isEmpty(loginId))
			throw new Exception("系统错误");

		return loginId;
	}

	/**
	 * 发送心跳包保持连接
	 * @throws Exception 请求失败时抛出异常
	 */
	public void heart() throws Exception{
		// Sends only the app key and token, since the null param is replaced inside httpRequest.
		httpRequest("heart", null,OLD_ACTION_NAME);
	}

	/**
	 * 登出系统操作
	 * @throws Exception 请求失败时抛出异常
	 */
	public void logout() throws Exception{
		Log.e(TAG, "logout");
		// Only tells the server; token and cookie on this instance stay set until the caller
		// clears them.
		httpRequest("logout", null,OLD_ACTION_NAME);
	}

	/*读取用户信息*/
	public UserInfo readUserInfo() throws Exception{
		// The user record must come back as a JSON object, which UserInfo reads field by field.
		Object result = httpRequest("getUserInfo", null,OLD_ACTION_NAME);
		if(!(result instanceof JSONObject)) throw new Exception("系统错误");

		UserInfo userInfo = new UserInfo();
		userInfo.deserialize((JSONObject)result);
		return userInfo;
	}

	// 保存用户信息
	public void saveUserInfo(UserInfo info) throws Exception{
		// UserInfo writes its own fields into the request object before it is sent.
		if(info == null) throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		info.serialize(param);
		httpRequest("updateUserInfo", param,OLD_ACTION_NAME);
	}

	/**
	 * 请求系统发送验证码通知手机操作
	 * @param phoneNum 手机号码
	 * @throws Exception 发送失败抛出异常
	 */
	public void sendCheckCode(String phoneNum, int codeType) throws Exception{
		// Sends the phone number with the numeric code type so the server can send a check code by
		// SMS.
		if(TextUtils.isEmpty(phoneNum)||TextUtils.isEmpty(String.valueOf(codeType)))
			throw new IllegalArgumentException("参数错误");
		
		JSONObject param = new JSONObject();
		try{
			param.put("phoneNum", phoneNum);
			param.put("codeType", codeType);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		httpRequest("sendCheckCode", param,OLD_ACTION_NAME);
	}

	/**
	 * 查询处方信息，页面编码从0开始
	 * @param rowCount	每页的行数
	 * @param pageNumber 要查询的页数
	 * @return 返回查询到的处方列表
	 * @throws Exception 传入参数有误或者系统异常抛出异常
	 */
	public List<Prescription> queryPrescription(int rowCount, int pageNumber) throws Exception{
		// Page numbers are zero-based for callers and rows must be at least 1; note this endpoint
		// takes the row count under "row", not "rows" like the others.
		if(rowCount <= 0 || pageNumber < 0)
			throw new IllegalArgumentException("参数错误");

		JSONObject param = new JSONObject();
		try{
			param.put("row", rowCount);
			// The server counts pages from 1, so pageNumber 0 is sent as page 1 and pageNumber 2
			// as page 3.
			param.put("page", pageNumber+1);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		
		Object result = httpRequest("getAuthrizePic", param,OLD_ACTION_NAME);
		if(!(result instanceof JSONArray)) throw new Exception("系统错误");

		try {
			JSONArray array = (JSONArray)result;
			List<Prescription> list = new ArrayList<Prescription>();
			// Any element that is not an object, or that fails to deserialize, aborts the whole
			// list with the system error.
			for(int i=0; i<array.length(); i++){
				Prescription prescription = new Prescription();
				prescription.deserialize(array.getJSONObject(i));
				list.add(prescription);
			}
			return list;
		}catch (Exception e) {
			throw new Exception("系统错误", e);
		}
	}

	/**
	 * 上传咨询业务评价
	 * @param businessId 与医生的会话业务ID
	 * @param grade	评分级别
	 * @throws Exception 评论失败抛出异常
	 */
	public void businessEvaluate(String businessId, int grade, double longitude,
								double latitude) throws Exception{
		// Grades below 0 are rejected; no upper bound is checked on the client.
		if(TextUtils.isEmpty(businessId)||grade < 0)
			throw new IllegalArgumentException("参数错误");
		
		JSONObject param = new JSONObject();
		try{
			// This endpoint expects the business id under the lower-case key "busiid".
			param.put("busiid", businessId);
			param.put("grade", grade);
			param.put("longitude", longitude);
			param.put("latitude", latitude);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		httpRequest("uploadCousultEvaluation", param,OLD_ACTION_NAME);
	}
	
	/* 和业务评价接口不同的是,这个接口多了一个评价内容 */
	public void updataComment(String businessId, int grade,String evaluate,
			double longitude, double latitude) throws Exception{
		if(TextUtils.isEmpty(businessId)||grade < 0)
			throw new IllegalArgumentException("参数错误");
		
		JSONObject param = new JSONObject();
		try{
			// Unlike businessEvaluate, this endpoint takes the id as "busiId" and adds the comment
			// text under "evaluate"; a null evaluate is left out of the request.
			param.put("busiId", businessId);
			param.put("grade", grade);
			param.put("evaluate", evaluate);
			param.put("longitude", longitude);
			param.put("latitude", latitude);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		httpRequest("updateComment", param,NEW_ACTION_NAME);
	}
	
	/**
	 * 手机意见反馈操作
	 * @param resolution 分辨率
	 * @param dpi	设备DPI值
	 * @param advice	建议内容
	 * @param contact	联系信息
	 * @throws Exception 上传失败抛出异常
	 */
	public void appFeedback(String resolution, String dpi, String advice,
			String contact,String version,int type) throws Exception{
		// Resolution, dpi and advice are required; contact and version are optional.
		if(TextUtils.isEmpty(resolution) || TextUtils.isEmpty(dpi) || TextUtils.isEmpty(advice))
			throw new IllegalArgumentException("参数错误");
		
		JSONObject param = new JSONObject();
		try{
			param.put("resolution", resolution);
			param.put("dpi", dpi);
			param.put("advice", advice);
			param.put("deviceType", getDeviceType());
			// The OS release string is sent under "osType" here, while userLogin sends the same
			// value as "osVersion".
			param.put("osType", getOsVersion());
			param.put("contactInfo", contact);
			param.put("version", version);
			param.put("type", type);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		httpRequest("uploadAdvice", param,OLD_ACTION_NAME);
	}
	
	/**
	 * 根据药剂师账户获取其具体信息
	 * @param account 药剂师账户
	 * @return 返回药剂师信息
	 * @throws Exception 传入参数有误或者系统异常抛出异常
	 */
	public PharmacistCard queryPharmacist(String account) throws Exception{
		// Looks up a pharmacist by account; an empty account is rejected before the request.
		if(TextUtils.isEmpty(account))
			throw new IllegalArgumentException("参数错误");

		JSONObject param = new JSONObject();
		try{
			param.put("pharAccount", account);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		
		// The reply must be a single JSON object.
		Object result = httpRequest("getPharmacistInfo", param,OLD_ACTION_NAME);
		if(!(result instanceof JSONObject)) throw new Exception("系统错误");

		PharmacistCard pharmacistCard = new PharmacistCard();
		pharmacistCard.deserialize((JSONObject)result);
		return pharmacistCard;
	}
	
	/**
	 * 上传查找药店功能的使用次数
	 * @param useCount 使用次数
	 * @throws Exception 传入参数有误或者系统异常抛出异常
	 */
	public void addDrugStoreUseTimes(int useCount) throws Exception {
		// Only positive counts are reported; zero or negative counts are rejected without a
		// request.
		if(useCount <= 0)
			throw new IllegalArgumentException("参数错误");
		
		JSONObject param = new JSONObject();
		try{
			param.put("count", useCount);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		
		httpRequest("uploadFindStoreCount", param,OLD_ACTION_NAME);
	}
	
	/**
	 * 根据所在经纬度查询周边的药店
	 * @param longitude
	 * @param latitude
	 * @return 返回查询到药店信息
	 * @throws Exception 传入参数有误或者系统异常抛出异常
	 */
	public List<StoreInfo> getStoreInfo(double longitude, double latitude)
			throws Exception {
		// Negative longitude or latitude is rejected, so only non-negative coordinates reach the
		// server.
		if (longitude < 0 || latitude < 0) {
			throw new IllegalArgumentException("参数错误");
		}
		JSONObject param = new JSONObject();
		try {
			param.put("longitude", longitude);
			param.put("latitude", latitude);
		} catch (Exception e) {
			throw new Exception("系统错误", e);
		}
		// Each element of the returned array becomes one StoreInfo in server order.
		Object result = httpRequest("queryStoreForAppMap", param, OLD_ACTION_NAME);
		if(!(result instanceof JSONArray)) throw new Exception("系统错误");
		try{
			JSONArray array = (JSONArray)result;
			List<StoreInfo> list = new ArrayList<StoreInfo>();
			for(int i=0; i<array.length(); i++){
			StoreInfo storeInfo = new StoreInfo();
			storeInfo.deserialize(array.getJSONObject(i));
			list.add(storeInfo);
			}
			return list;
			}catch(Exception e){
			throw new Exception("系统错误", e);
			}

	}
	
	/**
	 * 记录一条搜索周边药店的日志
	 * @param longitude
	 * @param latitude
	 * @throws Exception 传入参数有误或者系统异常抛出异常
	 */
	public void addUseDrugStoreLog(double longitude,double latitude) throws Exception {
		if(longitude < 0 || latitude < 0)
			throw new IllegalArgumentException("参数错误");
		
		JSONObject param = new JSONObject();
		try{
			param.put("longitude", longitude);
			param.put("latitude", latitude);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		
		httpRequest("saveMQueryStoreLog", param,OLD_ACTION_NAME);
	}
	
	/**
	 * 查询指定药店的详细信息
	 * @param storeId
	 * @return 返回查询到药店信息
	 * @throws Exception 传入参数有误或者系统异常抛出异常
	 */
	public StoreInfo getOrderStoreInfo(long storeId) throws Exception{
		// Store id 0 is allowed; only negative ids are rejected.
		if(storeId < 0)
			throw new IllegalArgumentException("参数错误");

		JSONObject param = new JSONObject();
		try{
			param.put("storeId", storeId);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}

		// The store details come from the newer action, and a deserialize failure is rethrown as
		// the system error.
		Object result = httpRequest("appTwoGetStoreInfo", param,NEW_ACTION_NAME);
		if(!(result instanceof JSONObject)) throw new Exception("系统错误");
		
		try{
			StoreInfo storeInfo = new StoreInfo();
			storeInfo.deserialize((JSONObject)result);
			return storeInfo;
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
	}
	
	/**
	 * 获取处方图片地址
	 * @param picId 处方图片路径
	 * @return 返回原图地址
	 */
	public String getPrescriptionUrl(String picId){
		// Returns "" instead of throwing when the base address or picture path is missing, so
		// callers can pass the result straight to an image loader.
		if(TextUtils.isEmpty(httpUrl) || TextUtils.isEmpty(picId))
			return "";
		
		try{
			// Backslashes become slashes before encoding, so "a\b.jpg" becomes "a/b.jpg" and then
			// "a%2Fb.jpg"; if encoding fails the unencoded path is used.
			picId = URLEncoder.encode(picId.replace("\\", "/"), "utf-8");
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return String.format("%s/%s!downloadAuthrizePic.action?path=%s", getHttpAbsoluteUrl(SERVER_CONTEXT), OLD_ACTION_NAME, picId);
	}
	
	/**
	 * 获取处方缩略图地址
	 * @param picId 处方图片路径
	 * @return 返回缩略图地址
	 */
	public String getThumbPrescriptionUrl(String picId){
		if(TextUtils.isEmpty(httpUrl) || TextUtils.isEmpty(picId))
			return "";

		try{
			picId = URLEncoder.encode(picId.replace("\\", "/"), "utf-8");
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Same path handling as getPrescriptionUrl; only the action differs, serving the
		// compressed copy of the picture.
		return String.format("%s/%s!downloadCompressAuthrizePic.action?path=%s", getHttpAbsoluteUrl(SERVER_CONTEXT), OLD_ACTION_NAME, picId);
	}

	/**
	 * 咨询在线药师
	 * @return	返回第一条在线记录
	 */
	public OnlinePharmacist queryOnlinePharm() throws Exception{
		// The server returns an array of online pharmacists and only the first is used.
		Object result = httpRequest("queryOnlinePharm", null,OLD_ACTION_NAME);
		if(!(result instanceof JSONArray)) throw new Exception("系统错误");

		try{
			JSONArray array = (JSONArray)result;
			OnlinePharmacist onlinePharmacist = new OnlinePharmacist();
			// An empty array makes getJSONObject(0) throw, which is reported as the system error
			// rather than as "none online".
			onlinePharmacist.deserialize(array.getJSONObject(0));
			
			return onlinePharmacist;
		}catch (Exception e) {
			throw new Exception("系统错误", e);
		}
	}
	
	/*获取咨询记录简介列表，页码从0开始*/
	public List<ConsultRecordAbstract> searchConsultRecordAbstract(
			int rowCount, int pageNumber) throws Exception{
		// Zero-based paging as in queryPrescription, sent as "rows" and page + 1.
		if(rowCount <= 0 || pageNumber < 0)
			throw new IllegalArgumentException("参数错误");

		JSONObject param = new JSONObject();
		try{
			param.put("rows", rowCount);
			param.put("page", pageNumber+1);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		
		// Each array element is read into a ConsultRecordAbstract; one bad element fails the whole
		// call.
		Object result = httpRequest("appTwosearchConsultRecordAbstract", param,NEW_ACTION_NAME);
		if(!(result instanceof JSONArray)) throw new Exception("系统错误");

		try {
			JSONArray array = (JSONArray)result;
			List<ConsultRecordAbstract> list = new ArrayList<ConsultRecordAbstract>();
			for(int i=0; i<array.length(); i++){
				ConsultRecordAbstract consultRecord = new ConsultRecordAbstract();
				consultRecord.deserialize(array.getJSONObject(i));
				list.add(consultRecord);
			}
			return list;
		}catch (Exception e) {
			throw new Exception("系统错误", e);
		}
	}
	
	/* 新的咨询记录简介列表，使用searchConsultRecordAbstract2接口 */
	public List<ConsultRecordAbstract2> searchConsultRecordAbstract2(int rowCount, int pageNumber) throws Exception{
		// Same paging and parsing as searchConsultRecordAbstract, but against the newer endpoint
		// and model.
		if(rowCount <= 0 || pageNumber < 0)
			throw new IllegalArgumentException("参数错误");

		JSONObject param = new JSONObject();
		try{
			param.put("rows", rowCount);
			param.put("page", pageNumber+1);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		Object result = httpRequest("searchConsultRecordAbstract2", param,NEW_ACTION_NAME);
		if(!(result instanceof JSONArray)) throw new Exception("系统错误");
		try {
			JSONArray array = (JSONArray)result;
			List<ConsultRecordAbstract2> list = new ArrayList<ConsultRecordAbstract2>();
			for(int i=0; i<array.length(); i++){
				ConsultRecordAbstract2 consultRecord = new ConsultRecordAbstract2();
				consultRecord.deserialize(array.getJSONObject(i));
				list.add(consultRecord);
			}
			return list;
		}catch (Exception e) {
			throw new Exception("系统错误", e);
		}
	}
	
	
	/**
	 * 获取一条咨询记录详情，新的记录详情见getConsultRecordDetail2
	 * @param pbsId 业务ID
	 * @return	返回查询到的咨询记录详情
	 */
	public ConsultRecordDetail getConsultRecordDetail(long pbsId) throws Exception{
		// Only id 0 is rejected; negative ids are still sent.
		if(pbsId == 0)
			throw new IllegalArgumentException("参数错误");

		JSONObject param = new JSONObject();
		try{
			// The older detail endpoint takes the id as "busiid", while getConsultRecordDetail2
			// sends "busiId".
			param.put("busiid", pbsId);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		
		Object result = httpRequest("appTwogetConsultRecordDetails", param,NEW_ACTION_NAME);
		if(!(result instanceof JSONObject)) throw new Exception("系统错误");
		
		try{
			ConsultRecordDetail consultRecordDetail = new ConsultRecordDetail();
			consultRecordDetail.deserialize((JSONObject)result);
			return consultRecordDetail;
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
	}
	
	/* 新的咨询记录详情，查询记录ID使用的是busiId */
	public ConsultRecordDetail2 getConsultRecordDetail2(long pbsId) throws Exception{
		// Same zero check as getConsultRecordDetail.
		if(pbsId == 0)
			throw new IllegalArgumentException("参数错误");

		JSONObject param = new JSONObject();
		try{
			param.put("busiId", pbsId);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		
		// Newer endpoint returning ConsultRecordDetail2; a deserialize failure becomes the system
		// error.
		Object result = httpRequest("getConsultRecordDetail2", param,NEW_ACTION_NAME);
		if(!(result instanceof JSONObject)) throw new Exception("系统错误");
		
		try{
			ConsultRecordDetail2 consultRecordDetail2 = new ConsultRecordDetail2();
			consultRecordDetail2.deserialize((JSONObject)result);
			return consultRecordDetail2;
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
	}
	
	
	/**
	 * 获取所有会话记录的条数
	 * @return	返回会话记录的条数
	 */
	public int getConsultRecordCount() throws Exception{
		// No parameters besides key and token; the count must come back as a JSON number.
		Object result = httpRequest("appTwogetConsultRecordCount", null,NEW_ACTION_NAME);
		if(!(result instanceof Number)) throw new Exception("系统错误");

		return ((Number)result).intValue();
	}
	
	/*根据业务ID删除服务记录*/
	public void delectConsultRecord(String busiId) throws Exception {
		// Only null is rejected; an empty id is still sent under "busiid".
		if(busiId == null)
			throw new IllegalArgumentException("参数错误");

		JSONObject param = new JSONObject();
		try{
			param.put("busiid", busiId);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		httpRequest("appTwodelConsultRecord", param,NEW_ACTION_NAME);
	}
	
	/*通过商品名称获取药品的信息*/

	public List<DrugAbstract> searchDrugAbstractByName(String drugName
			,int rows,int page) throws Exception {
		// Name search requires a non-empty name and positive rows; the zero-based page is shifted
		// to 1-based.
		if(rows <= 0 || page < 0 ||TextUtils.isEmpty(drugName)) throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try{
			// The drug name is sent as "cnname".
			param.put("cnname", drugName);
			param.put("rows", rows);
			param.put("page", page+1);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		Object result = httpRequest("appTwosearchDrugAbstractByName", param, NEW_ACTION_NAME);
		if(!(result instanceof JSONArray)) throw new Exception("系统错误");
		
		try {	
			JSONArray array = (JSONArray)result;
			List<DrugAbstract> list = new ArrayList<DrugAbstract>();
			for(int i=0;i< array.length();i++){
				DrugAbstract drugAbstract = new DrugAbstract();
				drugAbstract.deserialize(array.getJSONObject(i));
				list.add(drugAbstract);
			}
			return list;
		} catch (Exception e) {
			throw new Exception("系统错误",e);
		}

	}
	
	
	/*获取药品的分类，flag为分类ID*/
	
	public List<DrugCategory> getDrugCategory(Long flag)
			throws Exception{
		// A null category id is rejected; the value is sent as "cateId" and its meaning, such as a
		// root category, is decided by the server.
		if(flag == null) throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try{
			param.put("cateId", flag);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		// Returns the child categories as a list in server order.
		Object result = httpRequest("appTwogetDrugCategory", param, NEW_ACTION_NAME);
		if(!(result instanceof JSONArray)) throw new Exception("系统错误");
		try {
			JSONArray array = (JSONArray)result;
			List<DrugCategory> list = new ArrayList<DrugCategory>();
			for(int i=0;i< array.length();i++){
				DrugCategory category = new DrugCategory();
				category.deserialize(array.getJSONObject(i));
				list.add(category);
			}
			return list;
		} catch (Exception e) {
			throw new Exception("系统错误",e);
		}
	}

	
	/*通过分类ID获取药品简介*/
	public List<DrugAbstract> getDrugAbstractByCategory(Long flag
			, int rows,int page) throws Exception {
		// Category id, rows and page are all checked before the request; page 0 is sent as 1.
		if(rows <= 0 || page < 0 ||flag == null) throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try{
			param.put("cateId", flag);
			param.put("rows", rows);
			param.put("page", page+1);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		
		Object result = httpRequest("appTwogetDrugAbstractByCategory", param, NEW_ACTION_NAME);
		if(!(result instanceof JSONArray)) {
			throw new Exception("系统错误");
		}
		try {	
			JSONArray array = (JSONArray)result;
			List<DrugAbstract> list = new ArrayList<DrugAbstract>();
			for(int i=0;i< array.length();i++){
				DrugAbstract drugAbstract = new DrugAbstract();
				drugAbstract.deserialize(array.getJSONObject(i));
				list.add(drugAbstract);
			}
			return list;
		} catch (Exception e) {
			throw new Exception("系统错误",e);
		}
	}
		
	/*通过flag获取药品明细的地址*/
	public String getDrugDetailsUrl(Long flag) throws Exception{
		if(flag == null)
			throw new IllegalArgumentException("参数错误");
		
		// Builds a page URL without calling the server; %d takes the Long directly, so flag 7
		// gives httpUrl + "/appService/drugByCode.jsp?drugid=7".
		return String.format("%s/drugByCode.jsp?drugid=%d", getHttpAbsoluteUrl(SERVER_CONTEXT), flag);	
	}
	
	/**
	 * 获取按条形码查询药品明细的地址
	 * @param barCode 条形码
	 * @return 药品明细地址
	 * @throws Exception 参数为空时抛出异常
	 */
	public String getDrugDetailByCode(String barCode) throws Exception{
		if(barCode == null)
			throw new IllegalArgumentException("参数错误");
		
		// The barcode is inserted as is, without URL-encoding; only null is rejected.
		return String.format("%s/drugByCode.jsp?barcode=%s", getHttpAbsoluteUrl(SERVER_CONTEXT), barCode);	
	}
	
	/*提供默认推荐的药剂师列表*/
	
	public List<PharmacistAbstract> searchPharmacistByDefault(int rows,
			int page) throws Exception {
		// Default pharmacist list with zero-based paging.
		if(rows <= 0 || page < 0 ) throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try{
			param.put("rows", rows);
			param.put("page", page+1);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		
		Object result = httpRequest("appTwosearchPharmacistByDefault", param, NEW_ACTION_NAME);
		if(!(result instanceof JSONArray)) throw new Exception("系统错误");
		try {	
			JSONArray array = (JSONArray)result;
			List<PharmacistAbstract> list = new ArrayList<PharmacistAbstract>();
			for(int i=0;i< array.length();i++){
				PharmacistAbstract pharmacistAbstract = new PharmacistAbstract();
				pharmacistAbstract.deserialize(array.getJSONObject(i));
				list.add(pharmacistAbstract);
			}
			return list;
		} catch (Exception e) {
			throw new Exception("系统错误",e);
		}
	}
	

	/*根据条件获取药师的列表*/
	public List<PharmacistAbstract> searchPharmacistByCondition(int type,
			int status, int rows, int page) throws Exception {
		// type, status, rows and page are all checked; negative type or status is rejected.
		if(rows <= 0 || page < 0||type < 0||status < 0) throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try{
			param.put("type",type);
			param.put("status",status);
			param.put("rows", rows);
			param.put("page", page+1);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		Object result = httpRequest("appTwosearchPharmacistByCondition", param, NEW_ACTION_NAME);
		if(!(result instanceof JSONArray)) throw new Exception("系统错误");
		try {
			JSONArray array = (JSONArray)result;
			List<PharmacistAbstract> list = new ArrayList<PharmacistAbstract>();
			for(int i=0;i< array.length();i++){
				PharmacistAbstract pharmacistAbstract = new PharmacistAbstract();
				pharmacistAbstract.deserialize(array.getJSONObject(i));
				list.add(pharmacistAbstract);
			}
			return list;
		} catch (Exception e) {
			throw new Exception("系统错误",e);
		}
	}	
	
	/*插入新的收货地址*/
	public int addReceiptAddress(ReceiptAddress receiptAddress) throws Exception {
		// receiptAddress must not be null. A name and a phone are required, plus either an address
		// text or a non-zero sposter id, so a pickup-point entry may have no address text.
		if(TextUtils.isEmpty(receiptAddress.getContactName())||
				TextUtils.isEmpty(receiptAddress.getContactPhone())||
				(TextUtils.isEmpty(receiptAddress.getContactAddress()) && receiptAddress.getSposterId() == 0))
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		receiptAddress.serialize(param);
		Object result = httpRequest("appTwoaddReceiptAddress", param, NEW_ACTION_NAME);
		// The new address id is read as a number; this cast is not guarded by an instanceof check
		// like the other methods.
		return ((Number)result).intValue();
	}
	
	
	/*根据addrId来移除收货地址的信息*/

	public void delReceiptAddress(String addrId) throws Exception {
		// addrId must not be null because equals is called on it; an empty id is rejected.
		if(addrId.equals("")) throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try{
			param.put("addrid", addrId);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		
		httpRequest("appTwodelReceiptAddress", param, NEW_ACTION_NAME);	
	}
	
	
	
	/*更新收货地址*/
	public void updateReceiptAddress(ReceiptAddress receiptAddress) throws Exception {
		// Same field rules as addReceiptAddress; the object is serialized whole and sent for
		// update.
		if(TextUtils.isEmpty(receiptAddress.getContactName())||
				TextUtils.isEmpty(receiptAddress.getContactPhone())||
				(TextUtils.isEmpty(receiptAddress.getContactAddress()) && receiptAddress.getSposterId() == 0))
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		receiptAddress.serialize(param);
		httpRequest("appTwoupdateReceiptAddress", param, NEW_ACTION_NAME);
	}
	
	/*获取联系信息列表*/
	public List<ReceiptAddress> getReceiptAddress() throws Exception {
		// Returns all saved addresses of the logged-in user; the server decides the order.
		Object result = httpRequest("appTwogetReceiptAddress", null, NEW_ACTION_NAME);
		if(!(result instanceof JSONArray)) throw new Exception("系统错误");
		try {	
			JSONArray array = (JSONArray)result;
			List<ReceiptAddress> list = new ArrayList<ReceiptAddress>();
			for(int i=0;i< array.length();i++){
				ReceiptAddress receiptAddress = new ReceiptAddress();
				receiptAddress.deserialize(array.getJSONObject(i));
				list.add(receiptAddress);
			}
			return list;
		} catch (Exception e) {
			throw new Exception("系统错误",e);
		}
	}
	
	/**
	 * 当前用户的体检报告列表
	 */
	public List<HealthReport> getHealthReportList() throws Exception {
		// Report list of the current user, with no paging parameters.
		Object result = httpRequest("getHealthReportList", null, NEW_ACTION_NAME);
		if(!(result instanceof JSONArray)) throw new Exception("系统错误");
		try {
			JSONArray array = (JSONArray)result;
			List<HealthReport> list = new ArrayList<HealthReport>();
			for(int i=0;i< array.length();i++){
				HealthReport report = new HealthReport();
				report.deserialize(array.getJSONObject(i));
				list.add(report);
			}
			return list;
		} catch (Exception e) {
			throw new Exception("系统错误",e);
		}
	}

	/**
	 * 一份体检报告的详情
	 */
	public HealthReport getHealthReportDetail(long id) throws Exception {
		// The id is sent as given, with no range check.
		JSONObject param = new JSONObject();
		try{
			param.put("id", id);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		Object result = httpRequest("getHealthReportDetail", param, NEW_ACTION_NAME);
		if(!(result instanceof JSONObject)) throw new Exception("系统错误");
		HealthReport report = new HealthReport();
		report.deserialize((JSONObject)result);
		return report;
	}

	// ---- 私人医生（ui/mydoctor）----

	/** 私人医生首页“健康计划”网页 */
	public String getHealthWebUrl() {
		// Both private-doctor web pages resolve through getPageUrl, e.g. httpUrl +
		// "/page/private_doctor_health.html".
		return getPageUrl("private_doctor_health.html");
	}

	/** 私人医生首页“医生服务”网页 */
	public String getServiceWebUrl() {
		return getPageUrl("private_doctor_service.html");
	}

	/**
	 * Builds a parameter object from alternating keys and values: params("signId", 5, "page", 1)
	 * gives {"signId":5,"page":1}. An odd count or a non-String key throws inside the loop and is
	 * rethrown as the system error, and a null value leaves its key out.
	 */
	private JSONObject params(Object... keyValues) throws Exception {
		JSONObject param = new JSONObject();
		try {
			for (int i = 0; i < keyValues.length; i += 2) param.put((String) keyValues[i], keyValues[i + 1]);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
		return param;
	}

	/**
	 * Shared by the private-doctor calls: the result must be a JSON object, which is read into the
	 * fresh model passed in and then returned.
	 */
	private <T extends JsonSerializable> T toModel(Object result, T model) throws Exception {
		if (!(result instanceof JSONObject)) throw new Exception(EM_SYSTEM);
		model.deserialize((JSONObject) result);
		return model;
	}

	/** 私人医生首页：已签约（合约有效）的医生 */
	public DoctorMenuData getPrivateDoctorHome() throws Exception {
		// The home data must be a JSON object and is read into DoctorMenuData.
		return toModel(httpRequest("getPrivateDoctorHome", null, NEW_ACTION_NAME), new DoctorMenuData());
	}

	/** 我的私人医生：我的全部合约，新的在前 */
	public List<DoctorItem> getMyPrivateDoctorList() throws Exception {
		// No parameters; the list order is whatever the server returns.
		return readList(httpRequest("getMyPrivateDoctorList", null, NEW_ACTION_NAME), DoctorItem.class);
	}

	/** 一份合约的详情 */
	public OrderDetail getPrivateDoctorSignDetail(long signId) throws Exception {
		// One contract by id; the reply is read into an OrderDetail.
		Object result = httpRequest("getPrivateDoctorSignDetail", params("signId", signId), NEW_ACTION_NAME);
		return toModel(result, new OrderDetail());
	}

	/** 合约下做过的服务（含评价），分页，pageNum从0开始 */
	public List<DoctorComment> getPrivateDoctorServiceList(long signId, int pageNum, int pageSize) throws Exception {
		// pageNum is zero-based here too, so pageNum 0 with pageSize 10 sends page 1 and rows 10.
		Object result = httpRequest("getPrivateDoctorServiceList",
				params("signId", signId, "page", pageNum + 1, "rows", pageSize), NEW_ACTION_NAME);
		return readList(result, DoctorComment.class);
	}

	/** 操作一份合约：oper 为 "delete" 时删除（合约有效时不能删除） */
	public void updatePrivateDoctorSign(String oper, long signId, int money) throws Exception {
		// The server interprets oper; the client sends oper, signId and money without checking
		// them.
		httpRequest("updatePrivateDoctorSign", params("oper", oper, "signId", signId, "money", money), NEW_ACTION_NAME);
	}

	/** 可签约的医生；free 时只列出有免费套餐的医生，rootId 为发起签约的测量记录 */
	public List<DoctorAbstract> getSignDoctorList(boolean free, String rootId) throws Exception {
		// A null rootId is dropped by JSONObject.put, so the server receives only "free".
		Object result = httpRequest("getSignDoctorList", params("free", free, "rootId", rootId), NEW_ACTION_NAME);
		return readList(result, DoctorAbstract.class);
	}

	/** 医生在售的服务套餐 */
	public List<OrderInfo> getSignPackageList(String account) throws Exception {
		// Package list for one doctor account, read through readList into OrderInfo.
		return readList(httpRequest("getSignPackageList", params("account", account), NEW_ACTION_NAME), OrderInfo.class);
	}

	/** 未支付合约的订单（status 0 套餐在售，否则已下架） */
	public OrderDetail getPrivateDoctorOrder(long signId) throws Exception {
		// Returns the order of an unpaid contract, using the same model as
		// getPrivateDoctorSignDetail.
		return toModel(httpRequest("getPrivateDoctorOrder", params("signId", signId), NEW_ACTION_NAME), new OrderDetail());
	}

	/**
	 * 提交签约订单（payType 1 微信，2 支付宝；signId 为 0 时新签约，否则支付该未支付合约），返回支付的订单号
	 */
	public String submitPrivateDoctorOrder(String account, String packageId, int payType, long signId) throws Exception {
		Object result = httpRequest("submitPrivateDoctorOrder",
				params("account", account, "packageId", packageId, "payType", payType, "signId", signId), NEW_ACTION_NAME);
		// Concatenation turns any result type into text; a missing result becomes "null".
		return result + "";
	}

	/** 签约订单的微信支付参数 */
	public PayParams getPrivateDoctorWxPayParams(String orderNum) throws Exception {
		// The pay parameters must come back as a JSON object and are read into PayParams.
		Object result = httpRequest("getPrivateDoctorWxPayParams", params("orderNum", orderNum), NEW_ACTION_NAME);
		return toModel(result, new PayParams());
	}

	/** 与该医生的合约是否已支付：1 已支付，99 未支付 */
	public int getPrivateDoctorPayStatus(String account) throws Exception {
		Object result = httpRequest("getPrivateDoctorPayStatus", params("account", account), NEW_ACTION_NAME);
		// Only an Integer result is accepted; any other number type, such as a Long, fails with
		// the system error.
		if (!(result instanceof Integer)) throw new Exception(EM_SYSTEM);
		return (Integer) result;
	}

	/** 把有效合约换成另一位医生，附更换原因 */
	public void changePrivateDoctor(long signId, String account, String reasons) throws Exception {
		// signId, account and reasons are sent without checks; a null reasons value is left out.
		httpRequest("changePrivateDoctor", params("signId", signId, "account", account, "reasons", reasons),
				NEW_ACTION_NAME);
	}

	/** 健康评估报告列表，分页，pageNum从0开始 */
	public List<HealthAssessDetailInfo> getHealthAssessList(int pageNum, int pageSize) throws Exception {
		// pageNum is zero-based, so page 0 is sent as 1.
		Object result = httpRequest("getHealthAssessList", params("page", pageNum + 1, "rows", pageSize), NEW_ACTION_NAME);
		return readList(result, HealthAssessDetailInfo.class);
	}

	/** 一份健康评估报告 */
	public HealthAssessDetailInfo getHealthAssessDetail(long id) throws Exception {
		// One assessment by id, read through toModel.
		Object result = httpRequest("getHealthAssessDetail", params("id", id), NEW_ACTION_NAME);
		return toModel(result, new HealthAssessDetailInfo());
	}

	/** 医生推荐列表，分页，pageNum从0开始 */
	public List<RecommendDoctorItem> getDoctorRecommendList(int pageNum, int pageSize) throws Exception {
		// Same zero-based paging as the other list calls.
		Object result = httpRequest("getDoctorRecommendList", params("page", pageNum + 1, "rows", pageSize),
				NEW_ACTION_NAME);
		return readList(result, RecommendDoctorItem.class);
	}

	/**
	 * 创建药品订单
	 * @param drugOrder 要提交的订单
	 * @return 返回创建的订单ID
	 * @throws Exception 参数错误或系统异常
	 */
	public long addDrugOrder(DrugOrder drugOrder) throws Exception{
		// A null order is rejected; the order writes its own fields into the request.
		if(drugOrder == null)
			throw new IllegalArgumentException("参数错误");
		
		JSONObject param = new JSONObject();
		drugOrder.serialize(param);
		Object result = httpRequest("addDrugOrder", param,NEW_ACTION_NAME);
	// The new order id must come back as a number and is returned as a long.
	if(!(result instanceof Number)) throw new Exception("系统错误");
	return ((Number)result).longValue();
	}
	
	/**
	 * 创建药品订单，返回的仅仅是orderId和amount两个数据项
	 * @param drugOrder 要提交的订单
	 * 创建成功后会将orderId和amount设置到drugOrder中
	 * @throws Exception 参数错误或系统异常
	 */
	public void addDrugOrder2(DrugOrder drugOrder) throws Exception{
		// Unlike addDrugOrder, the result is written back into the passed order instead of being
		// returned.
		if(drugOrder == null)
			throw new IllegalArgumentException("参数错误");
		
		JSONObject param = new JSONObject();
		drugOrder.serialize(param);
		Object result = httpRequest("addDrugOrder2", param,NEW_ACTION_NAME);
		if(!(result instanceof JSONObject)) throw new Exception("系统错误");
		
		//设置DrugOrder对象中的orderId和amount属性
		drugOrder.setId(((JSONObject) result).optLong("orderId", 0));
		// optLong and optDouble fall back to 0 when a key is missing, so a reply without these
		// fields leaves id 0 and amount 0.0 on the order.
		drugOrder.setAmount(((JSONObject) result).optDouble("orderAmount", 0));
		
		// A non-positive id or amount is only logged; no exception is thrown, so callers must
		// check the order themselves.
		if(drugOrder.getId() <= 0 || drugOrder.getAmount() <=0)
			Log.e(TAG, "addDrugOrder2----id:"+drugOrder.getId()+",amount:"+drugOrder.getAmount());
		
	}
	
	/**
	 * 根据所在经纬度获取附近的Sposter列表
	 * @return 返回获取到的Sposter列表
	 * @throws Exception 发送失败抛出异常
	 */
	public List<Sposter> searchNearbySposter(double longitude,double latitude) throws Exception{
		// Exactly 0 in either coordinate is rejected, so an unset location never reaches the
		// server; negative values are allowed here.
		if(latitude == 0 || longitude == 0) throw new IllegalArgumentException("参数错误");
			
		JSONObject param = new JSONObject();
		try{
			param.put("latitude", latitude);
			param.put("longitude", longitude);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		
		// Nearby sposters are returned in server order.
		Object result = httpRequest("appTwogetBSposter", param,NEW_ACTION_NAME);		
		if(!(result instanceof JSONArray)) throw new Exception("系统错误");

		try {
			JSONArray array = (JSONArray)result;
			List<Sposter> list = new ArrayList<Sposter>();
			for(int i=0; i<array.length(); i++){
				Sposter sposter = new Sposter();
				sposter.deserialize(array.getJSONObject(i));
				list.add(sposter);
			}

			return list;
		}catch (Exception e) {
			throw new Exception("系统错误", e);
		}
	}
		
	
	/**
	 * 获取药品订单简介列表
	 * @param rowCount	指定需要获取的记录行数
	 * @param pageNumber 页码，从0开始
	 * @return	返回所查询到的订单简介列表
	 * @throws Exception 查询失败
	 */
	public List<DrugOrderAbstract> searchdrugOrderAbstract(int rowCount, int pageNumber) throws Exception{
		// Zero-based paging; rows must be positive.
		if(rowCount <= 0 || pageNumber < 0)
			throw new IllegalArgumentException("参数错误");

		JSONObject param = new JSONObject();
		try{
			param.put("rows", rowCount);
			param.put("page", pageNumber+1);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		// The endpoint name is spelled "Drog" here and must be kept exactly as the server expects
		// it.
		Object result = httpRequest("appTwosearchDrogOrderAbstract", param,NEW_ACTION_NAME);
		if(!(result instanceof JSONArray)) throw new Exception("系统错误");

		try {
			JSONArray array = (JSONArray)result;
			List<DrugOrderAbstract> list = new ArrayList<DrugOrderAbstract>();
			for(int i=0; i<array.length(); i++){
				DrugOrderAbstract drugOrderAbstract = new DrugOrderAbstract();
				drugOrderAbstract.deserialize(array.getJSONObject(i));
				list.add(drugOrderAbstract);
			}
			return list;
		}catch (Exception e) {
			throw new Exception("系统错误", e);
		}
	}

	/**
	 * 查询指定的药品订单详细信息
	 * @param id	指定订单ID
	 * @return 返回该订单ID对应的订单详细对象
	 * @throws Exception 查询失败
	 */
	public DrugOrder getDrugOrderDetail(long id) throws Exception{
		// Only id 0 is rejected.
		if(id == 0)
			throw new IllegalArgumentException("参数错误");

		JSONObject param = new JSONObject();
		try{
			param.put("orderId", id);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		Object result = httpRequest("appTwogetDrugOrder", param,NEW_ACTION_NAME);
		if(!(result instanceof JSONObject)) throw new Exception("系统错误");
		
		DrugOrder drugOrder = new DrugOrder();
		drugOrder.deserialize((JSONObject)result);
		return drugOrder;
	}

	/**
	 * 取消药品订单
	 * @param id	指定需要取消的订单ID
	 * @throws Exception 修改失败会抛出异常
	 */
	public void cancelDrugOrder(long id) throws Exception{
		// Cancels by id; 0 is rejected and the server decides whether the order can still be
		// cancelled.
		if(id == 0)
			throw new IllegalArgumentException("参数错误");

		// 获取JSONObject对象.
		JSONObject param = new JSONObject();
		try{
			param.put("orderId", id);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		
		httpRequest("appTwoupdateCancelDrugOrder", param, NEW_ACTION_NAME);	
	}
	
	/**
	 * 根据订单ID删除对应的订单
	 * @param id	指定需要删除的订单ID
	 * @throws Exception	删除抛出异常
	 */
	public void delDrugOrder(long id) throws Exception{
		// Deletes by id; 0 is rejected.
		if(id == 0)
			throw new IllegalArgumentException("参数错误");

		// 获取JSONObject对象.
		JSONObject param = new JSONObject();
		try{
			param.put("orderId", id);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		
		httpRequest("appTwodelDrugOrder", param, NEW_ACTION_NAME);	
	}
	
	/**
	 * 确认订单为已经收货的状态
	 * @param orderId	指定关联的订单ID
	 * @throws Exception 传入参数有误或者系统异常抛出异常
	 */
	public void confirmOrder(long orderId) throws Exception{
		// Marks the order as received; 0 is rejected.
		if(orderId == 0)
			throw new IllegalArgumentException("参数错误");

		JSONObject param = new JSONObject();
		try{
			param.put("orderId", orderId);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
	
		httpRequest("appTwoupdateDealClose", param, NEW_ACTION_NAME);	
	}
	
	/**
	 * 根据订单获得支付宝网页版支付的URL地址，编码失败则返回空字符
	 * @param orderId	新生成的订单主键
	 * @param amount	支付实付款
	 * @return 返回支付宝支付URL地址
	 */
	public String getAlipayUrl(long orderId, Double amount){
		// Returns "" only if UTF-8 encoding fails; no request is made here.
		String url = "";
		
		try{
			String subject = URLEncoder.encode("药品", "UTF-8");
			// The leading "/" makes getHttpAbsoluteUrl join directly to the base address. %f
			// prints six decimals, so orderId 42 and amount 12.5 give
			// ".../alpay/alipayapi.jsp?WIDout_trade_no=42&WIDsubject=...&WIDtotal_fee=12.500000".
			url = getHttpAbsoluteUrl(String.format(
					"/alpay/alipayapi.jsp?WIDout_trade_no=%d&WIDsubject=%s&WIDtotal_fee=%f", orderId, subject, amount));
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}
	
	/* 用于获取推荐简介列表 */
	public List<RecommendAbstract> searchRecommendAbstract(int rowCount,int pageNumber) throws Exception{
		// Zero-based paging, sent as rows and page + 1.
		if(rowCount <= 0 || pageNumber < 0)
			throw new IllegalArgumentException("参数错误");

		JSONObject param = new JSONObject();
		try{
			param.put("rows", rowCount);
			param.put("page", pageNumber+1);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		
		Object result = httpRequest("appTwosearchRecommendAbstract", param, NEW_ACTION_NAME);
		if(!(result instanceof JSONArray)) throw new Exception("系统错误");
		try {
			JSONArray array = (JSONArray)result;
			List<RecommendAbstract> list = new ArrayList<RecommendAbstract>();
			for(int i=0; i<array.length(); i++){
				RecommendAbstract recommendAbstract = new RecommendAbstract();
				recommendAbstract.deserialize(array.getJSONObject(i));
				list.add(recommendAbstract);
			}
			return list;
		}catch (Exception e) {
			throw new Exception("系统错误", e);
		}
	}
	
	
	/* 新的推荐简介列表，使用searchRecommendAbstract2接口 */
	public List<RecommendAbstract2> searchRecommendAbstract2(int rowCount,int pageNumber) throws Exception{
		if(rowCount <= 0 || pageNumber < 0)
			throw new IllegalArgumentException("参数错误");

		JSONObject param = new JSONObject();
		try{
			param.put("rows", rowCount);
			param.put("page", pageNumber+1);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		// Newer recommendation endpoint with the same paging and parsing as
		// searchRecommendAbstract.
		Object result = httpRequest("searchRecommendAbstract2", param, NEW_ACTION_NAME);
		if(!(result instanceof JSONArray)) throw new Exception("系统错误");
		try {
			JSONArray array = (JSONArray)result;
			List<RecommendAbstract2> list = new ArrayList<RecommendAbstract2>();
			for(int i=0; i<array.length(); i++){
				RecommendAbstract2 recommendAbstract = new RecommendAbstract2();
				recommendAbstract.deserialize(array.getJSONObject(i));
				list.add(recommendAbstract);
			}
			return list;
		}catch (Exception e) {
			throw new Exception("系统错误", e);
		}
	}
	
	/*获取指定业务ID的推荐信息，注意查询记录ID的时候使用的是busiid*/
	public RecommendDetail getRecommendDetail(long busiId) throws Exception{
		// Only negative ids are rejected, so 0 is sent.
		if(busiId < 0)
			throw new IllegalArgumentException("参数错误");

		JSONObject param = new JSONObject();
		try{
			param.put("busiid", busiId);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		
		// The older detail endpoint takes "busiid" in lower case.
		Object result = httpRequest("appTwogetRecommendDetails", param,NEW_ACTION_NAME);
		if(!(result instanceof JSONObject)) throw new Exception("系统错误");
		
		RecommendDetail recommendDetail = new RecommendDetail();
		recommendDetail.deserialize((JSONObject)result);
		return recommendDetail;
	}
	
	/* 新的推荐详情，查询记录ID使用的是busiId */
	public RecommendDetail2 getRecommendDetail2(long busiId) throws Exception{
		if(busiId < 0)
			throw new IllegalArgumentException("参数错误");

		JSONObject param = new JSONObject();
		try{
			param.put("busiId", busiId);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		Object result = httpRequest("getRecommendDetail2", param,NEW_ACTION_NAME);
		if(!(result instanceof JSONObject)) throw new Exception("系统错误");
		RecommendDetail2 recommendDetail = new RecommendDetail2();
		recommendDetail.deserialize((JSONObject)result);
		return recommendDetail;
	}
	
	
	/*根据RecommendId来移除推荐信息*/
	public void delRecommend(String rcmdId) throws Exception{
		
		// Only null is rejected; the id is sent under "rcmdId".
		if(rcmdId == null)
			throw new IllegalArgumentException("参数错误");

		JSONObject param = new JSONObject();
		try{
			param.put("rcmdId", rcmdId);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}

		httpRequest("appTwodelRecommend", param, NEW_ACTION_NAME);	
	}

	/* 客户通过聊天业务ID来查询自己的配送信息 */
	public DeliveryInfo getDeliveryInfo(long busiId) throws Exception{
		// Negative ids are rejected; the id is sent as "busiid".
		if(busiId < 0)
			throw new IllegalArgumentException("参数错误");

		JSONObject param = new JSONObject();
		try{
			param.put("busiid", busiId);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		
		Object result = httpRequest("appTwogetDeliveryInfo", param,NEW_ACTION_NAME);
		if(!(result instanceof JSONObject)) throw new Exception("系统错误");
		
		DeliveryInfo deliveryInfo = new DeliveryInfo();
		deliveryInfo.deserialize((JSONObject)result);
		return deliveryInfo;
	}
	
	/* 根据聊天业务ID获取要购买的药品明细列表 */
	public List<DrugToBuy> getDrugToBuy(long busiId) throws Exception{
		// Returns the drugs to buy for one chat business, one DrugToBuy per array element.
		if(busiId < 0)
			throw new IllegalArgumentException("参数错误");

		JSONObject param = new JSONObject();
		try{
			param.put("busiid", busiId);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		Object result = httpRequest("appTwogetDrugToBuy", param, NEW_ACTION_NAME);
		if(!(result instanceof JSONArray)) throw new Exception("系统错误");
		try{
			JSONArray array = (JSONArray)result;
			List<DrugToBuy> list = new ArrayList<DrugToBuy>();
			for(int i=0;i< array.length();i++){
				DrugToBuy drugToBuy = new DrugToBuy();
				drugToBuy.deserialize(array.getJSONObject(i));
				list.add(drugToBuy);
			}
			return list;
		}catch(Exception e){
			throw new Exception("系统错误",e);
		}
	}
	
	/*提供获取服务器地址的服务*/
	public List<ServerAddress> getServerAddress() throws Exception {
			// Address list, for example of the file service passed to uploadFile, read element by
			// element into ServerAddress.
			Object result = httpRequest("getServerAddress", null,NEW_ACTION_NAME);
			if(!(result instanceof JSONArray)) throw new Exception("系统错误");
		
			try{
			JSONArray array = (JSONArray)result;
			List<ServerAddress> list = new ArrayList<ServerAddress>();
			for(int i=0; i<array.length(); i++){
				ServerAddress serverAddress = new ServerAddress();
				serverAddress.deserialize(array.getJSONObject(i));
				list.add(serverAddress);
			}
			return list;
			}catch(Exception e){
				throw new Exception("系统错误", e);
				}
		}
 	
	/*获取客户端版本信息*/
	public ClientVersion getClientVersion(int type) throws Exception {
		// Version info for the given client type; negative types are rejected.
		if(type < 0)
			throw new IllegalArgumentException("参数错误");

		JSONObject param = new JSONObject();
		try{
			param.put("type", type);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		
		Object result = httpRequest("getClientVersion", param, NEW_ACTION_NAME);
		if(!(result instanceof JSONObject)) throw new Exception("系统错误");
		
		ClientVersion clientVersion = new ClientVersion();
		clientVersion.deserialize((JSONObject)result);
		return clientVersion;
	}
	
	/*获取指定模块的广告列表*/
	public List<Advertising> getHomeAdvertising(int module) throws Exception {
			// Module numbers below 0 are rejected; each element becomes one Advertising.
			if(module < 0)
				throw new IllegalArgumentException("参数错误");

			JSONObject param = new JSONObject();
			try{
				param.put("module", module);
			}catch(Exception e){
				throw new Exception("系统错误", e);
			}
			Object result = httpRequest("appTwoGetADInfo", param, NEW_ACTION_NAME);
			if(!(result instanceof JSONArray)) throw new Exception("系统错误");

			try {
				JSONArray array = (JSONArray)result;
				List<Advertising> lists = new ArrayList<Advertising>();
				for(int i=0; i<array.length(); i++){
					Advertising advert = new Advertising();
					advert.deserialize(array.getJSONObject(i));
					lists.add(advert);
				}
				return lists;
			}catch (Exception e) {
				throw new Exception("系统错误", e);
			}
		}	
	

	/*获取默认推荐的医生*/
	public List<PharmacistAbstract> searchDoctorByDefault(int rows, int page)
			throws Exception {
		// rows 0 is allowed here, and a failed check throws a plain Exception rather than
		// IllegalArgumentException.
		if(rows < 0||page < 0) throw new Exception("参数错误");
		JSONObject param = new JSONObject ();
		try{
			param.put("rows", rows);
			param.put("page", page + 1);
		}catch(Exception e){
			throw new Exception("系统错误",e);
		}
		Object result = httpRequest("searchDoctorByDefault", param, NEW_ACTION_NAME);
		try{
			// There is no instanceof check before this cast; a non-array result throws
			// ClassCastException inside the try and is reported as the system error.
			JSONArray array = (JSONArray)result;
			List<PharmacistAbstract> list = new ArrayList<PharmacistAbstract>();
			for(int i =0;i< array.length();i++){
				PharmacistAbstract pharmacistAbstract = new PharmacistAbstract();
				pharmacistAbstract.deserialize(array.getJSONObject(i));
				list.add(pharmacistAbstract);
			}
			return list;
		}catch(Exception e){
			throw new Exception("系统错误",e);
		}
	}

	/* 根据条件获取医生列表 */
	public List<DoctorAbstract> searchDoctor(int type, int rows,
			int page) throws Exception {
		// Like searchDoctorByDefault, zero rows pass and invalid input raises a plain Exception.
		if(rows < 0||page < 0||type < 0) throw new Exception("参数错误");
		JSONObject param = new JSONObject ();
		try{
			param.put("type", type);
			param.put("rows", rows);
			param.put("page", page + 1);
		}catch(Exception e){
			throw new Exception("系统错误",e);
		}
		Object result = httpRequest("searchDoctor", param, NEW_ACTION_NAME);
		// Each element is read into a DoctorAbstract.
		if (!(result instanceof JSONArray)) throw new Exception("系统错误");
		try{
			JSONArray array = (JSONArray) result;
			List<DoctorAbstract> list = new ArrayList<DoctorAbstract>();
			for (int i=0; i<array.length(); i++) {
				DoctorAbstract doctorAbstract = new DoctorAbstract();
				doctorAbstract.deserialize(array.getJSONObject(i));
				list.add(doctorAbstract);
			}
			return list;
		}catch (Exception e) {
			throw new Exception("系统错误", e);
		}
	}

	/*获取用户使用协议的超链接*/
	public String getUserAgreementUrl() {
		// Static page under the service context, giving httpUrl + "/appService/gyy-agreement.jsp".
		String url = getHttpAbsoluteUrl(SERVER_CONTEXT);
		url += "/gyy-agreement.jsp";
		return url;
	}

	/*根据医生的账号来获取到医生的详细内容信息*/
	public DoctorDetail getDoctorDetail(String account) throws Exception {
		// An empty account is rejected before the request.
		if(TextUtils.isEmpty(account))throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try{
			param.put("account", account);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		
		Object result = httpRequest("getDoctorDetail", param,NEW_ACTION_NAME);
		if(!(result instanceof JSONObject)) throw new Exception("系统错误");
		
		DoctorDetail doctorDetail = new DoctorDetail();
		doctorDetail.deserialize((JSONObject)result);
		return doctorDetail;

	}

	/*根据医生账号和评论ID获取指定数量的评论信息,用于处理分页查询*/
	public List<DoctorComment> searchDoctorComment(String docAccount, long cmtId,
			int count) throws Exception {
		// Paging uses a comment id as a cursor plus a count, rather than page numbers; negative
		// values are rejected.
		if(TextUtils.isEmpty(docAccount)||cmtId < 0||count < 0)
			throw new Exception("参数错误");
		JSONObject param = new JSONObject();
		try{
			param.put("account", docAccount);
			param.put("cmtId", cmtId);
			param.put("count", count);
		}catch(Exception e){
			throw new Exception("系统错误",e);
		}
		Object result = httpRequest("searchDoctorComment", param, NEW_ACTION_NAME);
		if(!(result instanceof JSONArray)) throw new Exception("系统错误");
		try{
			JSONArray jsonArray = (JSONArray) result;
			List<DoctorComment> list = new ArrayList<DoctorComment>();
			for(int i=0;i<jsonArray.length();i++){
				DoctorComment doctorComment = new DoctorComment();
				doctorComment.deserialize(jsonArray.getJSONObject(i));
				list.add(doctorComment);
			}
			return list;
		}catch(Exception e){
			throw new Exception("系统错误",e);
		}
	}

	/*根据医生的账号来寻找指定的医生的信息*/
	public DoctorCard getDoctorCard(String account) throws Exception {
		// The card must come back as a JSON object.
		if(TextUtils.isEmpty(account)){
			throw new IllegalArgumentException("参数错误");
		}
		
		JSONObject param = new JSONObject ();
		try{
			param.put("account", account);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		Object result = httpRequest("getDoctorCard", param,NEW_ACTION_NAME);
		if(!(result instanceof JSONObject)) throw new Exception(EM_SYSTEM);
		DoctorCard doctorCard = new DoctorCard();
		doctorCard.deserialize((JSONObject)result);
		return doctorCard;
	}
	
	
	/**
	 * 保存用户推广信息
	 */
	public void saveUserPromotionInfo(String proPhone,String userPhone)throws Exception{
		// Both phones are required; userPhone is sent as "oldPhone" and proPhone as "newPhone".
		if(TextUtils.isEmpty(proPhone)||TextUtils.isEmpty(userPhone)){
			throw new Exception("缺少参数");
		}
		
		JSONObject param = new JSONObject();
		try{
			param.put("oldPhone", userPhone);
			param.put("newPhone", proPhone);
		}catch(Exception e){
			throw new Exception("系统错误",e);
		}
		httpRequest("appTwoSaveUserPromotionInfo",param, NEW_ACTION_NAME);
	}
	
	/**
	 * 获取服务端推广信息
	 */
	public String getPromotion()throws Exception{
		// No parameters; the result is turned into a string, and a missing one becomes "null".
		Object result = httpRequest("appTwoGetPromotion",null, NEW_ACTION_NAME);
		return result+"";
	}
	
	/**
	 * 获取药品在该药店的价格信息
	 */
	public List<DrugPrices> getDrugToBuyPrice(String drugIds ,long storeId)throws Exception{
		// drugIds is a single string sent as is, so its format, for example a separated list, is
		// up to the caller.
		if(TextUtils.isEmpty(drugIds))throw new Exception("缺少参数");
		
		JSONObject param = new JSONObject();
		try{
			param.put("drugIds", drugIds);
			param.put("storeId", storeId);
        }catch(Exception e){
        	throw new Exception("系统错误",e);
        }
		Object result = httpRequest("appTwoGetDrugPrice",param, NEW_ACTION_NAME);
		if(!(result instanceof JSONArray))throw new Exception("系统错误");
		
		try {
			JSONArray jsonArray = (JSONArray)result;
			List<DrugPrices> list = new ArrayList<DrugPrices>();
			for(int i =0;i<jsonArray.length();i++){
				DrugPrices drugPrices = new DrugPrices();
				drugPrices.deserialize(jsonArray.getJSONObject(i));
				list.add(drugPrices);
			}
			return list;
		} catch (Exception e) {
			throw new Exception("系统错误",e);
		}
	}
	
	// ---- Cordova 容器的支付插件（area 15） ----

	/**
	 * 微信支付预下单：服务器为未支付的订单生成调起微信支付的参数
	 * @param orderId 订单id
	 * @param money 支付金额（须等于订单金额）
	 * @param bean 使用的积分数
	 */
	public PayParams getWXPreOrderInfo(long orderId, double money, int bean) throws Exception {
		// Order id 0 and non-positive amounts are rejected; bean is sent as given.
		if (orderId == 0 || money <= 0) throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("orderId", orderId);
			param.put("money", money);
			param.put("bean", bean);
		} catch (Exception e) {
			throw new Exception("系统错误", e);
		}
		// Pay parameters must come back as a JSON object and are read into PayParams.
		Object result = httpRequest("getWXPreOrderInfo", param, NEW_ACTION_NAME);
		if (!(result instanceof JSONObject)) throw new Exception(EM_SYSTEM);
		PayParams payParams = new PayParams();
		payParams.deserialize((JSONObject) result);
		return payParams;
	}

	/**
	 * 支付宝支付的订单信息：服务器签名的订单串，交给支付宝客户端
	 * @param orderNo 订单号
	 * @param price 支付金额（须等于订单金额）
	 * @param desc 商品描述
	 */
	public String getPayInfo(String orderNo, double price, String desc) throws Exception {
		// All three values are required and the price must be positive.
		if (TextUtils.isEmpty(orderNo) || price <= 0 || TextUtils.isEmpty(desc)) throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("orderNo", orderNo);
			param.put("price", price);
			param.put("desc", desc);
		} catch (Exception e) {
			throw new Exception("系统错误", e);
		}
		Object result = httpRequest("getPayInfo", param, NEW_ACTION_NAME);
		// Only a JSON string result is accepted; it is handed back unchanged.
		if (!(result instanceof String)) throw new Exception(EM_SYSTEM);
		return (String) result;
	}

	// ---- 文字咨询（text consult, area 14a） ----

	/**
	 * 提交文字咨询：医生、问诊人、病情描述和位置
	 * @return 咨询ID
	 */
	public long addTextConsult(ConsultInfo info) throws Exception {
		// The consult info writes itself into the request; the new consult id comes back as a
		// number.
		if(info == null) throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		info.serialize(param);
		Object result = httpRequest("addTextConsult", param, NEW_ACTION_NAME);
		if(!(result instanceof Number)) throw new Exception("系统错误");
		return ((Number) result).longValue();
	}

	/**
	 * 文字咨询的医生和问诊人
	 */
	public ConsultInfo getTextConsult(long businessId) throws Exception {
		// textConsultParam checks the id and builds {"busiId": id} for every text-consult call.
		Object result = httpRequest("getTextConsult", textConsultParam(businessId), NEW_ACTION_NAME);
		if(!(result instanceof JSONObject)) throw new Exception("系统错误");
		ConsultInfo info = new ConsultInfo();
		info.deserialize((JSONObject) result);
		return info;
	}

	/**
	 * 文字咨询的状态：0进行中，1已结束，2已评价
	 */
	public int getTextConsultStatus(long businessId) throws Exception {
		// The status must come back as a number and is narrowed to int.
		Object result = httpRequest("getTextConsultStatus", textConsultParam(businessId), NEW_ACTION_NAME);
		if(!(result instanceof Number)) throw new Exception("系统错误");
		return ((Number) result).intValue();
	}

	/**
	 * 文字咨询的消息：messageId之前（0为最新）的count条，按时间先后
	 */
	public List<ConsultMessage> getTextConsultMessages(long businessId, int messageId, int count) throws Exception {
		// messageId and count are added without range checks; a JSONException from put here
		// propagates as is.
		JSONObject param = textConsultParam(businessId);
		param.put("messageId", messageId);
		param.put("count", count);
		Object result = httpRequest("getTextConsultMessages", param, NEW_ACTION_NAME);
		if(!(result instanceof JSONArray)) throw new Exception("系统错误");
		JSONArray array = (JSONArray) result;
		List<ConsultMessage> list = new ArrayList<ConsultMessage>();
		for(int i = 0; i < array.length(); i++){
			ConsultMessage msg = new ConsultMessage();
			msg.deserialize(array.getJSONObject(i));
			list.add(msg);
		}
		return list;
	}

	/**
	 * 发送文字消息，返回服务器保存的消息
	 */
	public ConsultMessage sendTextConsultMessage(long businessId, String text) throws Exception {
		// Empty text is rejected before the business id is checked.
		if(TextUtils.isEmpty(text)) throw new IllegalArgumentException("参数错误");
		JSONObject param = textConsultParam(businessId);
		param.put("content", text);
		return textConsultMessage(httpRequest("sendTextConsultMessage", param, NEW_ACTION_NAME));
	}

	/**
	 * 上传图片消息（图片文件以Base64发送），返回服务器保存的消息，内容为图片地址
	 */
	public ConsultMessage uploadTextConsultPic(long businessId, String path) throws Exception {
		// The whole file is read into memory; its size is cast to int, and readFully fails with an
		// exception if the file is shorter than the length found here.
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			// The stream is closed even if reading fails.
			in.close();
		}
		JSONObject param = textConsultParam(businessId);
		// NO_WRAP produces one line with no line breaks, which is what is sent as the JSON string
		// "pic".
		param.put("pic", Base64.encodeToString(data, Base64.NO_WRAP));
		return textConsultMessage(httpRequest("uploadTextConsultPic", param, NEW_ACTION_NAME));
	}

	/**
	 * 结束文字咨询，返回结束消息
	 */
	public ConsultMessage endTextConsult(long businessId) throws Exception {
		// Ends the consult and returns the closing message built from the reply object.
		return textConsultMessage(httpRequest("endTextConsult", textConsultParam(businessId), NEW_ACTION_NAME));
	}

	private JSONObject textConsultParam(long businessId) throws Exception {
		// Ids of 0 or below are rejected, so every text-consult call fails early on an unset id.
		if(businessId <= 0) throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		param.put("busiId", businessId);
		return param;
	}

	private ConsultMessage textConsultMessage(Object result) throws Exception {
		// Shared by the send, upload and end calls: the saved message must come back as a JSON
		// object.
		if(!(result instanceof JSONObject)) throw new Exception("系统错误");
		ConsultMessage msg = new ConsultMessage();
		msg.deserialize((JSONObject) result);
		return msg;
	}

	// ---- 14b: 医生搜索、疾病导诊、医生详情（关注） ----

	/* 按姓名搜索医生(type 1)或药师(type 0) */
	public List<DoctorAbstract> searchDoctorByName(int type, String name) throws Exception {
		// A non-empty name is required; type is sent without checks.
		if(TextUtils.isEmpty(name)) throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try{
			param.put("type", type);
			param.put("name", name);
		}catch(Exception e){
			throw new Exception("系统错误",e);
		}
		// readDoctorList checks for an array and reads each element into DoctorAbstract.
		return readDoctorList(httpRequest("searchDoctorByName", param, NEW_ACTION_NAME));
	}

	/* 疾病导诊：某性别(1女 2男)的身体部位 */
	public List<BodyPart> getBodyParts(int sex) throws Exception {
		// sex is sent without checks.
		JSONObject param = new JSONObject();
		try{
			param.put("sex", sex);
		}catch(Exception e){
			throw new Exception("系统错误",e);
		}
		Object result = httpRequest("getBodyParts", param, NEW_ACTION_NAME);
		if(!(result instanceof JSONArray)) throw new Exception("系统错误");
		JSONArray array = (JSONArray) result;
		List<BodyPart> list = new ArrayList<BodyPart>();
		for(int i=0;i<array.length();i++){
			BodyPart part = new BodyPart();
			part.deserialize(array.getJSONObject(i));
			list.add(part);
		}
		return list;
	}

	/* 疾病导诊：某身体部位、某性别的疾病 */
	public List<DiseaseKeyword> getDiseaseByPart(long partId, int sex) throws Exception {
		JSONObject param = new JSONObject();
		try{
			param.put("partId", partId);
			param.put("sex", sex);
		}catch(Exception e){
			throw new Exception("系统错误",e);
		}
		// Disease list comes back through readKeywords.
		return readKeywords(httpRequest("getDiseaseByPart", param, NEW_ACTION_NAME));
	}

	/* 能看某疾病的医生，分页(page从0开始) */
	public List<DoctorAbstract> searchDoctorByDisease(long diseaseId, int rows, int page) throws Exception {
		// rows must be positive; failures raise a plain Exception.
		if(rows <= 0||page < 0) throw new Exception("参数错误");
		JSONObject param = new JSONObject();
		try{
			param.put("diseaseId", diseaseId);
			param.put("rows", rows);
			param.put("page", page + 1);
		}catch(Exception e){
			throw new Exception("系统错误",e);
		}
		return readDoctorList(httpRequest("searchDoctorByDisease", param, NEW_ACTION_NAME));
	}

	/* 按疾病或症状搜索医生，分页(page从0开始) */
	public List<DoctorAbstract> searchDoctorBySymptom(String keyword, int rows, int page) throws Exception {
		if(TextUtils.isEmpty(keyword)||rows <= 0||page < 0) throw new Exception("参数错误");
		JSONObject param = new JSONObject();
		try{
			param.put("keyword", keyword);
			param.put("rows", rows);
			param.put("page", page + 1);
		}catch(Exception e){
			throw new Exception("系统错误",e);
		}
		return readDoctorList(httpRequest("searchDoctorBySymptom", param, NEW_ACTION_NAME));
	}

	/* 热门搜索词 */
	public List<String> getHotWords() throws Exception {
		// The hot words are a plain array of strings; getString turns any other element into text.
		Object result = httpRequest("getHotWords", null, NEW_ACTION_NAME);
		if(!(result instanceof JSONArray)) throw new Exception("系统错误");
		JSONArray array = (JSONArray) result;
		List<String> list = new ArrayList<String>();
		for(int i=0;i<array.length();i++){
			list.add(array.getString(i));
		}
		return list;
	}

	/* 输入时的联想词：疾病(带id)和搜索词(id为0) */
	public List<DiseaseKeyword> suggestDisease(String keyword) throws Exception {
		// An empty keyword is rejected before the request.
		if(TextUtils.isEmpty(keyword)) throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try{
			param.put("keyword", keyword);
		}catch(Exception e){
			throw new Exception("系统错误",e);
		}
		return readKeywords(httpRequest("suggestDisease", param, NEW_ACTION_NAME));
	}

	/* 关注(type 1)或取消关注(type 2)医生，需登录 */
	public void focusDoctor(String account, int type) throws Exception {
		// The account is required; type is passed through unchecked.
		if(TextUtils.isEmpty(account)) throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try{
			param.put("account", account);
			param.put("type", type);
		}catch(Exception e){
			throw new Exception("系统错误",e);
		}
		httpRequest("focusDoctor", param, NEW_ACTION_NAME);
	}

	/**
	 * Specialised form of readList for DoctorAbstract; deserialize errors propagate as they are
	 * rather than being wrapped.
	 */
	private List<DoctorAbstract> readDoctorList(Object result) throws Exception {
		if(!(result instanceof JSONArray)) throw new Exception("系统错误");
		JSONArray array = (JSONArray) result;
		List<DoctorAbstract> list = new ArrayList<DoctorAbstract>();
		for(int i=0;i<array.length();i++){
			DoctorAbstract doctorAbstract = new DoctorAbstract();
			doctorAbstract.deserialize(array.getJSONObject(i));
			list.add(doctorAbstract);
		}
		return list;
	}

	/**
	 * Same pattern for DiseaseKeyword lists, used by getDiseaseByPart and suggestDisease.
	 */
	private List<DiseaseKeyword> readKeywords(Object result) throws Exception {
		if(!(result instanceof JSONArray)) throw new Exception("系统错误");
		JSONArray array = (JSONArray) result;
		List<DiseaseKeyword> list = new ArrayList<DiseaseKeyword>();
		for(int i=0;i<array.length();i++){
			DiseaseKeyword keyword = new DiseaseKeyword();
			keyword.deserialize(array.getJSONObject(i));
			list.add(keyword);
		}
		return list;
	}

	// ---- 健康监测（ui/health：自我监测、关心的人、亲情号） ----

	/*测量设备应用上传测量数据的地址*/
	public String getUploadDataUrl() {
		// Gives httpUrl + "/appService/appTwo!uploadMeasure.action", the same endpoint
		// uploadMeasure posts to.
		return getHttpAbsoluteUrl(SERVER_CONTEXT) + "/" + NEW_ACTION_NAME + "!uploadMeasure.action";
	}

	/*服务端页面的地址*/
	public String getPageUrl(String page) {
		// "page/" has no leading slash, so getHttpAbsoluteUrl adds one: page "a.html" becomes
		// httpUrl + "/page/a.html".
		return getHttpAbsoluteUrl("page/" + page);
	}

	/*将结果数组读成对象列表*/
	private <T extends JsonSerializable> List<T> readList(Object result, Class<T> type) throws Exception {
		// Generic list reader: type needs an accessible no-argument constructor for newInstance,
		// and any creation or deserialize failure is rethrown as the system error.
		if(!(result instanceof JSONArray)) throw new Exception("系统错误");
		try {
			JSONArray array = (JSONArray) result;
			List<T> list = new ArrayList<T>();
			for(int i=0;i<array.length();i++){
				// A fresh instance per element, so entries never share state.
				T item = type.newInstance();
				item.deserialize(array.getJSONObject(i));
				list.add(item);
			}
			return list;
		} catch (Exception e) {
			throw new Exception("系统错误",e);
		}
	}

	/*最近一次测量的记录，还没有测量时为空列表*/
	public List<HealthRecord> getLatestMeasure() throws Exception {
		// No parameters; an empty array yields an empty list.
		return readList(httpRequest("getLatestMeasure", null, NEW_ACTION_NAME), HealthRecord.class);
	}

	/*最近rows次测量，按测量时间先后排列*/
	public List<MeasureResult> getRecentMeasures(int rows) throws Exception {
		JSONObject param = new JSONObject();
		// rows is sent without a range check.
		param.put("rows", rows);
		return readList(httpRequest("getRecentMeasures", param, NEW_ACTION_NAME), MeasureResult.class);
	}

	/*某月（yyyy-MM）的测量；account为空时是自己的，否则是关心的人的*/
	public List<MeasureResult> getMonthMeasures(String month, String account) throws Exception {
		// month must be non-empty; a null account is dropped by put, so the server receives only
		// the month.
		if(TextUtils.isEmpty(month)) throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		param.put("month", month);
		param.put("account", account);
		return readList(httpRequest("getMonthMeasures", param, NEW_ACTION_NAME), MeasureResult.class);
	}

	/*一次测量的详情和医生的建议；account为空时是自己的测量，否则是关心的人的*/
	public MeasureDetail getMeasureDetail(long id, String account) throws Exception {
		// A null account is left out of the request, the same as in getMonthMeasures.
		JSONObject param = new JSONObject();
		param.put("id", id);
		param.put("account", account);
		Object result = httpRequest("getMeasureDetail", param, NEW_ACTION_NAME);
		if(!(result instanceof JSONObject)) throw new Exception("系统错误");
		MeasureDetail detail = new MeasureDetail();
		detail.deserialize((JSONObject) result);
		return detail;
	}

	/**
	 * 上传测量结果，保存后的测量（id等）写回result
	 * @return 能否免费签约医生
	 */
	public boolean uploadMeasure(MeasureResult result) throws Exception {
		// The measurement serializes itself as the request.
		JSONObject param = new JSONObject();
		result.serialize(param);
		Object answer = httpRequest("uploadMeasure", param, NEW_ACTION_NAME);
		if(!(answer instanceof JSONObject)) throw new Exception("系统错误");
		// The same object is filled from the reply, so server-assigned fields such as the id
		// overwrite what was sent.
		result.deserialize((JSONObject) answer);
		// optBoolean gives false when "canFree" is missing.
		return ((JSONObject) answer).optBoolean("canFree");
	}

	/*我关心的人*/
	public List<UserInfo> getFriends() throws Exception {
		// Friend list, read into UserInfo objects.
		return readList(httpRequest("getFriends", null, NEW_ACTION_NAME), UserInfo.class);
	}

	/*按账号（或名片编号flegId）取一个人的名片*/
	public UserInfo getFriendCard(String account, String flegId) throws Exception {
		// Either value may be null; put leaves out a null one, so the server gets only the key
		// that was supplied.
		JSONObject param = new JSONObject();
		param.put("account", account);
		param.put("flegId", flegId);
		Object result = httpRequest("getFriendCard", param, NEW_ACTION_NAME);
		if(!(result instanceof JSONObject)) throw new Exception("系统错误");
		UserInfo userInfo = new UserInfo();
		userInfo.deserialize((JSONObject) result);
		return userInfo;
	}

	/*添加关心的人（按账号或名片编号flegId）*/
	public void addFriend(String account, String flegId) throws Exception {
		// Same either-or parameter rule as getFriendCard.
		JSONObject param = new JSONObject();
		param.put("account", account);
		param.put("flegId", flegId);
		httpRequest("addFriend", param, NEW_ACTION_NAME);
	}

	/*删除关心的人*/
	public void delFriend(String account) throws Exception {
		// The account is sent as given, without checks.
		JSONObject param = new JSONObject();
		param.put("account", account);
		httpRequest("delFriend", param, NEW_ACTION_NAME);
	}

	/*修改关心的人的备注*/
	public void updateFriendRemark(String account, String remark) throws Exception {
		JSONObject param = new JSONObject();
		param.put("account", account);
		param.put("remark", remark);
		httpRequest("updateFriendRemark", param, NEW_ACTION_NAME);
	}

	/*亲情号和提醒阈值*/
	public KinshipInfo getKinship() throws Exception {
		// The kinship settings must come back as a JSON object.
		Object result = httpRequest("getKinship", null, NEW_ACTION_NAME);
		if(!(result instanceof JSONObject)) throw new Exception("系统错误");
		KinshipInfo info = new KinshipInfo();
		info.deserialize((JSONObject) result);
		return info;
	}

	/*保存亲情号和提醒阈值*/
	public void saveKinship(KinshipInfo info) throws Exception {
		// info must not be null; it serializes itself as the request body.
		JSONObject param = new JSONObject();
		info.serialize(param);
		httpRequest("saveKinship", param, NEW_ACTION_NAME);
	}

	// ---- 城市、我的反馈、邀请码、我的关注、销售某药品的药店（area 16） ----

	/* 可选的全部城市，按拼音排序 */
	public List<City> getCityList() throws Exception {
		// City list, read into City objects through readList.
		return readList(httpRequest("getCityList", null, NEW_ACTION_NAME), City.class);
	}

	/* 名称含关键字或拼音以关键字开头的城市 */
	public List<City> searchCity(String keyword) throws Exception {
		if(TextUtils.isEmpty(keyword)) throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try{
			param.put("keyword", keyword);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		return readList(httpRequest("searchCity", param, NEW_ACTION_NAME), City.class);
	}

	/* 当前用户提交过的意见反馈，新的在前 */
	public List<Feedback> getFeedbackList() throws Exception {
		// This call goes to the old action, unlike the other list calls in this group.
		return readList(httpRequest("getAdviceList", null, OLD_ACTION_NAME), Feedback.class);
	}

	/* 填写别人的邀请码，每个用户只能填一次 */
	public void submitInviteCode(String code) throws Exception {
		// An empty code is rejected; any rule on how often a code may be entered is enforced by
		// the server.
		if(TextUtils.isEmpty(code)) throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try{
			param.put("code", code);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		httpRequest("submitInviteCode", param, NEW_ACTION_NAME);
	}

	/* 我关注的医生 */
	public List<DoctorAbstract> getFocusDoctors() throws Exception {
		// Each focus list is read through readList into its own model type.
		return readList(httpRequest("getFocusDoctorList", null, NEW_ACTION_NAME), DoctorAbstract.class);
	}

	/* 我关注的医院 */
	public List<Hospital> getFocusHospitals() throws Exception {
		return readList(httpRequest("getFocusHospitalList", null, NEW_ACTION_NAME), Hospital.class);
	}

	/* 我关注的药店 */
	public List<StoreInfo> getFocusStores() throws Exception {
		return readList(httpRequest("getFocusStoreList", null, NEW_ACTION_NAME), StoreInfo.class);
	}

	/**
	 * 附近销售某药品的药店，带该药的价格和与用户的距离
	 * @param drugId 药品id（为0时按条码查）
	 * @param scanId 药品条码
	 */
	public List<StoreInfo> getDrugStoresOnSale(long drugId, String scanId, double longitude, double latitude) throws Exception {
		// At least one of drugId (non-zero) or scanId (non-empty) is required; a null scanId is
		// left out of the request.
		if(drugId == 0 && TextUtils.isEmpty(scanId)) throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try{
			param.put("drugId", drugId);
			param.put("scanId", scanId);
			param.put("longitude", longitude);
			param.put("latitude", latitude);
		}catch(Exception e){
			throw new Exception("系统错误", e);
		}
		return readList(httpRequest("getDrugStoresOnSale", param, NEW_ACTION_NAME), StoreInfo.class);
	}

	// ---- 个人健康档案（personal health file）：病史、过敏史、生活习惯、就医记录 ----

	/**
	 * 病史：type 0本人既往病史，1父亲，2母亲，3兄妹，4父亲的父母，5母亲的父母
	 */
	public List<MedicalHistory> getMedicalHistory(int type) throws Exception {
		// type is sent unchecked and JSONException from put propagates directly, since there is no
		// try block here.
		JSONObject param = new JSONObject();
		param.put("type", type);
		Object result = httpRequest("getMedicalHistory", param, NEW_ACTION_NAME);
		if(!(result instanceof JSONArray)) throw new Exception("系统错误");
		JSONArray array = (JSONArray)result;
		List<MedicalHistory> list = new ArrayList<MedicalHistory>();
		for(int i=0;i< array.length();i++){
			MedicalHistory history = new MedicalHistory();
			history.deserialize(array.getJSONObject(i));
			list.add(history);
		}
		return list;
	}

	/**
	 * 添加一条病史，返回其ID
	 */
	public long addMedicalHistory(int type, String diseaseName, String recordTime) throws Exception {
		// A disease name is required; a null recordTime is left out.
		if(TextUtils.isEmpty(diseaseName)) throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		param.put("type", type);
		param.put("diseaseName", diseaseName);
		param.put("recordTime", recordTime);
		Object result = httpRequest("addMedicalHistory", param, NEW_ACTION_NAME);
		if(!(result instanceof Number)) throw new Exception("系统错误");
		return ((Number)result).longValue();
	}

	/**
	 * 修改一条病史的疾病名称和记录时间
	 */
	public void updateMedicalHistory(MedicalHistory history) throws Exception {
		// Rejects a null history or an empty disease name; the object serializes its own id and
		// fields.
		if(history == null || TextUtils.isEmpty(history.getDiseaseName())) throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		history.serialize(param);
		httpRequest("updateMedicalHistory", param, NEW_ACTION_NAME);
	}

	/**
	 * Deletes by id with no range check.
	 */
	public void deleteMedicalHistory(long id) throws Exception {
		JSONObject param = new JSONObject();
		param.put("id", id);
		httpRequest("deleteMedicalHistory", param, NEW_ACTION_NAME);
	}

	/**
	 * 可选的名称：type 1食物过敏原，2接触过敏原，3药物过敏原，4疾病
	 */
	public List<String> getDiseaseOptions(int type) throws Exception {
		// Returns the option names as plain strings.
		JSONObject param = new JSONObject();
		param.put("type", type);
		Object result = httpRequest("getDiseaseOptions", param, NEW_ACTION_NAME);
		if(!(result instanceof JSONArray)) throw new Exception("系统错误");
		JSONArray array = (JSONArray)result;
		List<String> list = new ArrayList<String>();
		for(int i=0;i< array.length();i++){
			list.add(array.getString(i));
		}
		return list;
	}

	/**
	 * 全部过敏史（食物、接触、药物）
	 */
	public List<AllergyItem> getAllergyList() throws Exception {
		// All allergy entries in one list; each element is read into AllergyItem.
		Object result = httpRequest("getAllergyList", null, NEW_ACTION_NAME);
		if(!(result instanceof JSONArray)) throw new Exception("系统错误");
		JSONArray array = (JSONArray)result;
		List<AllergyItem> list = new ArrayList<AllergyItem>();
		for(int i=0;i< array.length();i++){
			AllergyItem item = new AllergyItem();
			item.deserialize(array.getJSONObject(i));
			list.add(item);
		}
		return list;
	}

	/**
	 * A non-empty name is required; type is passed through.
	 */
	public void addAllergy(int type, String name) throws Exception {
		if(TextUtils.isEmpty(name)) throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		param.put("type", type);
		param.put("name", name);
		httpRequest("addAllergy", param, NEW_ACTION_NAME);
	}

	/**
	 * Deletes by id with no range check.
	 */
	public void deleteAllergy(long id) throws Exception {
		JSONObject param = new JSONObject();
		param.put("id", id);
		httpRequest("deleteAllergy", param, NEW_ACTION_NAME);
	}

	/**
	 * 生活习惯
	 */
	public HabitInfo getHabit() throws Exception {
		// The habit record must come back as a JSON object.
		Object result = httpRequest("getHabit", null, NEW_ACTION_NAME);
		if(!(result instanceof JSONObject)) throw new Exception("系统错误");
		HabitInfo habit = new HabitInfo();
		habit.deserialize((JSONObject)result);
		return habit;
	}

	/**
	 * 保存生活习惯的一项：type 0吸烟年数，1每天支数，2饮酒习惯，3每次两数，4劳动强度，5运动强度，6每周运动次数，7运动分钟
	 */
	public void saveHabit(int type, int value) throws Exception {
		// Saves one habit value at a time, selected by type; neither number is checked.
		JSONObject param = new JSONObject();
		param.put("type", type);
		param.put("value", value);
		httpRequest("saveHabit", param, NEW_ACTION_NAME);
	}

	/**
	 * 一次就医记录的详情
	 */
	public CaseDetail getCaseDetail(long caseId) throws Exception {
		// caseParam builds {"caseId": id} for every case call.
		Object result = httpRequest("getCaseDetail", caseParam(caseId), NEW_ACTION_NAME);
		if(!(result instanceof JSONObject)) throw new Exception("系统错误");
		CaseDetail detail = new CaseDetail();
		detail.deserialize((JSONObject)result);
		return detail;
	}

	/**
	 * 新建就医记录（就医时间、医院、科室、医生），返回其ID
	 */
	public long addCase(String visitTime, String hospital, String department, String doctorName) throws Exception {
		// A new case is sent with caseId 0; the server answers with the new id as a number.
		JSONObject param = caseParam(0);
		param.put("visitTime", visitTime);
		param.put("hospital", hospital);
		param.put("department", department);
		param.put("doctorName", doctorName);
		Object result = httpRequest("addCase", param, NEW_ACTION_NAME);
		if(!(result instanceof Number)) throw new Exception("系统错误");
		return ((Number)result).longValue();
	}

	/**
	 * Sends the same fields as addCase to "updateCase", with the given id.
	 */
	public void updateCase(long caseId, String visitTime, String hospital, String department, String doctorName) throws Exception {
		JSONObject param = caseParam(caseId);
		param.put("visitTime", visitTime);
		param.put("hospital", hospital);
		param.put("department", department);
		param.put("doctorName", doctorName);
		httpRequest("updateCase", param, NEW_ACTION_NAME);
	}

	/**
	 * 保存病情自述
	 */
	public void saveCaseProsecution(long caseId, String prosecution) throws Exception {
		// Uses "updateCase" with only caseId and "prosecution", so the server updates just that
		// field.
		JSONObject param = caseParam(caseId);
		param.put("prosecution", prosecution);
		httpRequest("updateCase", param, NEW_ACTION_NAME);
	}

	/**
	 * 保存医生诊断
	 */
	public void saveCaseDiagnosis(long caseId, String diagnosis) throws Exception {
		// Also uses "updateCase", sending only caseId and "diagnosis".
		JSONObject param = caseParam(caseId);
		param.put("diagnosis", diagnosis);
		httpRequest("updateCase", param, NEW_ACTION_NAME);
	}

	/**
	 * 给就医记录加一张已上传到文件服务的图片（"groupN/..."）
	 */
	public void addCasePic(long caseId, String picUrl) throws Exception {
		// Attaches a picture name that uploadFile returned earlier; the name is sent as given.
		JSONObject param = caseParam(caseId);
		param.put("picUrl", picUrl);
		httpRequest("addCasePic", param, NEW_ACTION_NAME);
	}

	public void deleteCasePic(long caseId, String picUrl) throws Exception {
		JSONObject param = caseParam(caseId);
		param.put("picUrl", picUrl);
		httpRequest("deleteCasePic", param, NEW_ACTION_NAME);
	}

	/**
	 * No id check, so addCase can pass 0 through it.
	 */
	private JSONObject caseParam(long caseId) throws Exception {
		JSONObject param = new JSONObject();
		param.put("caseId", caseId);
		return param;
	}

	/**
	 * 把文件上传到文件服务（服务器地址类型6），返回其在文件服务上的名称"groupN/M00/..."
	 */
	public String uploadFile(ServerAddress server, String path) throws Exception {
		// The extension is whatever follows the last dot: "a/b.jpg" gives "jpg", and a path
		// without a dot gives "".
		int dot = path.lastIndexOf('.');
		String ext = dot < 0 ? "" : path.substring(dot + 1);
		// The extension is URL-encoded into the query, and the whole file is posted as the body.
		return fileRequest(server, "upload?ext=" + URLEncoder.encode(ext, "UTF-8"), new File(path));
	}

	/**
	 * 删除文件服务上的文件：组名和组内的文件名
	 */
	public void deleteFile(ServerAddress server, String group, String fileName) throws Exception {
		// Group and file name are each URL-encoded; no body is sent.
		fileRequest(server, "delete?group=" + URLEncoder.encode(group, "UTF-8")
				+ "&file=" + URLEncoder.encode(fileName, "UTF-8"), null);
	}

	private String fileRequest(ServerAddress server, String command, File file) throws Exception {
		// A null server is rejected before any connection is opened.
		if(server == null) throw new IllegalArgumentException("参数错误");
		HttpURLConnection c = null;
		try {
			// Always uses plain HTTP to the server's address and port, with the command after
			// "/fileService/", e.g. ".../fileService/upload?ext=jpg".
			c = (HttpURLConnection) new URL("http://" + server.getAddress() + ":" + server.getPort()
					+ "/fileService/" + command).openConnection();
			c.setConnectTimeout(15000);
			c.setReadTimeout(15000);
			// setDoOutput makes this a POST even when no file is sent, as for delete.
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			// The file is streamed in 4096-byte chunks, so large files are not held in memory as a
			// whole.
			if(file != null){
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[4096];
					int n;
					while((n = in.read(buf)) > 0) out.write(buf, 0, n);
				} finally {
					in.close();
				}
			}
			// Closing the output stream finishes the body before the status is read.
			out.close();
			// Only 200 counts as success; this Exception is not an IOException, so it passes
			// through with its own message.
			if(c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new Exception("文件服务失败");
			// The reply body, trimmed of surrounding whitespace, is the result, such as the stored
			// file name for an upload.
			return inputToString(c.getInputStream()).trim();
		} catch (IOException e) {
			// I/O failures from connect, write or read are wrapped with the connection-failure
			// message.
			throw new Exception("连接服务失败", e);
		} finally {
			// The connection is released whether the call succeeds or fails.
			if(c != null) c.disconnect();
		}
	}

	// 监听用户未登录的接口
	public interface OnNoLoginListenner{
		/**
		 * Called by httpRequest when the server reports -7, before the exception reaches the
		 * caller.
		 */
		void onNoLogin();
	}
}
