/*
 * Exposes the single int RtValue of a login reply and whether it is set.
 */
package com.welvidex.ftnetclient.client;

import com.a.a.ga;

public interface Business$login_response_contentOrBuilder extends ga {

    int getRtValue();

    boolean hasRtValue();
}
