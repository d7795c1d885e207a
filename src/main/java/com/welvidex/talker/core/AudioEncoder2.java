/*
 * Captures microphone PCM on a worker thread and sends each frame to one callback twice. The first
 * delivery is the PCM frame, optionally passed through AudioProcessing first. The second is an
 * Opus packet wrapped in the MediaBuffer frame header. The constructor configures the Opus encoder
 * and the AudioRecord, start opens both and launches the thread, and stop joins it before closing
 * them. The loop also tests once whether the microphone yields any non-zero bytes and stores the
 * result in VideoTalker2.HAS_VOICE.
 */
package com.welvidex.talker.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.welvidex.codec.AudioProcessing;
import com.welvidex.codec.OPUSEncoder;
import com.welvidex.talker.VideoTalker2;

public class AudioEncoder2 implements  Runnable {

    final static String TAG="AudioEncoder";
    AudioRecord record;
    OPUSEncoder  encoder;
    Thread thread;
    volatile boolean runFlag;
    MeidaDataCallback dataCallback;
    int  frameBytes;
    private AudioProcessing audioProcessing;

    public AudioProcessing getAudioProcessing() {
        return audioProcessing;
    }

    public void setAudioProcessing(AudioProcessing audioProcessing) {
        this.audioProcessing = audioProcessing;
    }

    public AudioEncoder2(MeidaDataCallback dataCallback, int sampleRate, int channels, int frameSize, int bitRate){

        this.dataCallback=dataCallback;

        encoder=new OPUSEncoder();
        encoder.setSampleRate(sampleRate);
        encoder.setChannels(channels);
        encoder.setFrameSize(frameSize);
        encoder.setBitRate(bitRate);

        // Bytes per frame are 2 bytes per 16-bit sample times channels times samples per frame;
        // for example, 1 channel with 960 samples gives 1920 bytes, which is exactly what each
        // read requests.
        frameBytes=2*channels*frameSize;

        // Any channel count other than 1 is recorded as stereo.
        int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        if(channels==1)
        {
            channelConfig=AudioFormat.CHANNEL_IN_MONO;
        }
        int misize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // The recorder buffer holds at least two frames; for example, with a minimum of 1280 and
        // frameBytes 1920, it becomes 3840.
        misize = (frameBytes*2)>misize ? (frameBytes*2):misize;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC,sampleRate,channelConfig, AudioFormat.ENCODING_PCM_16BIT, misize);
        } catch (Exception e) {
            // On failure record stays null, so start later returns false without opening the
            // encoder.
            Log.e(TAG,"new AudioRecord失败",e);
        }
    }

    public boolean start(){
        boolean result=false;

        // The do/while(false) lets each failed step break out with result still false.
        do {
            if (record == null) {
                break;
            }
            if (encoder.open() != 0) {
                break;
            }
            try {
                record.startRecording();
            } catch (Exception e) {
                // The encoder was already opened above, so it is closed here before giving up on a
                // recorder that will not start.
                encoder.close();
                Log.e(TAG, "AudioRecord.startRecording失败", e);
                break;
            }


            runFlag=true;
            thread=new Thread(this);
            thread.start();
            result=true;

        }while (false);

        return  result;
    }

    /**
     * Clears the flag and joins the worker so no read or encode is in progress when the recorder
     * and encoder shut down; thread must have been set by a successful start.
     */
    public void stop(){
        runFlag=false;
        try {
            thread.join();
            thread=null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        record.stop();
        encoder.close();
    }

    /**
     * Nulling each field makes a repeated call skip the already released resource.
     */
    public void release(){
        if(record!=null) {
            record.release();
            record = null;
        }

        if(encoder!=null) {
            encoder.release();
            encoder = null;
        }
    }
    /**
     * Returns true at the first non-zero byte, so only an all-zero buffer counts as silence.
     */
    private  boolean haseVoice(byte[] inData){
        for (int i=0;i<inData.length;i++){
            if(inData[i]!=0){
                return true;
            }
        }
        return  false;
    }

    @Override
    public void run() {

        byte[] micData=new byte[frameBytes];
        byte[] echoData=new byte[frameBytes];

        // Each encoded Opus packet must fit in these 512 bytes, the limit passed to encode.
        byte[] outData=new byte[512];

        int encodeSize;
        int frameCount=0;
        boolean  testVoice=false;

        int readSize;
        byte[] rawData;

        MediaPack pack=new MediaPack();
        while(runFlag)
        {
            readSize=record.read(micData,0,micData.length);


            // On the 201st read the latest frame decides HAS_VOICE, and a failed read counts as no
            // voice; testVoice then stops further checks.
            if(!testVoice){
                frameCount++;
                if(frameCount>200){
                    if(readSize<=0){
                        VideoTalker2.HAS_VOICE=false;
                        Log.e(TAG,"readSize:"+readSize);

                    }else {
                        VideoTalker2.HAS_VOICE =haseVoice(micData);

                        Log.e(TAG,"haseVoice(micData)E:"+VideoTalker2.HAS_VOICE);
                    }
                    testVoice=true;
                }
            }
            if(readSize>0)
            {
                // When audioProcessing is set, the processed frame in echoData is used for both
                // the PCM delivery and the encoding; otherwise the raw microphone frame is used.
                if(audioProcessing!=null){
                    audioProcessing.capture(micData,0,echoData,0);
                    rawData=echoData;
                }else {
                    rawData=micData;
                }
                //送去录制
                dataCallback.onMediaData(rawData,rawData.length,MediaFormat.MEDIA_AUDIO, MediaFormat.CODEC_PCM,this);

                encodeSize=encoder.encode(rawData,0,outData,0,outData.length);
                if(encodeSize>0){
                    // The same pack is reset and refilled for every frame, so the callback must
                    // use or copy its bytes before returning.
                    MediaBuffer.wrapFrame(outData,0,encodeSize, MediaFormat.CODEC_OPUS,pack);
                    dataCallback.onMediaData(pack.getData(),pack.getLength(),MediaFormat.MEDIA_AUDIO, MediaFormat.CODEC_OPUS,this);
                }
            }
        }
    }


}
