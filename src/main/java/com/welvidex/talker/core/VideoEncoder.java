/*
 * Encodes camera frames and sends each packet to one callback. Frames arrive through
 * VideoCapture's callback, which keeps only the newest pending one in yuvData. A worker thread
 * encodes that frame with VpxEncoder, wraps each output packet in the MediaBuffer header and sends
 * it as VP8 video. OnDataCallback and getYuvData share yuvData under this object's lock, so a
 * frame that arrives before the previous one is taken replaces it. Each taken frame goes back to
 * the capture via giveBackData whether or not encoding succeeds.
 */
package com.welvidex.talker.core;

import android.util.Log;

import com.welvidex.codec.VpxEncoder;
import com.welvidex.talker.VideoCapture;

public class VideoEncoder implements VideoCapture.DataCallback, Runnable {
    final static String TAG = "VideoEncoder";
    byte[] yuvData = null;
    MeidaDataCallback  dataCallback;
    VideoCapture capture;
    volatile boolean runFlag;
    Thread thread;
    VpxEncoder encoder;

    public VideoEncoder(VideoCapture capture, MeidaDataCallback dataCallback, int width, int height, int bitRate, int frameRate){
        this.dataCallback = dataCallback;
        this.capture = capture;
        encoder=new VpxEncoder();

        encoder.setFrameRate(frameRate);
        encoder.setResolution( width, height);
        encoder.setBitRate(bitRate);
    }


    @Override
    public void OnDataCallback(byte[] data) {
        synchronized (this){
            yuvData=data;
        }
    }

    /**
     * Takes and clears the pending frame, so each frame is encoded at most once; it returns null
     * when no frame is pending.
     */
    private byte[] getYuvData(){
        byte[]  bs=null;
        synchronized (this){
            if(yuvData!=null){
                bs=yuvData;
                yuvData=null;
            }
        }
        return  bs;
    }

    public boolean start()
    {
        boolean result = false;
        do {

            if (encoder.open() != 0) {
                Log.e(TAG, String.format("打开pxencoder失败"));
                break;
            }
            // The callback is registered only after the encoder opens, so a failed start receives
            // no frames.
            capture.setDataCallback(this);

            runFlag = true;
            thread = new Thread(this);
            thread.start();

            result = true;

        } while (false);

        return result;
    }

    public void stop()
    {
        runFlag = false;
        // The callback is removed before the join, so no new frames are queued while the worker
        // finishes.
        capture.setDataCallback(null);
        try {
            thread.join();

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        encoder.close();
    }

    public void release()
    {
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
    }

    @Override
    public void run() {

        byte[] yuv;
        int outSize ;

        byte[] outData = new byte[encoder.getMaxOutBuffSize()];
        MediaPack pack=new MediaPack();

        try {
            while (runFlag) {
                // With no pending frame, the worker polls every 20 ms.
                if( (yuv=getYuvData())==null) {
                    Thread.sleep(20);
                    continue;
                }

                if (encoder.encode(yuv, yuv.length) != 0) {
                    capture.giveBackData(yuv);
                    continue;
                }
                capture.giveBackData(yuv);

                // One input frame can produce several packets; they are drained until
                // getEncodedData returns zero or less.
                while (true) {
                    outSize = encoder.getEncodedData(outData, outData.length);
                    if (outSize <= 0) {
                        break;
                    }
                    // The pack is reused for every packet, so the callback must use or copy its
                    // bytes before returning.
                    MediaBuffer.wrapFrame(outData, 0, outSize, MediaFormat.CODEC_VP8, pack);
                    dataCallback.onMediaData(pack.getData(), pack.getLength(), MediaFormat.MEDIA_VIDEO, MediaFormat.CODEC_VP8, this);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
