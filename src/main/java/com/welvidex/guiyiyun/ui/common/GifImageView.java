/*
 * Plays an animated GIF from a raw resource by decoding it into a Movie and redrawing it in a
 * loop. Each onDraw scales the canvas to fit, sets the movie time from elapsed uptime, draws the
 * frame and posts an invalidate so the next frame follows. The resource comes from the layout
 * attribute read in the three-argument constructor, or from setImageResource. Without a decoded
 * movie the view draws like a plain ImageView. Software layers are used on API 11 and above.
 */
package com.welvidex.guiyiyun.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.welvidex.guiyiyun.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class GifImageView extends ImageView {



    private int resourceId;

    private Handler timeHandler = new Handler();
    private Movie movie;

    private int height;
    private int width;
    private int duration;


    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.GifImageView);



        // The id is read by reflection from the styled attributes, and getResourceId recycles the
        // array.
        resourceId = getResourceId(type);

        loadImage();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // This is assigned after loadImage. The one-argument constructor assigns it separately.
        timeRunnable = new Runnable() {

            @Override
            public void run() {
                invalidate();

            }

        };
    }

    public GifImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifImageView(Context context) {
        super(context);
        timeRunnable = new Runnable() {

            @Override
            public void run() {
                invalidate();

            }

        };
    }

    private void loadImage() {

        // A zero id means there is no resource, so movie stays null and onDraw falls back to
        // ImageView drawing.
        if (resourceId == 0) {

            return;
        }
        InputStream in = getResources().openRawResource(resourceId);
        try {
            this.movie = Movie.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (movie == null) {

            return;
        }
        width = movie.width();
        height = movie.height();

        this.duration = movie.duration() ;
        // A zero duration would make the modulo in getMovieTime divide by zero, so 1000 ms is used
        // instead.
        if (duration == 0) {
            duration = 1000;
        }

    }

    @Override
    public void setImageResource(int resourceId) {
        super.setImageResource(resourceId);
        // Only a different id reloads the movie; setting the same id again keeps the current movie
        // and its timing.
        if (this.resourceId != resourceId) {
            this.resourceId = resourceId;
            loadImage();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
        } else {
            playMovie(canvas);
            // Redraws are scheduled every duration/7 ms, e.g. every 142 ms for a 1000 ms GIF,
            // whatever the GIF's own frame delays.
            timeHandler.postDelayed(timeRunnable, duration/7);

        }
    }

    private long startTime;

    private Runnable timeRunnable;

    private void scaleCanvas(Canvas mCanvas) {
        float scale = 0;
        float translateX = 0;
        float translateY = 0;

        // Fits to the dimension that overflows more and centres along the other: a 200x100 movie
        // in a 100x100 view gives 100 > 0, scale 0.5 and translateY (100 - 50) / 2 = 25.
        if (width - getWidth() > height - getHeight()) {
            scale = (float)getWidth() / (float)width;
            translateY = (getHeight() - height * scale) / 2;
        } else {
            scale = (float)getHeight() / (float)height;
            translateX = (getWidth() - width * scale) / 2;
        }

        mCanvas.translate(translateX, translateY);
        mCanvas.scale(scale, scale);

    }

    private int getMovieTime() {
        long now = SystemClock.uptimeMillis();
        // startTime is fixed on the first frame and elapsed time wraps by duration: 2500 ms after
        // start with a duration of 1000 gives movie time 500.
        if (startTime == 0) {
            startTime = now;
        }
        int t = (int) ((now - startTime) % duration);
        return t;
    }

    private void playMovie(Canvas canvas) {
        scaleCanvas(canvas);

        movie.setTime(getMovieTime());
        movie.draw(canvas, 0,0);
    }

    private int getResourceId(TypedArray a) {
        TypedValue value = null;
        int resourceId = 0;
        try {
            // Reads TypedArray's private mValue field; on any failure the id stays 0, and the
            // array is still recycled in finally.
            Field typeValueField = TypedArray.class.getDeclaredField("mValue");
            typeValueField.setAccessible(true);
            value = (TypedValue) typeValueField.get(a);
            // 获取该resource ID
            resourceId = value.resourceId;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
        if (resourceId != 0) {

            return resourceId;
        } else {
            return 0;
        }
    }

}
