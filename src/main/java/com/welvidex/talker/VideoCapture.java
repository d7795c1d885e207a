/*
 * Drives the legacy android.hardware.Camera API to preview into a SurfaceHolder and pass NV21
 * frames to a DataCallback. Because the class registers as the holder's callback, camera lifetime
 * follows the surface: surfaceChanged closes any open camera and reopens it, and surfaceDestroyed
 * releases it. Capture opens the first camera with the requested facing, applies size, frame rate
 * and format where supported, and queues one frame buffer that the consumer must hand back through
 * giveBackData. The static getFitResolution briefly opens a camera to choose a size no larger than
 * 640x480.
 */
package com.welvidex.talker;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.List;

/**
 * 采集录像数据
 *
 */
public class VideoCapture implements SurfaceHolder.Callback, Camera.PreviewCallback {
    static String TAG = "VideoCapture";
    private SurfaceHolder holder;
    private DataCallback dataCallback;
    private ErrorCallback errorCallback;
    /**
     * Passed to setDisplayOrientation only when capture starts, so a change takes effect after the
     * next surfaceChanged.
     */
    private int orientation = 0;
    private boolean frontCamera = false;
    private Camera camera;

    /**
     * Size, rate and facing are read only when the camera is opened, so their setters act on the
     * next restart.
     */
    private int width = 320;
    private int height = 240;
    private int frameRate = 10;

    public interface ErrorCallback {
        void OnErrorCallback(String msg);
    }

    public interface DataCallback {
        /**
         * 获取采集视频的回调,回调后业务应尽快处理,处理完成后需调用giveBackData还回数据
         */
        void OnDataCallback(byte[] data);
    }

    /**
     * Nothing is opened here; the camera starts only once the holder reports surfaceChanged with a
     * surface.
     */
    public VideoCapture(final SurfaceHolder holder) {
        this.holder = holder;
        this.holder.addCallback(this);
    }

