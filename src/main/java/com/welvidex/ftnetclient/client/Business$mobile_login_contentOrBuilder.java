/*
 * Getters and has checks for a mobile login: four string fields with j forms and the int
 * NeedStratey. The spellings NeedStratey and SpecifiyId are the same as in Business's mobile
 * accessor table.
 */
package com.welvidex.ftnetclient.client;

import com.a.a.ga;
import com.a.a.j;

public interface Business$mobile_login_contentOrBuilder extends ga {

    String getDeviceId();

    j getDeviceIdBytes();

    String getJsonValue();

    j getJsonValueBytes();

    int getNeedStratey();

    String getPhoneNum();

    j getPhoneNumBytes();

    String getSpecifiyId();

    j getSpecifiyIdBytes();

    boolean hasDeviceId();

    boolean hasJsonValue();

    boolean hasNeedStratey();

    boolean hasPhoneNum();

    boolean hasSpecifiyId();
}
