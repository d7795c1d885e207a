/*
 * Stand-in for the line chart that the self-monitoring screen imports from org.achartengine (no served AChartEngine
 * has it): a plain view, added to the given layout, that draws one line per key given at construction (e.g.
 * {"hdp", "ldp"}) through the points given to init, each point with its value.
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
import java.util.Map;

public class LineChartView2 {
    private static final int[] COLORS = {Color.rgb(255, 82, 69), Color.rgb(51, 156, 0)};
    private final String[] keys;
    private final List<Map<String, Integer>> points = new ArrayList<Map<String, Integer>>();
    private final View view;

    public LineChartView2(Context context, LinearLayout layout, String[] keys) {
        this.keys = keys;
        view = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawChart(canvas, getWidth(), getHeight());
            }
        };
        layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /** The points, oldest first, each with a value under every key of the chart. */
    public void init(List<Map<String, Integer>> values) {
        points.clear();
        points.addAll(values);
        view.invalidate();
    }

    private void drawChart(Canvas canvas, int width, int height) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(22);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(3);
        int max = 1;
        for (Map<String, Integer> p : points) {
            for (String key : keys) {
                max = Math.max(max, p.get(key));
            }
        }
        float step = (float) width / Math.max(points.size(), 1), top = 30, bottom = height - 10;
        for (int k = 0; k < keys.length; k++) {
            paint.setColor(COLORS[k % COLORS.length]);
            for (int i = 0; i < points.size(); i++) {
                float x = step * i + step / 2, y = bottom - points.get(i).get(keys[k]) * (bottom - top) / max;
                if (i > 0) {
                    canvas.drawLine(x - step, bottom - points.get(i - 1).get(keys[k]) * (bottom - top) / max, x, y, paint);
                }
                canvas.drawCircle(x, y, 5, paint);
                canvas.drawText(String.valueOf(points.get(i).get(keys[k])), x, y - 10, paint);
            }
        }
    }
}
