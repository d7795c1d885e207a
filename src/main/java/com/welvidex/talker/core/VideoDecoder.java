/*
 * Decodes framed video on its own high-priority thread and passes each picture to a VideoRenderer.
 * input accepts bytes from any thread and writes them into a MediaBuffer. The decoder thread
 * extracts one payload at a time, decodes it with VpxDecoder and hands the output to the renderer.
 * Both sides synchronize on mediaBuffer: input notifies the waiting thread, and stop notifies it
 * too so the thread sees runFlag cleared. Renderer dimensions are set after a successful decode,
 * retried until the renderer accepts them.
 */
package com.welvidex.talker.core;

import com.welvidex.codec.VpxDecoder;
import com.welvidex.talker.VideoRenderer;
import com.welvidex.talker.VideoTalker2;

public class VideoDecoder  implements  Runnable
{

    VpxDecoder  decoder;
    boolean runFlag;
    Thread thread;
    boolean isInit=false;
    MediaBuffer  mediaBuffer;
    byte[] yuvData;


    VideoRenderer renderer;

    public VideoDecoder(VideoRenderer renderer,int buffSize){
        if(buffSize<=0){
            throw  new IllegalArgumentException("buffSize<=0");
        }
        mediaBuffer=new MediaBuffer(buffSize);

        this.renderer=renderer;

        decoder=new VpxDecoder();
    }

    public  boolean start(){
        boolean result=true;
        do {
            if(decoder.open()!=0){
                result=false;
                break;
            }

            // The output array is sized from the opened decoder's maximum output, so it is
            // reallocated on every start.
            yuvData=new byte[decoder.getMaxOutBuffSize()];

            runFlag=true;
            thread=new Thread(this);
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();

        }while (false);

        return  result;

    }

    public void input(byte[] inBuff,int offset,int inSize)
    {
        synchronized (mediaBuffer){
            // The write result is ignored; bytes that do not fit are dropped, and read
            // resynchronizes on the next valid header.
            mediaBuffer.write(inBuff,offset,inSize);
            mediaBuffer.notify();
        }
    }

    public  void stop(){
        runFlag=false;
        synchronized (mediaBuffer){
            mediaBuffer.notify();
        }
        try {
            thread.join();
            thread=null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        decoder.close();
        yuvData=null;
        isInit=false;
    }

    public  void  release(){
        if(decoder!=null)
        {
            decoder.release();
            decoder=null;
        }
    }

    /**
     * After waiting it returns false, so the run loop checks runFlag again before retrying; once
     * runFlag is cleared it returns without waiting.
     */
    private  boolean  readData(MediaPack mediaPack,int maxSize){
        synchronized (mediaBuffer){
            if(!mediaBuffer.read(mediaPack,maxSize)){
                if(!runFlag){
                    return  false;
                }
                try {
                    mediaBuffer.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return  false;
            }
            return  true;
        }
    }


    @Override
    public void run() {

        MediaPack mediaPack=new MediaPack();
        int  ret,maxSize;
        // This limit is used as the largest header length MediaBuffer accepts, so a larger frame
        // fails the header check and is skipped during resynchronization.
        maxSize=decoder.getMaxInBuffSize();
        while (runFlag){
            if(!readData(mediaPack,maxSize)){
                continue;
            }
            ret=decoder.decode(mediaPack.getData(),mediaPack.getLength(),yuvData,yuvData.length);
            if(ret<=0){
                continue;
            }
            // isInit stays false until renderer.update(width, height) returns true; stop clears it
            // so the next start configures the renderer again.
            if(!isInit){
                isInit=renderer.update(decoder.getWidth(), decoder.getHeight());
            }
            renderer.update(yuvData);

            VideoTalker2.DECODE_VIDEO_DATA=true;
        }
    }
}
