/*
 * Stand-in for the ECG chart that the health screens import from org.achartengine (no served AChartEngine has
 * it): a plain view, added to the given layout, that draws the samples given to init as one line scaled to its
 * height, on a light grid.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class HeartChartView {
    private final List<Integer> samples = new ArrayList<Integer>();
    private final View view;

    public HeartChartView(Context context, LinearLayout layout) {
        view = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawChart(canvas, getWidth(), getHeight());
            }
        };
        layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /** The ECG samples to draw (an empty list draws the grid alone). */
    public void init(List<Integer> values) {
        samples.clear();
        samples.addAll(values);
        view.invalidate();
    }

    private void drawChart(Canvas canvas, int width, int height) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(255, 220, 220));
        for (int x = 0; x < width; x += 20) {
            canvas.drawLine(x, 0, x, height, paint);
        }
        for (int y = 0; y < height; y += 20) {
            canvas.drawLine(0, y, width, y, paint);
        }
        if (samples.size() < 2) {
            return;
        }
        int min = samples.get(0), max = samples.get(0);
        for (int v : samples) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        float span = Math.max(1, max - min);
        paint.setColor(Color.rgb(220, 40, 40));
        paint.setStrokeWidth(2);
        float step = (float) width / (samples.size() - 1);
        for (int i = 1; i < samples.size(); i++) {
            canvas.drawLine((i - 1) * step, height - 4 - (samples.get(i - 1) - min) / span * (height - 8),
                    i * step, height - 4 - (samples.get(i) - min) / span * (height - 8), paint);
        }
    }
}
