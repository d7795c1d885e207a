/*
 * Draws planar YUV frames as a full-screen quad with GLES2, converting them to RGB in the fragment
 * shader. Another thread first calls update(w, h) to size the buffers, then update(data) for each
 * frame, which copies the bytes into yuv under this object's lock and asks the view to render. On
 * the GL thread, onDrawFrame copies the three planes into direct buffers under the same lock, then
 * uploads them as three luminance textures and draws. Nothing is drawn until a size is set and a
 * frame has arrived, or when the shader program failed to build.
 */
package com.welvidex.talker;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the decoded remote video (I420: Y plane, then U, then V) on a GLSurfaceView with GLES2;
 * VideoDecoder sets the size once with update(w, h) and then hands over each frame with update(yuv).
 */
public class VideoRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "VideoRenderer";

    /**
     * Passes positions and texture coordinates through unchanged, so the frame fills the whole
     * viewport whatever its aspect ratio.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTexCoord = aTexCoord;\n" +
            "}\n";

    /**
     * Each plane is read from the red channel of a luminance texture. U and V are shifted by 0.5
     * to centre them on zero before the weights are applied, so a pixel with u = v = 0.5 in the
     * texture comes out grey, with all three channels equal to y.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D yTex;\n" +
            "uniform sampler2D uTex;\n" +
            "uniform sampler2D vTex;\n" +
            "void main() {\n" +
            "  float y = texture2D(yTex, vTexCoord).r;\n" +
            "  float u = texture2D(uTex, vTexCoord).r - 0.5;\n" +
            "  float v = texture2D(vTex, vTexCoord).r - 0.5;\n" +
            "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n" +
            "}\n";

    /**
     * Triangle-strip corners are bottom-left, bottom-right, top-left and top-right. The bottom
     * corners get t = 1, so the first row of the frame, uploaded at t = 0, shows at the top.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    /**
     * Used only to request a redraw after each new frame.
     */
    private final GLSurfaceView surfaceView;

    // Written by the decoder thread, read by the GL thread under this object's lock.
    int width;
    int height;
    byte[] yuv;
    /**
     * Stays false until a frame is copied after the latest update(w, h), so onDrawFrame does not
     * draw a buffer left over from an earlier size.
     */
    private boolean hasFrame = false;

    /**
     * Stays 0 until onSurfaceCreated builds the program, and remains 0 if building fails;
     * onDrawFrame then skips drawing.
     */
    private int program;
    private final int[] textures = new int[3];
    /**
     * Direct buffers, one plane each, for glTexImage2D; they are reallocated whenever the size
     * changes.
     */
    private ByteBuffer yBuffer, uBuffer, vBuffer;
    private FloatBuffer vertexBuffer, texBuffer;

    public VideoRenderer(GLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        vertexBuffer = toBuffer(VERTICES);
        texBuffer = toBuffer(TEX_COORDS);
    }

    /**
     * Sets the frame size; returns false for a size that cannot hold a frame.
     */
    public synchronized boolean update(int w, int h) {
        if (w <= 0 || h <= 0) {
            return false;
        }
        width = w;
        height = h;
        // I420 takes 1.5 bytes per pixel: a full Y plane plus quarter-size U and V planes. For
        // 320x240, yuv is 115200 bytes, Y is 76800 bytes and U and V are 19200 each.
        yuv = new byte[w * h * 3 / 2];
        yBuffer = ByteBuffer.allocateDirect(w * h);
        uBuffer = ByteBuffer.allocateDirect(w * h / 4);
        vBuffer = ByteBuffer.allocateDirect(w * h / 4);
        hasFrame = false;
        return true;
    }

    /**
     * Keeps a copy of the frame and asks the view to draw it.
     */
    public void update(byte[] data) {
        synchronized (this) {
            if (yuv == null) {
                return;
            }
            // A shorter array fills only the start of yuv and leaves the rest from the previous
            // frame; a longer array is cut to yuv.length.
            System.arraycopy(data, 0, yuv, 0, Math.min(data.length, yuv.length));
            hasFrame = true;
        }
        // The render request is made after the lock is released.
        surfaceView.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        // Runs on the GL thread each time a context is created, so the program and textures are
        // rebuilt after the context is lost.
        program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // GLES2 accepts non-power-of-two textures such as 320x240 only with clamp-to-edge
            // wrapping and no mipmapping; these settings, together with the linear minification
            // filter, meet that rule.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        GLES20.glViewport(0, 0, w, h);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        int w, h;
        synchronized (this) {
            // The lock covers only the copy into the plane buffers. Upload and drawing happen
            // after it is released, so the thread calling update is not held up by GL calls.
            if (!hasFrame || program == 0) {
                return;
            }
            w = width;
            h = height;
            int ySize = w * h;
            yBuffer.clear();
            // Plane offsets are 0 for Y, w*h for U and w*h*5/4 for V; for 320x240 that is 0, 76800
            // and 96000.
            yBuffer.put(yuv, 0, ySize).position(0);
            uBuffer.clear();
            uBuffer.put(yuv, ySize, ySize / 4).position(0);
            vBuffer.clear();
            vBuffer.put(yuv, ySize + ySize / 4, ySize / 4).position(0);
        }
        GLES20.glUseProgram(program);
        loadPlane(0, textures[0], w, h, yBuffer, "yTex");
        // The chroma planes are half the width and half the height of the frame.
        loadPlane(1, textures[1], w / 2, h / 2, uBuffer, "uTex");
        loadPlane(2, textures[2], w / 2, h / 2, vBuffer, "vTex");

        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    private void loadPlane(int unit, int texture, int w, int h, ByteBuffer plane, String name) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Row alignment 1 lets planes whose width is not a multiple of 4 upload correctly, such as
        // the 90-pixel-wide chroma plane of a 180-pixel-wide frame.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // The texture storage is specified again on every frame, so a size change needs no
        // separate texture setup.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
        // Points the named sampler uniform at the texture unit just bound.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, name), unit);
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // Returns 0 when either shader fails to compile; onDrawFrame treats 0 as nothing to draw.
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "link program failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile shader failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static FloatBuffer toBuffer(float[] values) {
        // Client-side vertex arrays given to glVertexAttribPointer must be direct buffers in
        // native byte order; each float takes 4 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
