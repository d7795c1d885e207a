/*
 * Common contract for a media transport: start and stop a connection, send one media buffer, and
 * release held resources.
 */
package com.welvidex.talker.net;

public interface MediaStream {
	//channelType 1 video, other audio
    public abstract boolean send(byte[] data, int dataLen, int channelType, int mediaType);
    
    public abstract boolean start();
    
    public abstract void stop();
    
    public abstract void release();
}
