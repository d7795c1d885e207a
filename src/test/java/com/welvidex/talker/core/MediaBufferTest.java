/*
 * Checks MediaBuffer's framing: frames packed by wrapFrame come out whole even when written in
 * pieces after leading garbage. A resync whose header search wraps to the ring's start must return
 * rather than hang, and must leave the buffer usable for the next frame. The helpers assert that
 * each write and read succeeds and copy the payload out of the MediaPack.
 */
package com.welvidex.talker.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class MediaBufferTest {

    private static byte[] payload(int size, int seed) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (seed + i * 7);
        }
        return b;
    }

    private static void write(MediaBuffer buffer, byte[] payload, int codec) {
        MediaPack pack = new MediaPack();
        // wrapFrame adds framing around the payload, so the packed length is larger than the
        // payload's.
        MediaBuffer.wrapFrame(payload, 0, payload.length, codec, pack);
        assertTrue(buffer.write(pack.getData(), 0, pack.getLength()));
    }

    private static byte[] read(MediaBuffer buffer) {
        MediaPack pack = new MediaPack();
        assertTrue(buffer.read(pack, 4096));
        return Arrays.copyOf(pack.getData(), pack.getLength());
    }

    @Test
    public void framesComeOutWholeAfterChunksAndGarbage() {
        MediaBuffer buffer = new MediaBuffer(4096);
        MediaPack first = new MediaPack();
        byte[] a = payload(300, 1);
        byte[] b = payload(200, 5);
        MediaBuffer.wrapFrame(a, 0, a.length, MediaFormat.CODEC_OPUS, first);
        // garbage, then the first frame in chunks of 50 bytes as they come off the network
        assertTrue(buffer.write(new byte[]{1, 2, (byte) 0xFC, 3}, 0, 4));
        for (int off = 0; off < first.getLength(); off += 50) {
            buffer.write(first.getData(), off, Math.min(50, first.getLength() - off));
        }
        write(buffer, b, MediaFormat.CODEC_VP8);
        assertArrayEquals(a, read(buffer));
        assertArrayEquals(b, read(buffer));
        // Both frames have been taken out, so a third read finds nothing and returns false.
        assertFalse(buffer.read(new MediaPack(), 4096));
    }

    @Test(timeout = 60000) // a hang, not a slow machine
    public void resyncEndingAtTheRingStartReturns() {
        MediaBuffer buffer = new MediaBuffer(1024);
        write(buffer, payload(200, 3), MediaFormat.CODEC_OPUS);
        read(buffer);
        // garbage up to 8 bytes past the end of the ring: the header search ends at position 0
        assertTrue(buffer.write(new byte[824], 0, 824));
        // Only garbage is left, so the read returns false. The write and read that follow show
        // that the resync left the positions usable.
        assertFalse(buffer.read(new MediaPack(), 4096));
        byte[] c = payload(150, 9);
        write(buffer, c, MediaFormat.CODEC_OPUS);
        assertArrayEquals(c, read(buffer));
    }
}
