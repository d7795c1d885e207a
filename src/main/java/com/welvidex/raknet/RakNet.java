/*
 * Java front end to a native library: the static block loads the library and tells the native side
 * which int field holds each instance's native context, and every instance method is a native call
 * that works on that context.
 */
package com.welvidex.raknet;

/**  
 * openNatConnect可能的返回值为-1, -2, 正整数  
 * -1. 穿洞失败  
 * -2. 代理连接服务器发生错误  
 * */  
public class RakNet {

    // 表示穿洞失败
    public static int PR_PUNCHTHROUGH_FAILURE = -1;
    // 表示代理连接失败
    public static int PR_PROXY_CONNECT_FAILURE = -2;
    public static int PR_NOT_NEED_UP_DEAL = 0;

    // 告诉native层保存native上下文的字段名
    private static native void init(String fieldName);

    static {
        System.loadLibrary("RakNet");
        // init is itself native, so it can only run after loadLibrary; the name passed must match
        // the field declared below.
        init("mNativeContext");
    }

    protected int mNativeContext = 0;

    public native void create(int port);

    public native void release();

    public native void connect(String host, int port, int timeout);

    public native void closeConnect();

    public native int openNatConnect(String serverHost, String targetId, int port);

    public native int closeNatConnect();

    public native int unreliableSend(byte[] buffer, int offset, int length);

    public native int reliableSend(byte[] buffer, int offset, int length);

    public native int reciveData(byte[] buffer, int offset, int length);

}
