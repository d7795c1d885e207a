/*
 * Sends JSON requests to the message push service and unpacks the replies into group messages,
 * group statuses and unread counts. setServiceInfo and setTokenId must both be called first,
 * because httpRequest refuses to run without an IP and a token. Every public call goes through the
 * synchronized httpRequest. It adds the token, posts the JSON body, keeps the session cookie,
 * checks resultCode and returns the "result" part. Transport failures come back as EM_CONNECT,
 * unreadable replies as EM_SYSTEM, and nonzero result codes as MessageClientException.
 */
package com.welvidex.appclient.message;

import android.text.TextUtils;

import com.welvidex.appclient.AppClient;
import com.welvidex.appclient.app.ServerAddress;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientMessageClient {

    protected static final String EM_SYSTEM="系统错误";
    protected static final String EM_CONNECT="连接服务失败";
    /**
     * Forms the first path segment after host and port in every request URL.
     */
    private String SERVICE_NAME = "msgPush";

    public void setOnNoLoginListenner(AppClient.OnNoLoginListenner onNoLoginListenner) {
        this.onNoLoginListenner = onNoLoginListenner;
    }

    private AppClient.OnNoLoginListenner onNoLoginListenner;
    private String tokenId;
    private String SERVICE_IP;
    private String SERVICE_PORT;

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    private String getHttpAbsoluteUrl(String action) {
        String url = "http://" + SERVICE_IP + ":" + SERVICE_PORT + "/" + SERVICE_NAME + "/" + action;
        return url;
    }

    public void setServiceInfo(ServerAddress serverAddress) {
        SERVICE_IP = serverAddress.getAddress();
        SERVICE_PORT = serverAddress.getPort() + "";
    }

    /**
     * Holds the last non-empty Set-Cookie header from a successful reply. Each later request on
     * this instance sends it back.
     */
    private String cookie;


    /**
     * Collects the whole stream before decoding it as UTF-8, so a multibyte character split across
     * two 1024-byte reads still decodes correctly. Reading stops when read returns 0 or -1.
     */
    private String inputToString(InputStream inputStream) throws IOException {
        byte[] buf = new byte[1024];
        int length = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while ((length = inputStream.read(buf)) > 0) {
            out.write(buf, 0, length);
        }
        return out.toString("UTF-8");
    }

    /**
     * Being synchronized means one request per instance runs at a time, so cookie reads and writes
     * do not interleave. A null param is replaced with an empty object so tokenId can always be
     * added. A non-null param is changed in place and keeps the added token.
     */
    protected synchronized Object httpRequest(JSONObject param, String action) throws Exception {
        if (TextUtils.isEmpty(SERVICE_IP)) {
            throw new Exception("没有设置消息服务ip");
        }
        if (TextUtils.isEmpty(tokenId)) {
            throw new Exception("tokenId为空");
        }

        if (param == null) {
            param = new JSONObject();
        }
        String url = null;
        param.put("tokenId", tokenId);
        url = getHttpAbsoluteUrl(action);

        HttpURLConnection httpConnection = null;
        PrintWriter writer = null;
        BufferedReader reader = null;
        int code;
        String str;
        try {
            URL cUrl = new URL(String.format(url));
            httpConnection = (HttpURLConnection) cUrl.openConnection();

            // Writing a request body to getOutputStream makes HttpURLConnection send a POST. Both
            // timeouts are 15 seconds.
            httpConnection.setDoOutput(true);
            httpConnection.setDoInput(true);
            httpConnection.setRequestProperty("Cache-Control", "no-cache");
            httpConnection.setRequestProperty("Content-Type", "text/html;charset=UTF-8");
            httpConnection.setRequestProperty("Accept", "text/html;charset=UTF-8");
            if (cookie != null) {
                httpConnection.addRequestProperty("Cookie", cookie);
            }
            httpConnection.setConnectTimeout(15000);
            httpConnection.setReadTimeout(15000);
            httpConnection.connect();


            if (param != null) {
                writer = new PrintWriter(httpConnection.getOutputStream());
                writer.write(param.toString());
                writer.flush();
            }

            // getInputStream throws for error statuses such as 404 or 500. Those cases end up in
            // the catch below and surface as EM_CONNECT.
            code = httpConnection.getResponseCode();
            str = inputToString(httpConnection.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(EM_CONNECT);
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            try {
                if (writer != null) {
                    writer.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Accepts status codes from 200 through 300 inclusive; any other code becomes EM_CONNECT.
        if (code >= 200 && code <= 300) {
            //保存会话Cookie
            String newCookie = httpConnection.getHeaderField("Set-Cookie");
            if (!TextUtils.isEmpty(newCookie)) {
                cookie = newCookie;
            }
            JSONObject jsonObject = null;
            int resultCode = 0;
            try {
                jsonObject = new JSONObject(str);
                // The reply body must be a JSON object with an integer resultCode. Anything else
                // becomes EM_SYSTEM.
                resultCode = jsonObject.getInt("resultCode");
            } catch (Exception e) {
                throw new Exception(EM_SYSTEM);
            }
            // For resultCode -4 with a listener set, the listener is notified and the method still
            // returns "result". For example, code -7 instead throws a MessageClientException whose
            // getCode() is -7.
            if (resultCode != 0) {
                //-4: 未找到该用户信息，交给未登录监听处理
                if (resultCode == -4 && onNoLoginListenner != null) {
                    onNoLoginListenner.onNoLogin();
                } else {
                    MessageClientException clientException = new MessageClientException(resultCode);
                    throw clientException;
                }
            }
            return jsonObject.opt("result");
        } else {
            throw new Exception(EM_CONNECT);
        }
    }

    /**
     * 获取群消息
     */

    public List<AppMessege> getGroupMessage(long groupId) throws Exception {
        JSONObject param = new JSONObject();
        param.put("groupId", groupId);

        Object result = httpRequest(param, "group/getGroupMessage");
        // A result that is present but not an array fails this cast with ClassCastException
        // outside the try. A null result passes the cast and then fails on length() inside the
        // try, which becomes EM_SYSTEM.
        JSONArray jsonArray = (JSONArray) result;
        List<AppMessege> list = new ArrayList<AppMessege>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                AppMessege appMessege = new AppMessege();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                appMessege.deserialize(jsonObject);
                list.add(appMessege);
            }
            return list;

        } catch (Exception e) {
            throw new Exception(EM_SYSTEM);
        }
    }


    /**
     * 获取消息分组里面的信息状态
     */
    public List<GroupStatus> getGroupStatus() throws Exception {
        // A null param means the body carries only the tokenId.
        Object result = httpRequest(null, "unread/getGroupStatus");
        JSONArray jsonArray = (JSONArray) result;
        List<GroupStatus> list = new ArrayList<GroupStatus>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                GroupStatus groupStatus = new GroupStatus();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                groupStatus.deserialize(jsonObject);
                list.add(groupStatus);
            }
            return list;

        } catch (Exception e) {
            throw new Exception(EM_SYSTEM);
        }
    }

    /**
     * 根据组ID清除组里面的未读消息数
     */
    public void clearUnreadCount(long groupId) throws Exception {
        JSONObject param = new JSONObject();
        param.put("groupId", groupId);
        httpRequest(param, "unread/clearCount");
    }


    /**
     * 获取所有未读信息数
     */
    public int getUnreadMessagesCount() throws Exception {
        // Parses the string form of "result", so both 12 and "12" give 12. A missing or
        // non-numeric result is swallowed and reported as 0.
        Object result = httpRequest(null, "unread/getUnreadCount");
        int unreadCount = 0;
        try {
            String string = result.toString();
            int i = Integer.parseInt(string);
            unreadCount = i;

        } catch (Exception e) {

        }
        return unreadCount;
    }

    /**
     * 删除某条消息
     */
    public void deleteMessageById(long msgId, long groupId) throws Exception {
        // Both ids are sent together and the reply's "result" is ignored. A failure shows up only
        // as an exception from httpRequest.
        JSONObject param = new JSONObject();
        param.put("msgId", msgId);
        param.put("groupId", groupId);
        httpRequest(param, "msg/deleteMsg");
    }

}