    public VideoCapture(final SurfaceHolder holder, boolean frontCamera) {
        this.holder = holder;
        this.frontCamera = frontCamera;
        this.holder.addCallback(this);
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    /**
     * 获取采集视频的回调
     *
     * @return
     */
    public synchronized DataCallback getDataCallback() {
        return dataCallback;
    }

    /**
     * 设置采集视频的回调
     *
     * @param dataCallback
     */
    public synchronized void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    public synchronized ErrorCallback getOnErrorCallback() {
        return errorCallback;
    }

    public synchronized void setOnErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * 设置采集视频的分辨率
     *
     * @param width  宽度
     * @param height 高度
     */
    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 获取采集视频的宽度
     *
     * @return
     */
    public int getWidth() {
        return this.width;
    }

    /**
     * 获取采集视频的高度
     *
     * @return
     */
    public int getHeight() {
        return this.height;
    }

    /**
     * 获取采集视频的帧率
     *
     * @return
     */
    public int getFrameRate() {
        return this.frameRate;
    }

    /**
     * 设置采集视频的帧率
     *
     * @param frameRate 采集帧率
     */
    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    private void setCamera() {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sps = parameters.getSupportedPreviewSizes();
        // Only an exact match is applied; otherwise the camera keeps its default preview size.
        for (Camera.Size s : sps) {
            if (s.width == this.width && s.height == this.height) {
                parameters.setPreviewSize(this.width, this.height);
                break;
            }
        }
        List<int[]> fps = parameters.getSupportedPreviewFpsRange();
        for (int[] f : fps) {
            // Supported ranges are in thousandths of a frame per second, so frameRate 10 is
            // compared as 10000. The first range containing it is used, for example [7000, 30000].
            // If none contains it, the default range stays.
            if (f[0] <= this.frameRate * 1000 && f[1] >= this.frameRate * 1000) {
                parameters.setPreviewFpsRange(f[0], f[1]);
                break;
            }
        }
        // NV21 fixes the 12-bits-per-pixel layout assumed by the buffer size below.
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
    }

    private synchronized void startCapture() {
        if (camera == null) {
            if (openCamera()) {
                try {
                    // A parameter failure is logged only; preview still starts with whatever
                    // parameters the camera holds.
                    setCamera();
                } catch (Exception ex) {
                    Log.e(TAG, "设置摄像头参数失败", ex);
                }
                try {
                    Camera.Parameters parameters = camera.getParameters();
                    // The size is read back from the camera because setCamera may have left its
                    // default in place.
                    Camera.Size size = parameters.getPreviewSize();
                    camera.setDisplayOrientation(orientation);
                    camera.setPreviewDisplay(holder);
                    // NV21 holds width*height luma bytes plus half as many chroma bytes: at
                    // 320x240 that is 76800 + 38400 = 115200.
                    byte[] data = new byte[size.width * size.height * 3 / 2];
                    // Only one buffer is queued, so no further frame arrives until it is re-added
                    // by onPreviewFrame or giveBackData.
                    camera.addCallbackBuffer(data);
                    camera.setPreviewCallbackWithBuffer(this);
                    camera.startPreview();
                } catch (Exception ex) {
                    // The camera is released and nulled so the next surfaceChanged can try again
                    // from scratch.
                    camera.release();
                    camera = null;
                    Log.e(TAG, "启动摄像头数据失败", ex);
                } catch (OutOfMemoryError e) {
                    camera.release();
                    camera = null;
                    if (errorCallback != null) {
                        errorCallback.OnErrorCallback("启动摄像头失败,内存不足!");
                    }
                }
            }
        }
    }

    private synchronized void stopCapture() {
        if (camera != null) {
            // Preview is stopped before release, and the field is nulled so a later start reopens
            // the camera.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 归还用于回调的数据存储区
     *
     * @param data
     */
    public synchronized void giveBackData(byte[] data) {
        // A buffer returned after stopCapture is dropped, because a restart allocates its own
        // buffer.
        if (camera != null) {
            camera.addCallbackBuffer(data);
        }
    }

    /**
     * 启动摄像头
     */
    private boolean openCamera() {
        boolean result = false;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = -1;
        int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        if (this.frontCamera) {
            facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        // The first camera whose facing matches is chosen; id stays -1 if none matches.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (facing == info.facing) {
                id = i;
                break;
            }
        }
        // A missing camera and a failed open report the same permission message to the error
        // callback.
        if (id == -1) {
            Log.e(TAG, "没有找到摄像头");
            if (errorCallback != null) {
                errorCallback.OnErrorCallback("摄像头启动失败，请尝试在手机“全部设置-系统设置-系统/安全-应用-贵医云-权限-拍照”中开启权限。");
            }
        } else {
            try {
                camera = Camera.open(id);
                result = true;
            } catch (Exception ex) {
                Log.e(TAG, "无法打开摄像头", ex);
                if (errorCallback != null) {
                    errorCallback.OnErrorCallback("摄像头启动失败，请尝试在手机“全部设置-系统设置-系统/安全-应用-贵医云-权限-拍照”中开启权限。");
                }
            }
        }
        return result;
    }

    /**
     * 获取适合的分辨率,宽度不能超过640,高度不能超过480
     *
     * @return 返回{宽度,高度,旋转角度}
     */
    public static int[] getFitResolution(boolean frontCamera, int width, int height) throws Exception {
        // The camera search mirrors openCamera, but here failures throw instead of going to the
        // error callback.
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = -1;
        int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        if (frontCamera) {
            facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        int orientation = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (facing == info.facing) {
                id = i;
                orientation = info.orientation;
                //摄像头方向与手机旋转相反,所以处理成相同方向
                orientation = (360 - orientation) % 360;//算出与屏幕正向的夹角
                break;
            }
        }
        if (id == -1) {
            throw new Exception("没有找到摄像头");
        }
        Camera camera;
        try {
            camera = Camera.open(id);
        } catch (Exception ex) {
            throw new Exception("无法打开摄像头", ex);
        }
        if (camera == null) {
            throw new Exception("无法打开摄像头");
        }
        Camera.Parameters parameters = camera.getParameters();
        // Parameters are read and the camera is released before sizes are inspected, so the probe
        // holds the device only briefly.
        camera.release();
        List<Camera.Size> sps = parameters.getSupportedPreviewSizes();
        // 请求的分辨率在范围内且被支持时直接使用
        if (width <= 640 && height <= 480) {
            for (Camera.Size s : sps) {
                if (s.width == width && s.height == height) {
                    return new int[]{s.width, s.height, orientation};
                }
            }
        }
        // 否则取第一个不超过640x480的分辨率
        for (Camera.Size s : sps) {
            if (s.width <= 640 && s.height <= 480) {
                return new int[]{s.width, s.height, orientation};
            }
        }
        // Reached only when every supported size exceeds 640 wide or 480 high.
        throw new Exception("没有找到合适的分辨率");
    }

    @Override
    public synchronized void onPreviewFrame(byte[] data, Camera camera) {
        // The data callback runs while this object's monitor is held, so giveBackData,
        // startCapture and stopCapture wait for it to return. Without a data callback, the buffer
        // is re-queued at once so preview keeps flowing.
        if (dataCallback != null) {
            dataCallback.OnDataCallback(data);
        } else {
            camera.addCallbackBuffer(data);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Any surface change restarts the camera, which applies the current size, rate, facing and
        // orientation.
        if (camera != null) {
            stopCapture();
        }
        if (holder.getSurface() != null) {
            startCapture();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here keeps the camera from previewing into a surface that no longer exists.
        stopCapture();
    }
}
