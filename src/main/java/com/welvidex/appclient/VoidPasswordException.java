/*
 * Plain checked exception whose four constructors only pass message and cause through to
 * Exception, letting callers catch this case apart from other failures.
 */
package com.welvidex.appclient;

/**
 * 密码为空异常
 */
@SuppressWarnings("serial")
public class VoidPasswordException extends Exception {

    public VoidPasswordException() {
    }

    public VoidPasswordException(String detailMessage) {
        super(detailMessage);
    }

    public VoidPasswordException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public VoidPasswordException(Throwable throwable) {
        super(throwable);
    }

}
