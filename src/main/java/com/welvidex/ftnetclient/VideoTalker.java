/*
 * Runs one audio/video call: local media is encoded and sent over a single MediaStream, and media
 * received on that stream is fed to decoders. The encoders hand encoded frames to onMediaData,
 * which sends them through the stream under streamLocker. The stream delivers received data to
 * onStreamData, which routes video and audio to the decoders under decodeLocker. A stream is
 * started by one of the three start methods, and audio and video are opened separately. Format
 * settings are read only when openAudio and openVideo build the codecs, so they must be set first.
 */
package com.welvidex.ftnetclient;

import android.util.Log;

import com.welvidex.ftcodec.AudioDecoder;
import com.welvidex.ftcodec.AudioEncoder;
import com.welvidex.ftcodec.MediaCallback;
import com.welvidex.ftcodec.MediaType;
import com.welvidex.ftcodec.VideoCapture;
import com.welvidex.ftcodec.VideoDecoder;
import com.welvidex.ftcodec.VideoEncoder;
import com.welvidex.ftcodec.VideoRenderer;
import com.welvidex.ftcodec.codec.AudioProcessing;
import com.welvidex.ftnetclient.talker.MediaStream;
import com.welvidex.ftnetclient.talker.MediaStream$Callback;
import com.welvidex.ftnetclient.talker.PenetrationStream;
import com.welvidex.ftnetclient.talker.PenetrationStream$OnConnectListener;
import com.welvidex.ftnetclient.talker.ProxyStream;
import com.welvidex.ftnetclient.talker.UdpStream;

public class VideoTalker implements MediaCallback,MediaStream$Callback {
	private static String TAG = "VideoTalker";
	/**
	 * At most one stream exists at a time, and a new one can be started only after stopStream
	 * clears this field.
	 */
	private MediaStream stream;
	private AudioEncoder audioEncoder;
	private AudioDecoder audioDecoder;
	private VideoEncoder videoEncoder;
	private VideoDecoder videoDecoder;
	/**
	 * Shared by the audio encoder and decoder; openAudio creates it first and closeAudio releases
	 * it last.
	 */
	private AudioProcessing audioProcessing;
	private int width = 0;
	private int height = 0;
	// 默认帧率10
	private int frameRate = 10;
	// 默认码率 0
	private int videoBitRate = 0;
	private int sampleRate = 16000;
	private int channels = 1;
	private int audioBitRate = 0;
	/**
	 * streamLocker orders sending against stream start and stop. decodeLocker orders decoder input
	 * against codec open and close, so a decoder is never fed while it is being released.
	 */
	private Object streamLocker = new Object();
	private Object decodeLocker = new Object();
	private VideoRenderer videoRenderer;
	private VideoCapture videoCapture;
	private boolean isMute = false;
	@Override
	public void onMediaData(byte[] src, int len, int type, int extra, Object obj) {
		if ((!isMute) || type != MediaType.AUDIO) {
			synchronized (streamLocker) {
				if (stream != null) {
					stream.send(src, 0, len, type);
					if (type == MediaType.VIDEO) {
						videoLastSendSize = len;
						videoSendPackCount++;
						videoSendDataSize += len;
					} else if (type == MediaType.AUDIO) {
						audioLastSendSize = len;
						audioSendPackCount++;
						audioSendDataSize += len;
					}
				}
			}
		}
	}

