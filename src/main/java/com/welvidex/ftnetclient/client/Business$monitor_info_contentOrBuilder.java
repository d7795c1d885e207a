/*
 * Indexed access to the repeated string field Infos: its count, one element by index as String or
 * j, and the whole list as gj.
 */
package com.welvidex.ftnetclient.client;

import com.a.a.ga;
import com.a.a.gj;
import com.a.a.j;

public interface Business$monitor_info_contentOrBuilder extends ga {

    String getInfos(int i);

    j getInfosBytes(int i);

    int getInfosCount();

    gj getInfosList();
}
