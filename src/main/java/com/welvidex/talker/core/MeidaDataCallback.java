/*
 * Receives one media buffer with its length, media type, codec and producer.
 */
package com.welvidex.talker.core;

public interface MeidaDataCallback {
    void onMediaData(byte[] mediaData, int length, int mediaType, int codec, Object sender);
}
