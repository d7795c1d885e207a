/*
 * Checked exception that adds no state or behaviour; its four constructors hand the message and
 * cause straight to Exception, so callers can catch it separately.
 */
package com.welvidex.appclient;

/**
 * 未登录异常
 */
@SuppressWarnings("serial")
public class NotLoggedInException extends Exception {

    public NotLoggedInException() {
    }

    public NotLoggedInException(String detailMessage) {
        super(detailMessage);
    }

    public NotLoggedInException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NotLoggedInException(Throwable throwable) {
        super(throwable);
    }

}
