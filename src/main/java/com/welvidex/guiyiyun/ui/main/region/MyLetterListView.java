/*
 * Draws a vertical index bar of 27 entries, "#" followed by A to Z, each in an equal horizontal
 * slice of the view's height. dispatchTouchEvent maps the finger's y position to a slice, stores
 * it as the highlight and reports the letter to the listener. onDraw then tints the background
 * while touched and enlarges the highlighted letter. Lifting or cancelling the touch clears the
 * highlight.
 */
package com.welvidex.guiyiyun.ui.main.region;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 自定义字母列表
 * 
 */
public class MyLetterListView extends View {
	String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	LetterChangeListener listener;
	/**
	 * -1 means no letter is highlighted.
	 */
	int selectedIndex = -1;
	Paint paint = new Paint();
	boolean touching = false;
	private Context context;

	public MyLetterListView(Context context) {
		super(context);
		this.context = context;
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
    /**
     * Rounds to the nearest pixel. For example, 14dp at density 2 gives 14*2+0.5 = 28.5, which
     * truncates to 28.
     */
    public int dipToPx(float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
	/**
	 * 分发触屏事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = selectedIndex;
		final LetterChangeListener listener = this.listener;
		// Slice index from the touch height. For example, height 540 and y 110 give 110/540*27 =
		// 5.5, which truncates to 5, so "E".
		final int c = (int) (y / getHeight() * letters.length);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			// With no listener set, touches neither report nor move the highlight.
			if (oldChoose != c && listener != null) {
				// Only indexes 1 to 26 are reported, so touching the "#" slice or outside the bar
				// changes nothing.
				if (c > 0 && c < letters.length) {
					listener.onTouchingLetterChanged(letters[c]);
					selectedIndex = c;
					invalidate();
				}
			}
			break;
		// Lifting the finger or a cancelled gesture clears the highlight and the background tint.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			selectedIndex = -1;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if (oldChoose != c && listener != null) {
				if (c > 0 && c < letters.length) {
					listener.onTouchingLetterChanged(letters[c]);
					selectedIndex = c;
					invalidate();
				}
			}
			break;
		}
		// Consumes every event, so MOVE and UP keep arriving after DOWN.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (touching)
			canvas.drawColor(Color.parseColor("#20000000"));
		final int height = getHeight();
		final int width = getWidth();
		// Integer slice height. For example, height 540 gives 20 per letter, and each baseline
		// sits at the bottom of its slice, so "A" is drawn at y 40.
		final int singleHeight = height / letters.length;

		for (int i = 0; i < letters.length; i++) {
			// Style is set again on each pass because reset at the end of the loop clears it.
			paint.setColor(Color.parseColor("#7f2eaedf"));
			paint.setTextSize(dipToPx(14));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#3399ff"));
                paint.setFakeBoldText(true);
                paint.setTextSize(dipToPx(16));
			}
			// Centers each letter horizontally by its measured width, which grows for the enlarged
			// highlighted letter.
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], xPos, yPos, paint);
			// Clears the highlight color, size and fake bold so they do not carry over to the next
			// letter.
			paint.reset();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return super.onTouchEvent(e);
	}

	/**
	 * 设置监听
	 * 
	 * @param listener LetterChangeListener
	 */
	public void setOnTouchingLetterChangedListener(LetterChangeListener listener) {
		// Passing null stops both the callbacks and the highlight changes in dispatchTouchEvent.
		this.listener = listener;
	}
}
