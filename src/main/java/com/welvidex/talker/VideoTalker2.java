/*
 * Runs a two-way audio and video session. It owns the video and audio encoders and decoders, an
 * optional recorder and one network stream, and serves as the callback for both the media
 * components and the stream. Encoded local data arrives in onMediaData and is sent over the
 * stream, while codec type 1 data goes to the recorder; data arriving from the stream goes through
 * onStreamData to the matching decoder. Three lock objects separate stream, decoder and recorder
 * access from the open and close methods. Each open or start method returns true at once if its
 * component already exists, and on a failed start releases what it built so the fields stay null.
 */
package com.welvidex.talker;

import android.text.TextUtils;
import android.util.Log;

import com.welvidex.talker.core.AudioDecoder;
import com.welvidex.talker.core.AudioEncoder2;
import com.welvidex.talker.core.AudioRecorder;
import com.welvidex.talker.core.MeidaDataCallback;
import com.welvidex.talker.core.VideoDecoder;
import com.welvidex.talker.core.VideoEncoder;
import com.welvidex.talker.net.MediaStream;
import com.welvidex.talker.net.PenetrationStream;
import com.welvidex.talker.net.ProxyStream;
import com.welvidex.talker.net.StreamDataCallback;
import com.welvidex.talker.net.UdpStream;

/**
 * 对VideoCapture、VideoRenderer、VideoEncoder、VideoDecoder、AudioEncoder、AudioDecoder、AudioRecorder的整合
 * <p>
 */
public class VideoTalker2 implements MeidaDataCallback, StreamDataCallback {
    /**
     * The RECV flags become true once any video or audio packet arrives, even with no decoder
     * open, and nothing here clears them.
     */
    public static boolean RECV_VIDEO_DATA = false;
    public static boolean DECODE_VIDEO_DATA = false;
    public static boolean RECV_AUDIO_DATA = false;
    public static boolean DECODE_AUDIO_DATA = false;
    public static boolean HAS_VOICE = true;

    private static String TAG = "VideoTalker";

    /**
     * Mono; both audio codecs receive this channel count.
     */
    private static final int CHANNELS = 1;

    private VideoCapture videoCapture;
    private VideoRenderer videoRenderer;
    private AudioDecoder audioDecoder;
    private AudioEncoder2 audioEncoder;
    private AudioRecorder audioRecorder;
    private VideoEncoder videoEncoder;
    private VideoDecoder videoDecoder;
    private MediaStream stream;

    private int width = 320;
    private int height = 240;
    /**
     * Bit rates are in bits per second: 512 * 1024 = 524288 and 64 * 1024 = 65536.
     */
    private int videoBitRate = 512 * 1024;
    private int audioBitRate = 64 * 1024;
    private int sampleRate = 44100;
    private int frameRate = 10;

    /**
     * streamLocker guards stream, decodeLocker the four codecs, and recordLocker audioRecorder, so
     * a callback never uses a component while it is being released.
     */
    private Object streamLocker = new Object();
    private Object decodeLocker = new Object();
    private Object recordLocker = new Object();
    /**
     * Both callbacks check this, so muting drops outgoing 0xC3 data and also incoming audio.
     */
    private boolean isMute = false;

