/*
 * Runs VideoTalker2 instances against a local MediaRelayServer, with Robolectric's shadowed
 * microphone and speaker, to check that media passes through the relay. setUp fills fixed voice
 * and frame patterns and makes the shadow AudioRecord hand out the voice every 10 ms. It also
 * records each buffer written to an AudioTrack in `played` and starts the relay. tearDown stops
 * every talker built by talker(..) and the relay, then clears the audio source. In the first test
 * a single talker's renderer gets its own preview frame back, along with the voice. In the second
 * test a muted talker's frame reaches the other talker's renderer while no audio is played at all.
 */
package com.welvidex.talker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

import com.welvidex.stubs.server.MediaRelayServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // VideoConsultTest's sandbox: the JNI libraries load in one class loader
public class VideoTalker2Test {

    private final MediaRelayServer relay = new MediaRelayServer();
    private final List<VideoTalker2> talkers = new ArrayList<>();
    /**
     * This list is filled from whichever thread writes to an AudioTrack while heard() iterates it
     * on the test thread, and a copy-on-write list allows that without locking.
     */
    private final List<byte[]> played = new CopyOnWriteArrayList<>();
    /**
     * 320 bytes is 10 ms of 16 kHz mono 16-bit PCM: 16000 × 0.01 × 2 = 320.
     */
    private final byte[] voice = new byte[320];
    /**
     * 64 × 48 × 3 / 2 = 4608 bytes, the size of a 4:2:0 frame at the 64x48 resolution set in
     * talker(..).
     */
    private final byte[] frame = new byte[64 * 48 * 3 / 2];

    @Before
    public void setUp() throws Exception {
        // the microphone gives 10 ms frames of 16 kHz mono PCM, all alike
        for (int i = 0; i < voice.length; i++) {
            voice[i] = (byte) (i * 3 + 1);
        }
        for (int i = 0; i < frame.length; i++) {
            // Each byte differs from its neighbours, so a shifted, truncated or partly lost frame
            // never compares equal.
            frame[i] = (byte) (i % 251);
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // Sleeping paces the reads like a real microphone, and an interrupt returns 0
                    // bytes.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return 0;
                }
                // At most 320 bytes are copied, but sizeInBytes is reported as read. On larger
                // requests the tail keeps whatever the caller's buffer already held.
                System.arraycopy(voice, 0, audioData, offsetInBytes, Math.min(sizeInBytes, voice.length));
                return sizeInBytes;
            }
        });
        // The data is cloned so that each entry keeps the bytes as they were when written.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data.clone()));
        relay.start(0);
    }

    @After
    public void tearDown() {
        for (VideoTalker2 talker : talkers) {
            talker.stopStream();
            talker.closeVideo();
            talker.closeAudio();
        }
        relay.stop();
        ShadowAudioRecord.clearSource();
    }

    /** A talker as ConsultService sets it up, with audio and video open, on the relay as clientId 7. */
    private VideoTalker2 talker(VideoCapture capture, VideoRenderer renderer, boolean mute) {
        VideoTalker2 talker = new VideoTalker2();
        talkers.add(talker);
        // All settings come before startProxyStream, openAudio and openVideo, each of which must
        // return true.
        talker.setSampleRate(16000);
        talker.setAudioBitRate(20 * 1024);
        talker.setResolution(64, 48);
        talker.setMute(mute);
        talker.setVideoCapture(capture);
        talker.setVideoRenderer(renderer);
        assertTrue(talker.startProxyStream("127.0.0.1", relay.getPort(), 7));
        assertTrue(talker.openAudio());
        assertTrue(talker.openVideo());
        return talker;
    }

    private static VideoCapture capture() {
        return new VideoCapture(new SurfaceView(RuntimeEnvironment.getApplication()).getHolder());
    }

    private static VideoRenderer renderer() {
        Context context = RuntimeEnvironment.getApplication();
        GLSurfaceView view = new GLSurfaceView(context);
        // The GLES 2 context version is set before setRenderer.
        view.setEGLContextClientVersion(2);
        VideoRenderer renderer = new VideoRenderer(view);
        view.setRenderer(renderer);
        return renderer;
    }

    private boolean heard() {
        for (byte[] b : played) {
            // Only an exact 320-byte match with the voice counts, so a partial or altered buffer
            // is not "heard".
            if (Arrays.equals(b, voice)) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the renderer shows the frame (and, with voiceToo, the voice was played). */
    private void waitFor(VideoRenderer renderer, boolean voiceToo) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        // Loops until the frame is shown (and, if asked, the voice was played) or 60 s pass. It
        // never fails by itself; the assertions after it do.
        while (System.currentTimeMillis() < end && !(Arrays.equals(frame, renderer.yuv) && (!voiceToo || heard()))) {
            Thread.sleep(50);
        }
    }

    @Test
    public void framesGoThroughTheRelayAndComeBackDecoded() throws Exception {
        VideoCapture capture = capture();
        VideoRenderer renderer = renderer();
        talker(capture, renderer, false);

        // The test feeds the preview frame by hand, with no camera.
        capture.onPreviewFrame(frame, null);
        waitFor(renderer, true);
        assertArrayEquals(frame, renderer.yuv);
        assertTrue(heard());
    }

    @Test
    public void aMutedTalkerSendsVideoButNoVoice() throws Exception {
        VideoCapture muted = capture();
        VideoRenderer peer = renderer();
        talker(muted, renderer(), true);
        talker(capture(), peer, false);

        muted.onPreviewFrame(frame, null);
        waitFor(peer, false);
        assertArrayEquals(frame, peer.yuv);
        // The 300 ms pause gives late audio time to arrive. `played` collects output from both
        // talkers, so the check requires that no AudioTrack played anything.
        Thread.sleep(300);
        assertTrue(played.isEmpty());
    }
}