	/**
	 * Stops and releases both codecs before the AudioProcessing they share, and skips any field
	 * that is already null.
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

			// 释放音频处理
			if (audioProcessing != null) {
				audioProcessing.close();
				audioProcessing.release();
				audioProcessing = null;
			}
		}
	}

	/**
	 * Releases only the codecs; videoCapture and videoRenderer stay set for a later openVideo.
	 */
	public void closeVideo() {
		synchronized (decodeLocker) {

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

	public int getAudioBitRate() {
		return audioBitRate;
	}

	/**
	 * The last-size fields hold the latest packet length, while the data sizes and pack counts are
	 * running totals that nothing in this class resets.
	 */
	private int audioLastRecvSize;
	private int audioLastSendSize;

	private int audioRecvDataSize;
	private int audioSendDataSize;
	private int audioRecvPackCount;
	private int audioSendPackCount;

	public int getAudioLastRecvSize() {
		return audioLastRecvSize;
	}

	public int getAudioLastSendSize() {
		return audioLastSendSize;
	}

	public int getAudioRecvDataSize() {
		return audioRecvDataSize;
	}

	public int getAudioRecvPackCount() {
		return audioRecvPackCount;
	}

	public int getAudioSendDataSize() {
		return audioSendDataSize;
	}

	public int getAudioSendPackCount() {
		return audioSendPackCount;
	}

	public int getChannels() {
		return channels;
	}

	public int getFrameRate() {
		return frameRate;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public int getVideoBitRate() {
		return videoBitRate;
	}

	public VideoCapture getVideoCapture() {
		return videoCapture;
	}

	public int getVideoHeight() {
		return height;
	}

	public int getVideoLastRecvSize() {
		return videoLastRecvSize;
	}

	public int getVideoLastSendSize() {
		return videoLastSendSize;
	}

	public int getVideoRecvDataSize() {
		return videoRecvDataSize;
	}

	public int getVideoRecvPackCount() {
		return videoRecvPackCount;
	}

	public VideoRenderer getVideoRenderer() {
		return videoRenderer;
	}

	public int getVideoSendDataSize() {
		return videoSendDataSize;
	}

	public int getVideoSendPackCount() {
		return videoSendPackCount;
	}

	public int getVideoWidht() {
		return width;
	}

	private int videoLastRecvSize;
	private int videoLastSendSize;

	private int videoRecvDataSize;
	private int videoSendDataSize;

	private int videoRecvPackCount;
	private int videoSendPackCount;

	public boolean isMute() {
		return isMute;
	}

	/**
	 * 处理流数据
	 */
	@Override
	public void onStreamData(byte[] src, int pos, int len, int meadiaType) {
		// Incoming packets are counted even when no decoder is open, but muted audio is neither
		// counted nor decoded, and types other than VIDEO and AUDIO are ignored.
		if ((!isMute) || meadiaType != MediaType.AUDIO) {

			synchronized (decodeLocker) {
				if (meadiaType == MediaType.VIDEO) {
					videoLastRecvSize = len;

					videoRecvPackCount++;
					videoRecvDataSize += len;

					if (videoDecoder != null) {
						videoDecoder.inputMedia(src, pos, len);
					}
				} else if (meadiaType == MediaType.AUDIO) {
					audioLastRecvSize = len;

					audioRecvPackCount++;
					audioRecvDataSize += len;
					if (audioDecoder != null) {
						audioDecoder.inputMedia(src, pos, len);
					}

				}
			}
		}

	}

	/**
	 * 开启语音通话
	 * 
	 * @return true,开启成功
	 */
	public boolean openAudio() {
		// An existing audioDecoder means audio is already open; this check is made before taking
		// the lock.
		if (audioDecoder != null) {
			return true;
		}

		synchronized (decodeLocker) {
			// 音频处理
			audioProcessing = new AudioProcessing();
			audioProcessing.setFrameSize(320);
			audioProcessing.setChannels(channels);
			audioProcessing.setSampleRate(sampleRate);
			// A nonzero result means failure. Nothing else has been created yet, so only the
			// processor is released.
			int rt = audioProcessing.open(true, 3, 2);
			if (rt != 0) {
				audioProcessing.release();
				audioProcessing = null;
				Log.e(TAG, "audioProcessing.open 失败");
				return false;
			}
			// The decoder starts before the encoder, and each failure undoes every object created
			// before it, leaving all three fields null.
			audioDecoder = new AudioDecoder(sampleRate, channels);
			audioDecoder.setAudioProcessing(audioProcessing);
			if (!audioDecoder.start()) {
				Log.e(TAG, "audioDecoder.open 失败");
				audioDecoder.release();
				audioDecoder = null;
				audioProcessing.release();
				audioProcessing = null;
				return false;
			}
			// The encoder delivers encoded audio through onMediaData on this object, using the bit
			// rate set at this moment.
			audioEncoder = new AudioEncoder(this, sampleRate, channels,
					audioBitRate);
			audioEncoder.setAudioProcessing(audioProcessing);
			if (!audioEncoder.start()) {
				Log.e(TAG, "audioEncoder.start 失败");
				audioEncoder.release();
				audioEncoder = null;

				audioDecoder.stop();
				audioDecoder.release();
				audioDecoder = null;

				audioProcessing.release();
				audioProcessing = null;
				return false;
			}

			return true;
		}
	}

	/**
	 * 开启视频通话
	 * 
	 * @return true,开启成功
	 */
	public boolean openVideo() {
		// Renderer and capture must both be set first; otherwise openVideo fails before creating
		// anything.
		if (videoRenderer == null) {
			Log.e(TAG, "videoRenderer is null");
			return false;
		}

		if (videoCapture == null) {
			Log.e(TAG, "videoCapture is null");
			return false;
		}

		if (videoDecoder != null) {
			return true;
		}
		synchronized (decodeLocker) {
			videoDecoder = new VideoDecoder(videoRenderer);
			if (!videoDecoder.start()) {
				Log.e(TAG, "videoDecoder.open 失败");
				videoDecoder.release();
				videoDecoder = null;
				return false;
			}
			// Resolution, bit rate and frame rate are read now; if no setter was called they are
			// 0x0, 0 and 10.
			videoEncoder = new VideoEncoder(videoCapture, this, width, height,
					videoBitRate, frameRate);
			if (!videoEncoder.start()) {
				Log.e(TAG, "videoEncoder.start 失败");
				videoEncoder.release();
				videoEncoder = null;

				videoDecoder.stop();
				videoDecoder.release();
				videoDecoder = null;

				return false;
			}
		}
		Log.e(TAG,
				String.format("videoEncoder.width:%d height:%d", width, height));
		return true;
	}

	/**
	 * Clears only the four last-packet sizes; counts and byte totals keep accumulating.
	 */
	public void resetLastSize() {

		audioLastRecvSize = 0;
		audioLastSendSize = 0;

		videoLastRecvSize = 0;
		videoLastSendSize = 0;
	}

	/**
	 * 设置音频码率
	 */
	public void setAudioBitRate(int audioBitRate) {
		this.audioBitRate = audioBitRate;
	}

	public void setChannels(int channels) {
		this.channels = channels;
	}

	/**
	 * 设置帧率 这个参数不设置，默认10，编码后会回调{@link #onMediaData}
	 */
	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}

	/**
	 * 设置是否静音
	 */
	public void setMute(boolean mute) {
		this.isMute = mute;
	}

	/**
	 * 设置视频分辨率 这个参数不设置，默认0*0，编码后会回调{@link #onMediaData}
	 */
	public void setResolution(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	/**
	 * 设置视频码率 这个参数不设置，默认0，编码后会回调{@link #onMediaData}
	 */
	public void setVideoBitRate(int videoBitRate) {
		this.videoBitRate = videoBitRate;
	}

	public void setVideoCapture(VideoCapture videoCapture) {
		this.videoCapture = videoCapture;
	}

	/**
	 * 设置视频渲染器 这个参数不设置，openVideo将失败
	 */
	public void setVideoRenderer(VideoRenderer videoRenderer) {
		this.videoRenderer = videoRenderer;
	}

	/**
	 * 启动穿透流
	 */
	public boolean startPenetrationStream(String address, int port,
			String myId, PenetrationStream$OnConnectListener listener) {

		// An existing stream of any type makes this return true without using the new arguments.
		if (stream != null) {
			return true;
		}

		synchronized (streamLocker) {
			// The stream delivers received media back through onStreamData on this object.
			stream = new PenetrationStream(this, address, port, myId, listener);

			// A stream that fails to start is released and cleared so another start can be tried.
			if (!stream.start()) {
				Log.e(TAG, "stream.start fail");
				stream.release();
				stream = null;
				return false;
			}

			return true;
		}

	}

	/**
	 * 启动代理流
	 */
	public boolean startProxyStream(String address, int port, int processId) {
		// Follows the same single-stream rule as startPenetrationStream; processId is passed
		// through to ProxyStream.
		if (stream != null) {
			return true;
		}

		synchronized (streamLocker) {
			stream = new ProxyStream(this, address, port, processId);
			if (!stream.start()) {
				Log.e(TAG, "stream.start fail");
				stream.release();
				stream = null;
				return false;
			}

			return true;
		}
	}

	/**
	 * 启动UDP流
	 */
	public boolean startUdpStream(String address, int port) {

		if (stream != null) {
			return true;
		}

		synchronized (streamLocker) {
			stream = new UdpStream(this, address, port);

			if (!stream.start()) {
				Log.e(TAG, "stream.start fail");
				stream.release();
				stream = null;
				return false;
			}

			return true;
		}
	}

	/**
	 * 停止媒体流
	 */
	public void stopStream() {
		// The stream is stopped before it is released; after this, onMediaData discards encoded
		// output until a new stream starts.
		if (stream != null) {
			synchronized (streamLocker) {
				stream.stop();
				stream.release();
				stream = null;
			}
		}
	}

}
