/*
 * Decodes Opus packets into PCM on a worker thread, then plays the PCM through an AudioTrack and
 * passes it on to the callback. Callers push bytes into a shared MediaBuffer through input, which
 * wakes the worker. The worker, started by start, reads one MediaPack at a time, decodes it into
 * pcmData, writes the PCM to the track and reports it. The MediaBuffer object is both the lock and
 * the wait/notify monitor shared by input, stop and the worker, and runFlag ends the loop. The
 * expected order is setFormat, start, input, stop and then release; stop relies on start having
 * succeeded.
 */
package com.welvidex.talker.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.welvidex.codec.OPUSDecoder;
import com.welvidex.talker.VideoTalker2;

/**
 * Decodes framed Opus packets from a MediaBuffer on its own thread and plays the PCM through an
 * AudioTrack; each decoded frame is also handed to the callback as PCM, with this decoder as source.
 */
public class AudioDecoder implements Runnable {

    final static String TAG = "AudioDecoder";

    // Opus packets are at most 1275 bytes; a longer length in a header is taken as a bad header.
    private static final int MAX_IN_SIZE = 1500;

    OPUSDecoder decoder;
    AudioTrack track;
    /**
     * Set by start and cleared by stop; the worker's loop and readData's wait both check it.
     */
    boolean runFlag;
    Thread thread;
    MediaBuffer mediaBuffer;
    /**
     * The same array is reused for every frame, so the array handed to the callback is overwritten
     * by the next decode.
     */
    byte[] pcmData;
    MeidaDataCallback dataCallback;

    /**
     * The defaults are 16 kHz mono with 160 samples per frame, which is 160 / 16000 = 10 ms of
     * audio per frame.
     */
    int sampleRate = 16000;
    int channels = 1;
    int frameSize = 160;

    public AudioDecoder(MeidaDataCallback dataCallback, int buffSize) {
        if (buffSize <= 0) {
            throw new IllegalArgumentException("buffSize<=0");
        }
        mediaBuffer = new MediaBuffer(buffSize);
        this.dataCallback = dataCallback;
        decoder = new OPUSDecoder();
    }

    /**
     * Sample rate, channels and samples per frame of the stream; set before start().
     */
    public void setFormat(int sampleRate, int channels, int frameSize) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.frameSize = frameSize;
    }

    public boolean start() {
        boolean result = false;
        // The do-while(false) lets each failure break out to the single return with result still
        // false.
        do {
            decoder.setChannels(channels);
            decoder.setFrameSize(frameSize);
            // A non-zero return from open counts as failure, and nothing has been created yet that
            // would need freeing.
            if (decoder.open(sampleRate) != 0) {
                Log.e(TAG, "打开opus解码器失败");
                break;
            }
            // Any channel count other than 1 is played as stereo.
            int channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
            int minSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            // Up to 120 ms of 48 kHz audio fits in one decoded frame.
            pcmData = new byte[5760 * 2 * channels];
            try {
                // The buffer is the larger of the platform minimum and one full decoded frame
                // (5760 * 2 * 1 = 11520 bytes for mono), so a whole frame always fits.
                track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, pcmData.length), AudioTrack.MODE_STREAM);
                track.play();
            } catch (Exception e) {
                Log.e(TAG, "AudioTrack.play失败", e);
                // A track constructed before play threw is released, and the already opened
                // decoder is closed, before giving up.
                if (track != null) {
                    track.release();
                    track = null;
                }
                decoder.close();
                break;
            }

            // The flag is set before the thread starts, so the first loop check in run passes.
            runFlag = true;
            thread = new Thread(this);
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
            result = true;
        } while (false);

        return result;
    }

    public void input(byte[] inBuff, int offset, int inSize) {
        synchronized (mediaBuffer) {
            mediaBuffer.write(inBuff, offset, inSize);
            // Wakes a worker that is waiting in readData for data.
            mediaBuffer.notify();
        }
    }

    public void stop() {
        // The flag is cleared before notify so the woken worker sees it and leaves its loop. join
        // then waits for it to finish, so the track and decoder are stopped only after the last
        // decode and write.
        runFlag = false;
        synchronized (mediaBuffer) {
            mediaBuffer.notify();
        }
        try {
            thread.join();
            thread = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        track.stop();
        decoder.close();
    }

    /**
     * Meant to follow stop; the null checks and resets make a second call do nothing.
     */
    public void release() {
        if (track != null) {
            track.release();
            track = null;
        }
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
    }

    /**
     * Returns false when no pack is ready, after waiting for a notify if still running. Returning
     * instead of reading again sends run back to its runFlag check first.
     */
    private boolean readData(MediaPack mediaPack, int maxSize) {
        synchronized (mediaBuffer) {
            if (!mediaBuffer.read(mediaPack, maxSize)) {
                try {
                    if (runFlag) {
                        mediaBuffer.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return false;
            }
            return true;
        }
    }

    @Override
    public void run() {
        MediaPack mediaPack = new MediaPack();
        int ret;
        while (runFlag) {
            if (!readData(mediaPack, MAX_IN_SIZE)) {
                continue;
            }
            // The return value is used as a byte count for track.write. A zero or negative result
            // drops that frame and goes on to the next one.
            ret = decoder.decode(mediaPack.getData(), mediaPack.getLength(), 0, pcmData, pcmData.length);
            if (ret <= 0) {
                continue;
            }
            track.write(pcmData, 0, ret);
            //送去录制
            dataCallback.onMediaData(pcmData, ret, MediaFormat.MEDIA_AUDIO, MediaFormat.CODEC_PCM, this);

            // Set after every frame that decodes successfully.
            VideoTalker2.DECODE_AUDIO_DATA = true;
        }
    }
}