    public int getSampleRate() {
        return this.sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public VideoCapture getVideoCapture() {
        return videoCapture;
    }

    public void setVideoCapture(VideoCapture videoCapture) {
        this.videoCapture = videoCapture;
    }

    public VideoRenderer getVideoRenderer() {
        return videoRenderer;
    }

    public void setVideoRenderer(VideoRenderer videoRenderer) {
        this.videoRenderer = videoRenderer;
    }

    /**
     * 设置视频的分辨率
     *
     * @param width  宽度
     * @param height 高度
     */
    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getVideoWidht() {
        return this.width;
    }

    public int getVideoHeight() {
        return height;
    }

    /**
     * 设置编码视频的比特率,单位bit
     *
     * @param value
     */
    public void setVideoBitRate(int value) {
        this.videoBitRate = value;
    }

    /**
     * 获取编码视频的比特率,单位bit
     *
     * @return
     */
    public int getVideoBitRate() {
        return this.videoBitRate;
    }

    /**
     * 设置编码音频的比特率,单位bit
     *
     * @param value
     */
    public void setAudioBitRate(int value) {
        this.audioBitRate = value;
    }

    /**
     * 获取编码音频的比特率,单位bit
     *
     * @return
     */
    public int getAudioBitRate() {
        return this.audioBitRate;
    }

    /**
     * 获取视频的帧率
     *
     * @return
     */
    public int getFrameRate() {
        return this.frameRate;
    }

    /**
     * 设置视频的帧率
     *
     * @param frameRate 帧率
     */
    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public boolean isMute() {
        return this.isMute;
    }

    public void setMute(boolean value) {
        isMute = value;
    }

    //--------打开，关闭视频----------
    public boolean openVideo() {
        boolean result = false;
        do {
            // The renderer and capture must be set first; otherwise this returns false with
            // nothing created.
            if (videoRenderer == null) {
                Log.e(TAG, "videoRenderer is null");
                break;
            }
            if (videoCapture == null) {
                Log.e(TAG, "videoCapture is null");
                break;
            }
            // An existing decoder counts as the video already being open, so settings changed
            // since then take effect only after closeVideo and a reopen.
            if (videoDecoder != null) {
                result = true;
                break;
            }
            synchronized (decodeLocker) {
                // The decoder gets three-eighths of the video bit rate: with the default, 524288 *
                // 3 / 8 = 196608.
                videoDecoder = new VideoDecoder(videoRenderer, videoBitRate * 3 / 8);
                if (!videoDecoder.start()) {
                    Log.e(TAG, "videoDecoder.open 失败");
                    videoDecoder.release();
                    videoDecoder = null;
                    break;
                }
                // The encoder reads frames from videoCapture and gets this object as its callback,
                // using the current size, bit rate and frame rate.
                videoEncoder = new VideoEncoder(videoCapture, this, width, height, videoBitRate, frameRate);
                if (!videoEncoder.start()) {
                    Log.e(TAG, "videoEncoder.start 失败");
                    videoEncoder.release();
                    videoEncoder = null;
                    // The decoder already started is stopped and released too, so a failed open
                    // leaves both fields null.
                    videoDecoder.stop();
                    videoDecoder.release();
                    videoDecoder = null;
                    break;
                }
            }
            result = true;
        } while (false);
        return result;
    }

    /**
     * 关闭视频的编码解码
     */
    public void closeVideo() {
        synchronized (decodeLocker) {
            // Holding decodeLocker means onStreamData cannot feed a decoder while it is being
            // released.
            if (videoEncoder != null) {
                videoEncoder.stop();
                videoEncoder.release();
                videoEncoder = null;
            }
            if (videoDecoder != null) {
                videoDecoder.stop();
                videoDecoder.release();
                videoDecoder = null;
            }
        }
    }

    /**
     * 打开音频的编码解码
     */
    public boolean openAudio() {
        boolean result = false;
        do {
            if (audioDecoder != null) {
                result = true;
                break;
            }
            synchronized (decodeLocker) {
                // This is the audio bit rate in bytes per second: 65536 * 2 / 2 / 8 = 8192.
                int size = audioBitRate * 2 / 2 / 8;
                audioDecoder = new AudioDecoder(this, size);
                // The frame size matches the encoder's below: 44100 / 100 = 441 samples.
                audioDecoder.setFormat(sampleRate, CHANNELS, sampleRate / 100);
                if (!audioDecoder.start()) {
                    Log.e(TAG, "audioDecoder.open 失败");
                    audioDecoder.release();
                    audioDecoder = null;
                    break;
                }
                // Opus frames of 10 ms, mono.
                audioEncoder = new AudioEncoder2(this, sampleRate, CHANNELS, sampleRate / 100, audioBitRate);
                if (!audioEncoder.start()) {
                    Log.e(TAG, "audioEncoder.start 失败");
                    audioEncoder.release();
                    audioEncoder = null;
                    audioDecoder.stop();
                    audioDecoder.release();
                    audioDecoder = null;
                    break;
                }
            }
            result = true;
        } while (false);
        return result;
    }

    /**
     * 关闭音频的编码解码
     */
    public void closeAudio() {
        synchronized (decodeLocker) {
            if (audioEncoder != null) {
                audioEncoder.stop();
                audioEncoder.release();
                audioEncoder = null;
            }
            if (audioDecoder != null) {
                audioDecoder.stop();
                audioDecoder.release();
                audioDecoder = null;
            }
        }
    }

    /**
     * 打开录音功能
     *
     * @param fileName 录音文件名称
     * @return 成功返回true，失败返回false
     */
    public boolean openRecord(String fileName) {
        boolean result = false;
        do {
            if (audioRecorder != null) {
                result = true;
                break;
            }
            // A null or empty name fails without creating a recorder.
            if (TextUtils.isEmpty(fileName)) {
                break;
            }
            synchronized (recordLocker) {
                // The recorder uses the sample rate and audio bit rate current at this call.
                audioRecorder = new AudioRecorder(fileName, sampleRate, audioBitRate);
                if (!audioRecorder.start()) {
                    Log.e(TAG, "audioRecorder.start 失败");
                    audioRecorder.release();
                    audioRecorder = null;
                    break;
                }
            }
            result = true;
        } while (false);
        return result;
    }

    /**
     * 关闭录音功能
     */
    public void closeRecord() {
        synchronized (recordLocker) {
            if (audioRecorder != null) {
                audioRecorder.stop();
                audioRecorder.release();
                audioRecorder = null;
            }
        }
    }

    /**
     * 连接穿透流
     *
     * @param ip                服务器IP
     * @param port              服务器端口
     * @param targetId          连接对象ID
     * @param onConnectListener 连接回调
     * @return 成功返回true，失败返回false
     */
    public boolean startPenetrationStream(String ip, int port, String targetId, PenetrationStream.OnConnectListener onConnectListener) {
        boolean result = false;
        do {
            // Only one stream exists at a time: if any kind is already running, this returns true
            // without connecting to the new target.
            if (stream != null) {
                result = true;
                break;
            }
            synchronized (streamLocker) {
                stream = new PenetrationStream(this, ip, port, targetId, onConnectListener);
                if (!stream.start()) {
                    Log.e(TAG, "stream.start fail");
                    stream.release();
                    stream = null;
                    break;
                }
            }
            result = true;
        } while (false);
        return result;
    }

    /**
     * 连接代理流
     *
     * @param ip       服务器IP
     * @param port     服务器端口
     * @param clientId 客户端ID
     * @return 成功返回true，失败返回false
     */
    public boolean startProxyStream(String ip, int port, int clientId) {
        boolean result = false;
        do {
            if (stream != null) {
                result = true;
                break;
            }
            synchronized (streamLocker) {
                // Same start-or-clean-up pattern as the penetration stream, with a numeric client
                // id.
                stream = new ProxyStream(this, ip, port, clientId);
                if (!stream.start()) {
                    Log.e(TAG, "stream.start fail");
                    stream.release();
                    stream = null;
                    break;
                }
            }
            result = true;
        } while (false);
        return result;
    }

    /**
     * 连接UDP流
     *
     * @param ip       服务器IP
     * @param port     服务器端口
     * @param clientId 客户端ID
     * @return 成功返回true，失败返回false
     */
    public boolean startUdpStream(String ip, int port, int clientId) {
        boolean result = false;
        do {
            if (stream != null) {
                result = true;
                break;
            }
            synchronized (streamLocker) {
                // UDP variant of the same pattern; it also returns true at once if another stream
                // type is already open.
                stream = new UdpStream(this, ip, port, clientId);
                if (!stream.start()) {
                    Log.e(TAG, "stream.start fail");
                    stream.release();
                    stream = null;
                    break;
                }
            }
            result = true;
        } while (false);
        return result;
    }

    /**
     * 关闭流连接
     */
    public void stopStream() {
        // Stop and release run under streamLocker so onMediaData never sends on a stream being
        // torn down.
        if (stream != null) {
            synchronized (streamLocker) {
                stream.stop();
                stream.release();
                stream = null;
            }
        }
    }

    @Override
    public void onMediaData(byte[] data, int size, int mediaType, int codecType, Object source) {
        do {
            // Mute drops outgoing 0xC3 data only; 0xC1 data is still sent.
            if (isMute && codecType == 0xC3) {
                break;
            }
            // 0xC3 and 0xC1 go to the network stream; codec type 1 feeds the recorder instead.
            if (codecType == 0xC3 || codecType == 0xC1) {
                // Sending under streamLocker means stopStream waits for a send in progress to
                // finish.
                synchronized (streamLocker) {
                    if (stream != null) {
                        stream.send(data, size, mediaType, codecType);
                    }
                }
            } else if (codecType == 1) {
                synchronized (recordLocker) {
                    if (audioRecorder != null) {
                        // Output from the AudioDecoder is recorded as the remote side; output from
                        // any other source goes in as local data.
                        if (source instanceof AudioDecoder) {
                            audioRecorder.inputRemoteData(data, size);
                        } else {
                            audioRecorder.inputLocalData(data, size);
                        }
                    }
                }
            }
        } while (false);
    }

    @Override
    public void onStreamData(byte[] data, int position, int length, int type /*1: video, 2: audio*/) {
        do {
            // Muting drops incoming audio only; video packets are still decoded.
            if (isMute && type == 2) {
                break;
            }
            // The lock keeps closeVideo or closeAudio from nulling a decoder between the null
            // check and input.
            synchronized (decodeLocker) {
                if (type == 1) {//视频
                    RECV_VIDEO_DATA = true;
                    if (videoDecoder != null) {
                        videoDecoder.input(data, position, length);
                    }
                } else if (type == 2) {//音频
                    RECV_AUDIO_DATA = true;
                    if (audioDecoder != null) {
                        audioDecoder.input(data, position, length);
                    }
                }
            }
        } while (false);
    }

    public interface OnStreamFailListener {
        public void onStreamFail();
    }

}
