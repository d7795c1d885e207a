/*
 * Getters and has checks for a doctor login: four string fields (CompanyName, Id, JsonValue,
 * Name), each also returned as j, and the int DoctorType.
 */
package com.welvidex.ftnetclient.client;

import com.a.a.ga;
import com.a.a.j;

public interface Business$doctor_login_contentOrBuilder extends ga {

    String getCompanyName();

    j getCompanyNameBytes();

    int getDoctorType();

    String getId();

    j getIdBytes();

    String getJsonValue();

    j getJsonValueBytes();

    String getName();

    j getNameBytes();

    boolean hasCompanyName();

    boolean hasDoctorType();

    boolean hasId();

    boolean hasJsonValue();

    boolean hasName();
}
