/*
 * Base class whose static block loads the native libraries before any subclass calls init.
 */
package com.welvidex.codec;

public abstract class Codec {
    
    protected int mNativeContext = 0;
    
    static {
        System.loadLibrary("fdk-aac.0");
        System.loadLibrary("vpx");
        System.loadLibrary("ftcodec");
    }
    
}
