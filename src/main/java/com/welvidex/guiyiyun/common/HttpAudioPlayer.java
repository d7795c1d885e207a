/*
 * Streams audio from a URL through one MediaPlayer and reports progress to an optional listener.
 * start resets the player and begins asynchronous preparation; onPrepared starts playback, fires
 * onStarted and schedules run, which reposts itself on the handler to report the percentage played
 * while playing is true. Completion, errors and stop clear the state and cancel the polling. The
 * starting and playing flags keep start from restarting a stream that is still preparing or
 * playing.
 */
package com.welvidex.guiyiyun.common;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.IOException;

/**
 * Http音频播放器
 * 
 */
public class HttpAudioPlayer implements Runnable, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    public interface OnStatusListener {

        void onPercent(int percent);

        void onCompletion();

        void onError(int what, int extra);

        void onStarted();
    }

    private Handler handler;
    private MediaPlayer mediaPlayer;
    private boolean playing;
    private boolean starting;
    private OnStatusListener onStatusListener;
    private int percent;

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public HttpAudioPlayer() {
        handler = new Handler();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    public OnStatusListener getOnStatusListener() {
        return onStatusListener;
    }

    public void setOnStatusListener(OnStatusListener onStatusListener) {
        this.onStatusListener = onStatusListener;
    }

    public boolean start(String url) {
        boolean result = true;

        // While preparing or playing the request is ignored yet still returns true; only an
        // IOException from setDataSource returns false.
        if (!starting && !playing) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                // Returns at once; playback begins later in onPrepared.
                mediaPlayer.prepareAsync();
                starting = true;
            } catch (IOException ex) {
                ex.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    public void stop() {
        // Clears both flags so the next start call is accepted.
        if ((starting || playing) && mediaPlayer != null) {
            mediaPlayer.stop();
            starting = false;
            playing = false;
            handler.removeCallbacks(this);
        }
    }

    @Override
    public void run() {
        if (playing) {
            int duration = mediaPlayer.getDuration();
            // At 45000 ms of a 90000 ms stream this gives 45000 * 100 / 90000 = 50; when duration
            // is not positive the previous percent is kept.
            int percent = duration > 0 ? mediaPlayer.getCurrentPosition() * 100 / duration : this.percent;
            // Only changes are reported, so the listener is not called every poll.
            if (percent != this.percent) {
                this.percent = percent;
                if (onStatusListener != null) {
                    onStatusListener.onPercent(this.percent);
                }
            }
            handler.postDelayed(this, 1500);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Callbacks from any other MediaPlayer instance are ignored.
        if (mp == mediaPlayer) {
            playing = false;
            handler.removeCallbacks(this);
            if (onStatusListener != null) {
                onStatusListener.onCompletion();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mediaPlayer) {
            if (onStatusListener != null) {
                onStatusListener.onError(what, extra);
            }
            stop();
        }
        // Returning false makes MediaPlayer also call onCompletion, so the listener receives
        // onError and then onCompletion.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp == mediaPlayer) {
            mediaPlayer.start();
            playing = true;
            starting = false;

            // The first progress poll comes after 1000 ms; run then repeats every 1500 ms.
            handler.postDelayed(this, 1000);
            if (onStatusListener != null) {
                onStatusListener.onStarted();
            }
        }
    }
}
