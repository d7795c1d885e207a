/*
 * Getters and has checks for a druggist login: three string fields with j forms and the int
 * DruggistType, the same four names used in Business's druggist accessor table.
 */
package com.welvidex.ftnetclient.client;

import com.a.a.ga;
import com.a.a.j;

public interface Business$druggist_login_contentOrBuilder extends ga {

    String getCompanyName();

    j getCompanyNameBytes();

    String getDruggistId();

    j getDruggistIdBytes();

    int getDruggistType();

    String getName();

    j getNameBytes();

    boolean hasCompanyName();

    boolean hasDruggistId();

    boolean hasDruggistType();

    boolean hasName();
}
