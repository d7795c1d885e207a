/*
 * Speaks a framed command protocol with a server over a TcpClient, where every frame is a 9-byte
 * CommandHead followed by an optional protobuf body of at most 51200 bytes. Outgoing requests are
 * written header first, then any protobuf body, and several bodies carry a JSON string built from
 * a JsonSerializable. Incoming bytes arrive through onRecv, which assembles one frame at a time in
 * a single reused ByteBuffer and passes each complete frame to processCommand. processCommand
 * parses the body by command code, updates the login flag and the current business and proxy data,
 * and reports the result through CommandClient$Callback. start must succeed before any send; until
 * then every send is silently dropped.
 */
package com.welvidex.ftnetclient;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.a.a.MessageLite;
import com.welvidex.ftnetclient.client.Business$business_content;
import com.welvidex.ftnetclient.client.Business$client_login_content;
import com.welvidex.ftnetclient.client.Business$client_login_content$Builder;
import com.welvidex.ftnetclient.client.Business$login_response_content;
import com.welvidex.ftnetclient.client.Business$match_failure_content;
import com.welvidex.ftnetclient.client.Business$match_success_content;
import com.welvidex.ftnetclient.client.Business$match_wait_content;
import com.welvidex.ftnetclient.client.Business$mobile_login_content;
import com.welvidex.ftnetclient.client.Business$mobile_login_content$Builder;
import com.welvidex.ftnetclient.client.CommandHead;
import com.welvidex.ftnetclient.client.TcpClient;
import com.welvidex.ftnetclient.client.TcpClient$Callback;
import com.welvidex.ftnetclient.message.AVControlParam;
import com.welvidex.ftnetclient.message.CoordinateInfo;
import com.welvidex.ftnetclient.message.JsonSerializable;
import com.welvidex.ftnetclient.message.LoginParam;
import com.welvidex.ftnetclient.message.RecommendDrug;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 命令客户端,负责与服务器建立tcp连接并收发命令
 */
public class CommandClient implements TcpClient$Callback{

    private static final String TAG = "CommandClient";
    /**
     * Largest accepted body, 1024*50 = 51200 bytes; onRecv discards any header that announces
     * more.
     */
    private static final int MAX_BODY_SIZE = 1024*50;

    /**
     * HARDWARE and MODEL are joined by a single space, HARDWARE first.
     */
    public static String getDeviceType(){
        return Build.HARDWARE+" "+Build.MODEL;
    }

    public static String getOsVersion(){
        return Build.VERSION.RELEASE;
    }

    private boolean logined;
    /**
     * Set from a match success (command 11) and reset to 0 when a business end (command 27) is
     * received. Every outgoing avControl, endBusiness, sendCoordinate and sendImage request
     * carries it, so before a match they carry 0.
     */
    private int businessId;
    /**
     * The proxy address and port are kept until the next match success; a business end and stop
     * leave them as they are.
     */
    private String proxyServerIp;
    private int proxyServerPort;

    /**
     * Null until start succeeds and again after stop or a failed open; both send methods and
     * getStatus check it for null.
     */
    private TcpClient tcpClient;
    // 9字节命令头 + 最大包体
    private ByteBuffer byteBuffer = ByteBuffer.allocate( 9 + MAX_BODY_SIZE);
    /**
     * May be null, in which case both command and status notifications are skipped.
     */
    private CommandClient$Callback callback;

