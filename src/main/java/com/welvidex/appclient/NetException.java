/*
 * Checked exception that signals a network failure and carries a message and, optionally, the
 * underlying cause.
 */
package com.welvidex.appclient;

/**
 * 网络异常：连接服务失败或接收数据失败。
 */
@SuppressWarnings("serial")
public class NetException extends Exception {

    public NetException(String detailMessage) {
        super(detailMessage);
    }

    public NetException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
