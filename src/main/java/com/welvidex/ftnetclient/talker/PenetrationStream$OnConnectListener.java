/*
 * Reports a failed connection attempt to the listener with an error code.
 */
package com.welvidex.ftnetclient.talker;

/**
 * 连接回调
 * 
 */
public abstract interface PenetrationStream$OnConnectListener
{
  public abstract void onFail(int errorCode);
}
