/*
 * Getters and has checks for the seven fields of a successful match: three ints (BusinessId,
 * ProxyServerPort, UserType) and four strings, each string also returned as j. The getters are
 * alphabetical; Business's match success accessor table lists the same seven names in a different
 * order.
 */
package com.welvidex.ftnetclient.client;

import com.a.a.ga;
import com.a.a.j;

public interface Business$match_success_contentOrBuilder extends ga {

    int getBusinessId();

    String getDruggistAccount();

    j getDruggistAccountBytes();

    String getDrugstoreId();

    j getDrugstoreIdBytes();

    String getJsonValue();

    j getJsonValueBytes();

    String getProxyServerIp();

    j getProxyServerIpBytes();

    int getProxyServerPort();

    int getUserType();

    boolean hasBusinessId();

    boolean hasDruggistAccount();

    boolean hasDrugstoreId();

    boolean hasJsonValue();

    boolean hasProxyServerIp();

    boolean hasProxyServerPort();

    boolean hasUserType();
}
