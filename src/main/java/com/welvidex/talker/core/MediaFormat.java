/*
 * These are media-type and codec tags; the three compressed codec values are the header codes
 * MediaBuffer accepts.
 */
package com.welvidex.talker.core;

public class MediaFormat {
    public final static int MEDIA_VIDEO=1;
    public final static int MEDIA_AUDIO=2;

    public  final static int CODEC_PCM=0x01;
    public  final static int CODEC_VP8=0xC1;
    public  final static int CODEC_AAC=0xC2;
    public  final static int CODEC_OPUS=0xC3;

}
