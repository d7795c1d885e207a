/*
 * Checked exception with no fields of its own: each of the four constructors forwards the optional
 * message and cause unchanged to Exception.
 */
package com.welvidex.appclient;

/**
 * 用户未登记异常
 */
@SuppressWarnings("serial")
public class UnregisteredException extends Exception {

    public UnregisteredException() {
    }

    public UnregisteredException(String detailMessage) {
        super(detailMessage);
    }

    public UnregisteredException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UnregisteredException(Throwable throwable) {
        super(throwable);
    }

}
