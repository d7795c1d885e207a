/*
 * Receives TcpClient's events on its worker thread: onRecv after each selector wakeup, and
 * onStatus with a STATUS_* value.
 */
package com.welvidex.ftnetclient.client;

import java.io.IOException;

public interface TcpClient$Callback {
	void onRecv() throws IOException;
	void onStatus(int status);
}
