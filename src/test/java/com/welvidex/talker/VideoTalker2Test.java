package com.welvidex.talker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

import com.welvidex.stubs.server.MediaRelayServer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class VideoTalker2Test {

    private final MediaRelayServer relay = new MediaRelayServer();
    private final VideoTalker2 talker = new VideoTalker2();

    @After
    public void tearDown() {
        talker.stopStream();
        talker.closeVideo();
        talker.closeAudio();
        relay.stop();
        ShadowAudioRecord.clearSource();
    }

    private static boolean contains(List<byte[]> list, byte[] wanted) {
        for (byte[] b : list) {
            if (Arrays.equals(b, wanted)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void framesGoThroughTheRelayAndComeBackDecoded() throws Exception {
        // the microphone gives 10 ms frames of 16 kHz mono PCM, all alike
        final byte[] voice = new byte[320];
        for (int i = 0; i < voice.length; i++) {
            voice[i] = (byte) (i * 3 + 1);
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return 0;
                }
                System.arraycopy(voice, 0, audioData, offsetInBytes, Math.min(sizeInBytes, voice.length));
                return sizeInBytes;
            }
        });
        final List<byte[]> played = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data.clone()));

        Context context = RuntimeEnvironment.getApplication();
        VideoCapture capture = new VideoCapture(new SurfaceView(context).getHolder());
        GLSurfaceView view = new GLSurfaceView(context);
        view.setEGLContextClientVersion(2);
        VideoRenderer renderer = new VideoRenderer(view);
        view.setRenderer(renderer);
        relay.start(0);
        talker.setSampleRate(16000);
        talker.setAudioBitRate(20 * 1024);
        talker.setResolution(64, 48);
        talker.setVideoCapture(capture);
        talker.setVideoRenderer(renderer);
        assertTrue(talker.startProxyStream("127.0.0.1", relay.getPort(), 7));
        assertTrue(talker.openAudio());
        assertTrue(talker.openVideo());

        byte[] frame = new byte[64 * 48 * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) (i % 251);
        }
        capture.onPreviewFrame(frame, null);

        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end
                && !(Arrays.equals(frame, renderer.yuv) && contains(played, voice))) {
            Thread.sleep(50);
        }
        assertArrayEquals(frame, renderer.yuv);
        assertTrue(contains(played, voice));
    }
}
