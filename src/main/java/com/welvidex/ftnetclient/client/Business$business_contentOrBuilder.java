/*
 * Read-only view of four optional fields, BusinessId, IntValue, JsonValue and StringValue, each
 * with a has check; the two string fields also return a j form.
 */
package com.welvidex.ftnetclient.client;

import com.a.a.ga;
import com.a.a.j;

public interface Business$business_contentOrBuilder extends ga {
	int getBusinessId();

	int getIntValue();

	String getJsonValue();

	j getJsonValueBytes();

	String getStringValue();

	j getStringValueBytes();

	boolean hasBusinessId();

	boolean hasIntValue();

	boolean hasJsonValue();

	boolean hasStringValue();

}
