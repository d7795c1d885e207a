/*
 * Records a mix of local and remote PCM to a file as AAC. inputRemoteData stages remote audio, and
 * inputLocalData mixes local audio over it and commits the result in an AudioMixBuffer. Only local
 * input makes data readable. A worker thread pulls fixed-size mixed blocks, encodes them with
 * AacEncoder and appends each result to the file. start opens the file and the encoder, and stop
 * joins the thread before closing both.
 */
package com.welvidex.talker.core;

import android.text.TextUtils;
import android.util.Log;

import com.welvidex.codec.AacEncoder;

import java.io.FileOutputStream;

public class AudioRecorder  implements Runnable
{
    final static String TAG="AudioRecoder";
    private final AudioMixBuffer mixBuffer;

    AacEncoder encoder;
    private String file;
    private FileOutputStream stream;
    Thread thread;
    volatile boolean runFlag;

    public AudioRecorder(String file,int sampleRate,int bitRate){
        // The mix buffer holds sampleRate times 4 bytes; for example, 44100 gives 176400.
        int bufSize=sampleRate*2*2;
        mixBuffer=new AudioMixBuffer(bufSize);
        encoder=new AacEncoder();
        encoder.setSampleRate(sampleRate);
        encoder.setBitRate(bitRate);

        this.file=file;
    }

    public  void inputLocalData(byte[] data,int size){
        // The boolean result is ignored, so a chunk that does not fit or has odd length is
        // dropped.
        mixBuffer.writeBase(data,0,size);
    }
    public  void inputRemoteData(byte[] data,int size){

        mixBuffer.writeExtra(data,0,size);
    }

    public boolean start()
    {
        boolean result=false;

        do {
            if(TextUtils.isEmpty(file)){
                break;
            }
            try {
                stream=new FileOutputStream(file);
            } catch (Exception e) {
                Log.e(TAG,"打开文件("+file+")失败");
                break;
            }
            // The file opened above is closed when the encoder fails, so a failed start leaves
            // nothing open.
            if(encoder.open()!=0){
                try {
                    stream.close();
                } catch (Exception e) {

                }
                break;
            }
            runFlag=true;
            thread=new Thread(this);
            thread.start();

            result=true;

        }while (false);

       return result;
    }
    /**
     * Requires a successful start, since thread and stream are used directly.
     */
    public void stop(){
        runFlag=false;
        try {
            thread.join();
            thread=null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            stream.close();
        } catch (Exception e) {
        }
        encoder.close();
    }

    public void release(){
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
    }

    @Override
    public void run() {

        // Each read asks for exactly the encoder's input size, so the loop waits until that many
        // mixed bytes are committed.
        byte[] inData=new byte[encoder.getInBuffSize()];
        byte[] outData=new byte[encoder.getMaxOutBuffSize()] ;
        int encodeSize;

        while (runFlag){

            // When not enough mixed audio is available, the loop polls every 20 ms.
            if(!mixBuffer.readMixed(inData,0,inData.length)){
                try {
                    Thread.sleep(20);
                } catch (Exception e) {
                }
                continue;
            }

            encodeSize=encoder.encode(inData,inData.length,outData,outData.length);
            if(encodeSize<=0){
                continue;
            }
            try {
                stream.write(outData,0,encodeSize);
            } catch (Exception e) {
                Log.e(TAG,"写入文件失败");
                // A failed file write ends the worker; stop still joins it and closes the stream.
                break;
            }
        }
    }
}
