/*
 * Holds the audio/video control settings (whether video and audio are present, orientation, screen
 * size and the two codec ids) and copies them to and from a JSONObject under keys that match the
 * field names. serialize writes all seven fields and deserialize reads the same seven keys back.
 */
package com.welvidex.ftnetclient.message;

import com.welvidex.ftcodec.CodecType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * va控制的信息
 */
public class AVControlParam implements JsonSerializable {

	// 是否有视频
	private boolean video = false;
	// 是否有音频
	private boolean audio = true;
	// 视频方向
	private int videoOrientation = 0;
	// 手机宽
	private int screenWidth;
	// 手机高
	private int screenHeight;
	// 音频编解码类型
	private int audioCodec = CodecType.OPUS;
	// 视频编解码类型
	private int videoCodec = CodecType.VP8;

	public int getAudioCodec() {
		return audioCodec;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getVideoCodec() {
		return videoCodec;
	}

	public int getVideoOrientation() {
		return videoOrientation;
	}

	public boolean isAudio() {
		return audio;
	}

	public boolean isVideo() {
		return video;
	}

	@Override
	public void deserialize(JSONObject jsonObj) {
		// A missing key falls back to false or 0, not to the field initializers: input without
		// "audio" leaves audio false although a new instance starts true, and a missing
		// "audioCodec" gives 0 rather than CodecType.OPUS.
		video = jsonObj.optBoolean("video", false);
		audio = jsonObj.optBoolean("audio", false);
		videoOrientation = jsonObj.optInt("videoOrientation", 0);
		screenWidth = jsonObj.optInt("screenWidth", 0);
		screenHeight = jsonObj.optInt("screenHeight", 0);
		audioCodec = jsonObj.optInt("audioCodec", 0);
		videoCodec = jsonObj.optInt("videoCodec", 0);
	}

	@Override
	public void serialize(JSONObject jsonObj) {
		// A JSONException is only printed, so the caller gets no signal and jsonObj keeps just the
		// keys put before it.
		try {
			jsonObj.put("video", video);
			jsonObj.put("audio", audio);
			jsonObj.put("videoOrientation", videoOrientation);
			jsonObj.put("screenWidth", screenWidth);
			jsonObj.put("screenHeight", screenHeight);
			jsonObj.put("audioCodec", audioCodec);
			jsonObj.put("videoCodec", videoCodec);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setAudio(boolean audio) {
		this.audio = audio;
	}

	public void setAudioCodec(int audioCodec) {
		this.audioCodec = audioCodec;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}

	public void setVideoCodec(int videoCodec) {
		this.videoCodec = videoCodec;
	}

	public void setVideoOrientation(int videoOrientation) {
		this.videoOrientation = videoOrientation;
	}

}
