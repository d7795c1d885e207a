/*
 * Scans a barcode or QR code from the camera preview and returns its text to the caller. Once the
 * preview surface exists, openCamera starts the preview and asks for one frame. onPreviewFrame
 * hands that frame to a background decode thread, which tries the frame as captured and then
 * rotated, and posts success or failure back to a main-thread handler. A failure asks for the next
 * frame, so frames are decoded one after another until one succeeds. The decoded flag then stops
 * further frames, and the activity finishes with RESULT_OK.
 */
package com.welvidex.qrcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.welvidex.qrcode.R;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码/条码：相机预览帧交给解码线程用zxing识别，识别成功后播放提示音，
 * 以extra "result"返回扫描内容（RESULT_OK）。传入的"netState"为当前网络类型（0无网络）。
 */
public class QRCodeCaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "QRCodeCaptureActivity";
    public static final String KEY_NET_STATE = "netState";
    public static final String KEY_RESULT = "result";

    /**
     * Network type passed in by the caller; it is only compared with 0 in onCreate, to warn that
     * results may not be looked up.
     */
    private int netState;
    private Camera camera;
    /**
     * True while the preview surface exists. surfaceCreated sets it and surfaceDestroyed clears
     * it, so onResume can open the camera at once instead of waiting for the callback.
     */
    private boolean hasSurface = false;
    /**
     * Set when the first result is handled. requestPreviewFrame, decodeFrame and handleDecode all
     * check it, so later frames and duplicate results are ignored.
     */
    private boolean decoded = false;
    private SurfaceHolder surfaceHolder;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Touched only on the decode thread. Its hints are set once in onCreate and its state is reset
     * after every attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    /**
     * Receives decode outcomes on the main thread, where the camera and activity state are
     * changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == R.id.decode_succeeded) {
                handleDecode((String) msg.obj);
            } else if (msg.what == R.id.decode_failed) {
                // A failed frame triggers the request for the next one, so the preview loop only
                // asks for a new frame after the previous one has been decoded.
                requestPreviewFrame();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_capture);
        // A missing extra also yields 0, so the warning shows in that case too.
        netState = getIntent().getIntExtra(KEY_NET_STATE, 0);
        if (netState == 0) {
            Toast.makeText(this, "当前网络不可用，扫描结果可能无法查询", Toast.LENGTH_SHORT).show();
        }
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns RESULT_CANCELED with no result extra.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // TRY_HARDER makes zxing spend more time on each frame; this cost falls on the decode
        // thread, not the UI thread.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);

        // The decode thread lives from onCreate until onDestroy, across every camera open and
        // close caused by pause and resume.
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.decode) {
                    String text = decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                    if (text != null) {
                        handler.obtainMessage(R.id.decode_succeeded, text).sendToTarget();
                    } else {
                        handler.obtainMessage(R.id.decode_failed).sendToTarget();
                    }
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        surfaceHolder = surfaceView.getHolder();
        // If the surface survived a pause, surfaceCreated does not fire again, so the camera is
        // opened here. Otherwise opening waits for that callback.
        if (hasSurface) {
            openCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        // While a surface exists the callback stays registered, so surfaceDestroyed can still
        // clear hasSurface. Without one, the callback is removed here and onResume adds it again.
        if (!hasSurface && surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // quit stops the looper, and decode messages not yet handled are dropped.
        decodeThread.quit();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void openCamera(SurfaceHolder holder) {
        // Returns at once when a camera is already open, so repeated calls do not open it twice.
        if (camera != null) {
            return;
        }
        try {
            // With no argument, Camera.open opens the first back-facing camera and returns null
            // when the device has none.
            camera = Camera.open();
            if (camera == null) {
                Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
                return;
            }
            camera.setPreviewDisplay(holder);
            // Only the on-screen preview is turned 90 degrees for portrait. The frame bytes stay
            // in landscape order, which is why decode also tries a rotated copy.
            camera.setDisplayOrientation(90);
            camera.startPreview();
            requestPreviewFrame();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "open camera", e);
            closeCamera();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame is delivered for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void requestPreviewFrame() {
        if (camera != null && !decoded) {
            // A one-shot callback fires for a single frame and must be requested again for the
            // next one.
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read from the camera's current parameters for every frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        decodeFrame(data, size.width, size.height);
    }

    /**
     * 把一帧预览数据（NV21，前width*height字节为亮度）交给解码线程
     */
    public void decodeFrame(byte[] data, int width, int height) {
        if (data != null && !decoded) {
            // Width and height travel in arg1 and arg2, and the byte array in obj.
            decodeHandler.obtainMessage(R.id.decode, width, height, data).sendToTarget();
        }
    }

    /**
     * 识别一帧亮度数据；竖屏时相机帧是横向的，识别不到时再试旋转90度后的帧
     */
    private String decode(byte[] data, int width, int height) {
        String text = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
        if (text == null) {
            // Only the first width*height luminance bytes are rotated; the chroma after them is
            // ignored.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Rotates 90 degrees clockwise: source pixel (x, y) goes to row x, column
                    // height-1-y of an image that is height wide and width tall. In a 4x2 frame,
                    // pixel (3,1) at index 7 lands at 3*2+2-1-1 = 6, which is row 3, column 0.
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            text = decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false));
        }
        return text;
    }

    private String decode(PlanarYUVLuminanceSource source) {
        try {
            // decodeWithState uses the hints set in onCreate instead of passing them on each call.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Reset runs whether decoding succeeded or threw, so no state carries over to the next
            // frame.
            reader.reset();
        }
    }

    private void handleDecode(String text) {
        // A second success message, for example from another frame queued through decodeFrame, is
        // dropped once finishing has begun.
        if (decoded) {
            return;
        }
        decoded = true;
        playBeep();
        Intent intent = new Intent();
        intent.putExtra(KEY_RESULT, text);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void playBeep() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep plays only in normal ringer mode. Silent and vibrate skip it, but a null
        // AudioManager does not.
        if (audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(this, R.raw.qrcode_completed);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player releases itself after playback, because the activity finishes
                    // right after start.
                    mp.release();
                }
            });
            player.start();
        }
    }
}
