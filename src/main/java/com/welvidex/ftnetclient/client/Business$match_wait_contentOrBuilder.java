/*
 * Exposes the int WaitCount of a match-wait message and whether it is set.
 */
package com.welvidex.ftnetclient.client;

import com.a.a.ga;

public interface Business$match_wait_contentOrBuilder extends ga {

    int getWaitCount();

    boolean hasWaitCount();
}
