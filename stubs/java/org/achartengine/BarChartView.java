/*
 * Stand-in for the bar chart that the health history screen imports from org.achartengine (no served AChartEngine
 * has it): a plain view, added to the given layout, that draws one bar per value given to init, with its value
 * above and its label below; a tap on a bar hands the bar's index to the listener added with addBarClickListener.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class BarChartView {

    /** Hears a tap on a bar: its index in the values given to init. */
    public interface OnBarClickListener {
        void onBarClick(int index);
    }

    private final ChartView chartView;

    public BarChartView(Context context, LinearLayout layout) {
        chartView = new ChartView(context);
        layout.addView(chartView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public ChartView getmChartView() {
        return chartView;
    }

    /** The bars: one label and one value each (empty lists clear the chart). */
    public void init(List<String> labels, List<Integer> values) {
        chartView.labels.clear();
        chartView.labels.addAll(labels);
        chartView.values.clear();
        chartView.values.addAll(values);
        chartView.invalidate();
    }

    public static class ChartView extends View {
        final List<String> labels = new ArrayList<String>();
        final List<Integer> values = new ArrayList<Integer>();
        private OnBarClickListener listener;

        ChartView(Context context) {
            super(context);
        }

        public void addBarClickListener(ChartView chart, OnBarClickListener listener) {
            chart.listener = listener;
        }

        private float slot() {
            return (float) getWidth() / Math.max(values.size(), 1);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(22);
            paint.setTextAlign(Paint.Align.CENTER);
            int max = 1;
            for (int v : values) {
                max = Math.max(max, v);
            }
            float slot = slot(), top = 30, bottom = getHeight() - 30;
            for (int i = 0; i < values.size(); i++) {
                float x = slot * i + slot / 2, y = bottom - values.get(i) * (bottom - top) / max;
                paint.setColor(Color.rgb(42, 175, 227));
                canvas.drawRect(x - Math.min(slot / 3, 20), y, x + Math.min(slot / 3, 20), bottom, paint);
                paint.setColor(Color.DKGRAY);
                canvas.drawText(String.valueOf(values.get(i)), x, y - 6, paint);
                canvas.drawText(labels.get(i), x, getHeight() - 6, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && listener != null && !values.isEmpty()) {
                int index = (int) (event.getX() / slot());
                if (index >= 0 && index < values.size()) {
                    listener.onBarClick(index);
                }
            }
            return true;
        }
    }
}
