/*
 * Getters for six client login fields, each with a has check. The five string fields also return a
 * j form, while NeedStrategy is an int; the same six names appear in Business's client login
 * accessor table.
 */
package com.welvidex.ftnetclient.client;

import com.a.a.ga;
import com.a.a.j;

public interface Business$client_login_contentOrBuilder extends ga {

    String getDeviceType();

    j getDeviceTypeBytes();

    String getDruggistId();

    j getDruggistIdBytes();

    String getDrugstoreId();

    j getDrugstoreIdBytes();

    String getMac();

    j getMacBytes();

    String getName();

    j getNameBytes();

    int getNeedStrategy();

    boolean hasDeviceType();

    boolean hasDruggistId();

    boolean hasDrugstoreId();

    boolean hasMac();

    boolean hasName();

    boolean hasNeedStrategy();
}
