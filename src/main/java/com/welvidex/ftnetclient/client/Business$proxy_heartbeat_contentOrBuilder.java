/*
 * Two repeated int fields, UdpPort and BusinessCount, each with count, indexed and raw List
 * access, plus the optional int ThreadCount with its has check.
 */
package com.welvidex.ftnetclient.client;

import com.a.a.ga;

import java.util.List;

public interface Business$proxy_heartbeat_contentOrBuilder extends ga {

    int getBusinessCount(int i);

    int getBusinessCountCount();

    List getBusinessCountList();

    int getThreadCount();

    int getUdpPort(int i);

    int getUdpPortCount();

    List getUdpPortList();

    boolean hasThreadCount();
}
