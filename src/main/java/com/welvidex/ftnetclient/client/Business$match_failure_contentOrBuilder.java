/*
 * Exposes the single int MatchError of a failed match and whether it is set.
 */
package com.welvidex.ftnetclient.client;

import com.a.a.ga;

public interface Business$match_failure_contentOrBuilder extends ga {

    int getMatchError();

    boolean hasMatchError();
}