    /**
     * Fills jsonSerializable from a JSON string. An empty string or a null target makes it a
     * no-op, and malformed JSON is printed and swallowed, so the caller still passes the object
     * on.
     */
    private static void deserializeJson(JsonSerializable jsonSerializable, String jsonValue){
        if (TextUtils.isEmpty(jsonValue)||jsonSerializable == null){
            return;
        }

        try {
            jsonSerializable.deserialize(new JSONObject(jsonValue));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only once onRecv holds a complete frame in byteBuffer, with the header in bytes 0..8
     * and the body after it. A parse failure is logged and the callback is not fired. An unknown
     * command code parses nothing and still reaches the callback with rtValue 0 and a null message
     * and payload.
     */
    private void processCommand(CommandHead commandHead){
        int command = commandHead.getCommand();
        byte[] body = null;
        if (commandHead.getBodySize()>0){
            // flip sets the limit to the bytes received and rewinds to 0, and moving to position 9
            // skips the header so only the body is copied. Example: a 100-byte body gives limit
            // 109 and copies bytes 9..108.
            byteBuffer.flip();
            byteBuffer.position(9);
            body = new byte[commandHead.getBodySize()];
            byteBuffer.get(body);
        }

        // These are the defaults passed to the callback; each branch overwrites only the ones its
        // command uses.
        int rtValue = 0;
        String rtMsg = null;
        JsonSerializable jsonSerializable = null;
        String log = "";
        try {


            // Here command 2 is the login reply; login uses the same code for its request.
            if (command == 2) {

                // 登录应答
                Business$login_response_content content = Business$login_response_content.parseFrom(body);
                rtValue = content.getRtValue();
                log = content.toString();

                if (rtValue == 0){
                    // Only rtValue 0 marks the client logged in; logout sets it back to false.
                    logined = true;
                }


            }else if (command == 10){

                // 匹配等待
                Business$match_wait_content content = Business$match_wait_content.parseFrom(body);
                // For a wait notice, rtValue carries the wait count rather than a status.
                rtValue = content.getWaitCount();
                log = content.toString();



            }else if (command == 11){

                // 匹配成功
                Business$match_success_content content = Business$match_success_content.parseFrom(body);
                // Stored so later requests and the proxy getters can use them, while the druggist
                // account goes to the callback as rtMsg.
                businessId = content.getBusinessId();
                proxyServerIp = content.getProxyServerIp();
                proxyServerPort = content.getProxyServerPort();
                rtMsg = content.getDruggistAccount();
                log = content.toString();


            }else if (command == 12){

                // 匹配失败
                Business$match_failure_content content = Business$match_failure_content.parseFrom(body);
                // rtValue carries the match error code.
                rtValue = content.getMatchError();
                log = content.toString();


            }else if (command == 20){

                // Command 20 delivers its payload as a plain string in rtMsg.
                Business$business_content content = Business$business_content.parseFrom(body);
                rtMsg = content.getStringValue();
                log = content.toString();


            }else if (command == 26){

                // Command 26 carries JSON, which is decoded into a RecommendDrug and passed as the
                // callback payload.
                Business$business_content content = Business$business_content.parseFrom(body);
                RecommendDrug recommendDrug = new RecommendDrug();
                deserializeJson(recommendDrug,content.getJsonValue());
                jsonSerializable = recommendDrug;
                log = content.toString();


            }else if (command == 21){

                // 音视频控制
                Business$business_content content = Business$business_content.parseFrom(body);
                // Same code 21 as the avControl request; the JSON body is decoded into an
                // AVControlParam.
                AVControlParam param = new AVControlParam();
                deserializeJson(param,content.getJsonValue());
                jsonSerializable = param;
                log = content.toString();


            }else if (command == 27){

                // 业务结束
                Business$business_content content = Business$business_content.parseFrom(body);
                // rtValue carries the business result, and businessId returns to 0 so later
                // requests no longer carry the ended business.
                rtValue = content.getIntValue();
                log = content.toString();
                businessId = 0;


            }else if (command == 31){

                // Command 31 is only parsed and logged; the callback receives the defaults.
                Business$business_content content = Business$business_content.parseFrom(body);
                log = content.toString();
            }

        }catch (Exception e){
            // The frame is dropped without notifying the callback; onRecv still clears the buffer
            // after this returns.
            Log.e(TAG, "processCommand fail:"+command, e);
            return;
        }

        Log.e(TAG, String.format("recv command :%s(%d) \n%s",CommandHead.getCommandString(command),command, log));

        if (callback != null){
            callback.onCommand(command,rtValue,rtMsg,jsonSerializable);
        }

    }

    /**
     * Sends a header-only frame with body size 0, and does nothing when not started.
     */
    private void send(int command){
        if (tcpClient != null){
            CommandHead commandHead = new CommandHead(command,0);
            tcpClient.send(commandHead.getBytes());
            Log.e(TAG, String.format("send command :%s(%d) ",CommandHead.getCommandString(command),command));
        }
    }

    /**
     * Header and body go out as two separate tcpClient.send calls, header first, so the receiver
     * learns the body length before the body. A null messageLite throws at the assert when
     * assertions are enabled, and at toByteArray otherwise.
     */
    private void send(int command,MessageLite messageLite){
        if (tcpClient != null){
            assert messageLite!=null;
            byte[] body = messageLite.toByteArray();
            CommandHead commandHead = new CommandHead(command,body.length);
            tcpClient.send(commandHead.getBytes());
            tcpClient.send(body);
            Log.e(TAG, String.format("send command :%s(%d) \n%s",CommandHead.getCommandString(command),command,messageLite.toString()));
        }
    }

    /**
     * Returns null for a null object; otherwise it returns the JSON text of a fresh JSONObject
     * filled by serialize.
     */
    private static String serializeJson(JsonSerializable jsonSerializable){

        if (jsonSerializable == null){
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        jsonSerializable.serialize(jsonObject);
        return jsonObject.toString();
    }

    /**
     * 请求音视频控制
     */
    public void avControl(AVControlParam param){

        // Command 21 request, carrying the current businessId and the parameters as JSON.
        Business$business_content content = Business$business_content
                .newBuilder()
                .setBusinessId(businessId)
                .setJsonValue( serializeJson(param) )
                .build();

        send(21,content);
    }

    /**
     * 结束业务
     * @param result 通话结果
     */
    public void endBusiness(int result){

        // Sends command 27. The local businessId is kept until the server's own command 27 arrives
        // in processCommand.
        Business$business_content content = Business$business_content
                .newBuilder()
                .setBusinessId(businessId)
                .setIntValue(result)
                .build();

        send(27,content);
    }

    public int getBusinessId() {
        return businessId;
    }

    public CommandClient$Callback getCallback() {
        return callback;
    }

    public String getProxyServerIp() {
        return proxyServerIp;
    }

    public int getProxyServerPort() {
        return proxyServerPort;
    }

    /**
     * 返回连接状态 {@link TcpClient#STATUS_CONNECTING TcpClient#STATUS_CONNECTING...}
     */
    public int getStatus(){
        // Reports STATUS_CONNECTING whenever there is no TcpClient, which covers the time before
        // start, after stop and after a failed open.
        return tcpClient==null? TcpClient.STATUS_CONNECTING:tcpClient.getStatus();
    }

    /**
     * 发送心跳包
     */
    public void heart(){
        // Command 7 carries no body.
        send(7);
    }

    public boolean isLogined() {
        return logined;
    }

    /**
     * 以手机身份登录
     */
    public void login(LoginParam param,int needStratey,String desginatedId){

        // A null param, or one with neither deviceId nor account, is rejected and nothing is sent.
        if (param == null){

            Log.e(TAG, "param==null");
            return;

        } else if ( TextUtils.isEmpty(param.getDeviceId()) && TextUtils.isEmpty(param.getAccount()) ) {

            Log.e(TAG, "deviceId and account is empty");
            return;
        }

        // Account, designated id and deviceId are set only when non-empty and are otherwise left
        // unset; needStratey is always set.
        Business$mobile_login_content$Builder builder = Business$mobile_login_content.newBuilder();
        if (!TextUtils.isEmpty(param.getAccount())){
            builder.setPhoneNum(param.getAccount());
        }

        builder.setNeedStratey(needStratey);
        if (!TextUtils.isEmpty(desginatedId)){
            builder.setSpecifiyId(desginatedId);
        }

        if (!TextUtils.isEmpty(param.getDeviceId())){
            builder.setDeviceId(param.getDeviceId());
        }

        // The whole LoginParam is also sent as JSON in jsonValue.
        Business$mobile_login_content content = builder
                .setJsonValue( serializeJson(param) )
                .build();

        // The reply arrives as command 2 and is handled in processCommand.
        send(2,content);
    }

    /**
     * 以药店设备身份登入
     * @param deviceName 设备名称
     * @param deviceMac 设备Mac地址
     * @param needStratey 匹配策略
     * @param drugstoreId 药店编码
     */
    public void loginHD(String deviceName,String deviceMac,int needStratey,String drugstoreId){

        // Both drugstoreId and deviceMac are required; deviceName is not checked.
        if ( TextUtils.isEmpty(drugstoreId) || TextUtils.isEmpty(deviceMac)) {
            Log.e(TAG, "deviceId and account is empty");
            return;
        }

        Business$client_login_content$Builder builder = Business$client_login_content.newBuilder();
        // The device type is the fixed string "Android" rather than the value of getDeviceType.
        builder.setDeviceType("Android");
        builder.setDrugstoreId(drugstoreId);
        builder.setMac(deviceMac);
        builder.setName(deviceName);
        builder.setNeedStrategy(needStratey);
        send(1,builder.build());
    }


    /**
     * 注销登入
     */
    public void logout(){
        // The flag is cleared right after the send without waiting for a reply, and it is cleared
        // even when not started and nothing was sent.
        send(8);
        logined = false;
    }

    /**
     * Reads at most one frame per call and resumes across calls, because byteBuffer's position
     * records how much of the current frame has arrived. The limit is first 9, so only header
     * bytes are read. Once 9 are present, the header is re-parsed from the array on every call and
     * the limit widened to 9 + body size. Example: with a body size of 100, a first read of 40
     * body bytes leaves position 49 of limit 109; the next call reads on from 49 and processes the
     * frame at 109. A negative read count throws IOException to the caller.
     */
    @Override
    public void onRecv() throws IOException{

        int size;
        if (byteBuffer.position() < 9){
            byteBuffer.limit(9);
            size = tcpClient.recv(byteBuffer);
            if (size <0){
                throw new IOException("read size :"+size);
            }
        }

        if (byteBuffer.position() >= 9){

            // The frame always starts at array index 0 because the buffer is cleared after every
            // frame and after every rejected header.
            CommandHead commandHead = new CommandHead(byteBuffer.array());

            // An out-of-range size drops only the header: the buffer is cleared and the next bytes
            // read are treated as a new header.
            if (commandHead.getBodySize() > MAX_BODY_SIZE || commandHead.getBodySize() < 0){
                Log.e(TAG, String.format("onRecv head.getBodySize():%d",commandHead.getBodySize()) );
                byteBuffer.clear();
                return;
            }

            // A header-only frame is complete as soon as its 9 bytes are in.
            if ( commandHead.getBodySize() <= 0 ) {
                processCommand(commandHead);
                byteBuffer.clear();

            }else{
                byteBuffer.limit(9+commandHead.getBodySize());
                size = tcpClient.recv(byteBuffer);

                if (size <0){
                    throw new IOException("read size :"+size);
                }

                // A short read leaves position and content in place, so the next call continues
                // the same body.
                if (byteBuffer.position() >= byteBuffer.limit()){
                    //长度已经足够
                    processCommand(commandHead);
                    byteBuffer.clear();
                }
            }

        }


    }

    /**
     * Forwards TcpClient status changes unchanged.
     */
    @Override
    public void onStatus(int status) {
        if (callback != null){
            callback.onStatus(status);
        }
    }

    /**
     * 发送坐标
     */
    public void sendCoordinate(double longtitude,double latitude,String address){
        // Command 28 body: the coordinate as JSON together with the current businessId.
        CoordinateInfo coordinate = new CoordinateInfo();
        coordinate.setLongitude(longtitude);
        coordinate.setLatitude(latitude);
        coordinate.setAddress(address);

        Business$business_content business_content = Business$business_content.newBuilder()
                .setBusinessId(businessId)
                .setJsonValue(serializeJson(coordinate))
                .build();
        send(28,business_content);
    }

    /**
     * Same as the three-argument form, with storeId added to the JSON.
     */
    public void sendCoordinate(double longtitude,double latitude,String address,String storeId){
        CoordinateInfo coordinate = new CoordinateInfo();
        coordinate.setLongitude(longtitude);
        coordinate.setLatitude(latitude);
        coordinate.setAddress(address);
        coordinate.setStoreId(storeId);

        Business$business_content business_content = Business$business_content.newBuilder()
                .setBusinessId(businessId)
                .setJsonValue(serializeJson(coordinate))
                .build();
        send(28,business_content);
    }

    /**
     * 发送图片
     */
    public void sendImage(String path){
        // A null or empty path is ignored; the path string itself is sent as stringValue, not the
        // image bytes.
        if (!TextUtils.isEmpty(path)){

            Business$business_content business_content = Business$business_content.newBuilder()
                    .setBusinessId(businessId)
                    .setStringValue(path)
                    .build();

            send( 25 ,business_content);
        }
    }

    /**
     * 设置回调
     */
    public void setCallback(CommandClient$Callback callback) {
        this.callback = callback;
    }

    /**
     * 开始连接服务器,连接状态通过{@link CommandClient$Callback#onStatus(int) onStatus}通知
     */
    public boolean start(String address,int port){
        // An existing client is kept and true is returned even if address or port differ, so a new
        // server needs stop first.
        if (tcpClient == null){
            tcpClient = new TcpClient(address,port,this);
            if (!tcpClient.open()){
                Log.e("CommandClient","TcpClient open fail ");
                // Cleared on failure so that a later start can retry.
                tcpClient = null;
                return false;
            }
        }
        return true;
    }

    /**
     * 关闭与服务器连接
     */
    public void stop(){
        // Does not reset logined or businessId; they keep their values across a restart. The
        // receive buffer is cleared so a new connection starts at a fresh header.
        if (tcpClient != null){
            tcpClient.close();
            tcpClient = null;
        }
        byteBuffer.clear();
    }
}
