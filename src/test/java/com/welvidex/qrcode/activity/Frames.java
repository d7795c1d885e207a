package com.welvidex.qrcode.activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

/** Camera preview frames (NV21) that show a code, as the camera hands them to the scanner. */
public final class Frames {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;

    private Frames() {
    }

    /** A frame with the code drawn dark on light in its middle. */
    public static byte[] frameWith(BarcodeFormat format, String contents, int codeWidth, int codeHeight) throws Exception {
        BitMatrix code = new MultiFormatWriter().encode(contents, format, codeWidth, codeHeight);
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        java.util.Arrays.fill(frame, 0, WIDTH * HEIGHT, (byte) 220);
        java.util.Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
        int left = (WIDTH - code.getWidth()) / 2;
        int top = (HEIGHT - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * WIDTH + left + x] = (byte) 20;
                }
            }
        }
        return frame;
    }
}
