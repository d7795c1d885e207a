/*
 * Receives each payload as a slice of a buffer; callers pass mediaType 1 for video and 2 for
 * audio.
 */
package com.welvidex.talker.net;

public interface StreamDataCallback {
    void onStreamData(byte[] data, int offset, int size, int mediaType);
}
