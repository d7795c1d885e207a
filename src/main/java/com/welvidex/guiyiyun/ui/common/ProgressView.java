/*
 * Draws a circular progress arc with an optional centred number. A background arc spans the full
 * sweep, and the progress arc draws over it as a fraction of that sweep equal to progress / 100.
 * The public setters store ten times their argument, so an input of 10 fills the arc and the text
 * shows the input's whole part. Colours, angles, text size and the starting value come from the
 * CircleProgress styled attributes, which must be read before the paints are built from them.
 */
package com.welvidex.guiyiyun.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import com.welvidex.guiyiyun.R;

public class ProgressView extends View
{
	/**
	 * Used for the default sweep of 540 minus twice the start angle: the default start of 160
	 * gives 220 degrees, ending at 380, which is 20, so the gap is centred on the bottom.
	 */
	private final static int sweep = 540;

	/**
	 * The attribute value is stored as given, while the public setters store ten times their
	 * argument.
	 */
	private float progress;
	private float startAngle;
	private float sweepAngle;
	private float textSize;
	private int progressColor;
	private int backgroundColor;
	private int maxValue = -1;
	RectF arcBounds = new RectF();
	private Paint arcPaint;
	private Paint backgroundPaint;
	private Paint textPaint;
	float textWidth;
	float textBaseline;
	private boolean showText = false;
	boolean animating = false;

	public ProgressView(Context context)
	{
		this(context, null);
	}

	public ProgressView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// Attributes are read first because initPaints copies the colours and the text size into
		// the paints.
		readAttributes(context, attrs);
		initPaints();
	}

	private void initPaints()
	{
		arcPaint = new Paint();
		backgroundPaint = new Paint();
		textPaint = new Paint();

		// Both arcs share one stroke width, taken from a dimension resource.
		float strokeWidth = getResources().getDimension(R.dimen.bottom_tab_padding_down);

		// arc paint
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setColor(progressColor);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		arcPaint.setStrokeWidth(strokeWidth);

		// background paint
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setColor(backgroundColor);
		backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
		backgroundPaint.setStrokeWidth(strokeWidth);

		// text paint
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);
		textPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setTextSize(textSize);
		textPaint.setColor(progressColor);
		textPaint.setFakeBoldText(true);
		// The text width and font metrics are cached, so onDraw only has to position the text.
		textWidth = textPaint.measureText((int) progress + "");
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// top is negative, so half of this sum shifts the baseline so that the text's vertical
		// centre lands at the middle of the view.
		textBaseline = fm.bottom + fm.top;
	}

	private void readAttributes(Context context, AttributeSet attrs)
	{
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.CircleProgress);
		// progressColor is still 0 during construction, so the arcColor attribute is always read
		// here.
		progressColor = progressColor == 0 ? typedArray.getColor(R.styleable.CircleProgress_arcColor, Color.rgb(10, 20, 220))
				: progressColor;
		backgroundColor = typedArray.getColor(R.styleable.CircleProgress_arcBackgroundColor, Color.rgb(200, 200, 200));
		startAngle = typedArray.getFloat(R.styleable.CircleProgress_startAngle, 160);
		sweepAngle = typedArray.getFloat(R.styleable.CircleProgress_sweepAngle, sweep - 2 * startAngle);
		textSize = typedArray.getDimension(R.styleable.CircleProgress_progressTextSize, 0);
		progress = typedArray.getInt(R.styleable.CircleProgress_progressValue, 0);
		// Text is drawn only when a non-zero text size is given.
		setWithText(textSize != 0);
		typedArray.recycle();
	}

	/**
	 * Gives package code access to the private float setter, which stores the value as given,
	 * without multiplying by ten.
	 */
	static void setProgress(ProgressView view, float progress)
	{
		view.setProgress(progress);
	}

	private void setProgress(float progress)
	{
		this.progress = progress;
		textWidth = textPaint.measureText((int) progress / 10 + "");
		invalidate();
	}

	/**
	 * The animated path clears any running animation and starts a ProgressAnimation toward ten
	 * times the value. The immediate path ignores negative values and stores ten times the value:
	 * 4.5 becomes 45, drawn as 45% of the sweep with the text 4.
	 */
	public void setProgressAnimated(float progress, boolean animated)
	{
		if (animated)
		{
			if (animating)
			{
				clearAnimation();
			}
			
			Animation animation = new ProgressAnimation(this, progress * 10);
			startAnimation(animation);
			animating = true;
		}
		else
		{
			if (progress < 0)
				return;
			this.progress = progress * 10;
			this.textWidth = textPaint.measureText((int) this.progress / 10 + "");
			invalidate();
		}
	}

	/**
	 * Same as setProgressAnimated, except that on the animated path the arc and text paints first
	 * switch to the given colour.
	 */
	public void setProgressAnimatedWithColor(float progress, boolean animated, int color)
	{
		if (animated)
		{
			if (animating)
			{
				clearAnimation();
			}
			backgroundColor = color;
			arcPaint.setColor(color);
			textPaint.setColor(color);
			Animation animation = new ProgressAnimation(this, progress * 10);
			startAnimation(animation);
			animating = true;
		}
		else
		{
			if (progress < 0)
				return;
			
			this.progress = progress * 10;
			this.textWidth = textPaint.measureText((int) this.progress / 10 + "");
			invalidate();
		}
	}

	/**
	 * Rounds the stored value to the nearest whole number, so it returns ten times what a public
	 * setter received, for example 40 after setProgress(4).
	 */
	public int getProgress()
	{
		return (int) (progress + 0.5f);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// draw background arc
		canvas.drawArc(arcBounds, startAngle, sweepAngle, false, backgroundPaint);
		// draw progress arc
		canvas.drawArc(arcBounds, startAngle, sweepAngle * progress / 100, false, arcPaint);
		// The text's x and y are both centred on the width, which matches the square arc bounds
		// that are also taken from the width.
		if (showText) // text draw
			canvas.drawText(((int) progress / 10) + "", (getWidth() - textWidth) / 2f,
					(getWidth() - textBaseline) / 2f, textPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = MeasureSpec.getMode(heightMeasureSpec);
		int width = MeasureSpec.getMode(widthMeasureSpec);
		// When the height is AT_MOST, the view is measured again with its height fixed to the
		// measured width, which makes it square.
		if (height == MeasureSpec.AT_MOST)
		{
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
					MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		if (w > 0 && h > 0)
		{
			if (w != oldw || h != oldh)
			{
				int left = getPaddingLeft();
				int right = getPaddingRight();
				int top = getPaddingTop();
				int bottom = getPaddingBottom();
				// The bottom edge also comes from the width, so the arc bounds form a square inset
				// by the padding.
				arcBounds.set(left, top, w - right, w - bottom);
			}
		}
	}
	
	/**
	 * The int overload goes through the immediate path, so it too stores ten times its value.
	 */
	public void setProgress(int progress)
	{
		setProgressAnimated(progress, false);
	}
	
	public void setWithText(boolean showText){
		this.showText = showText;
	}

}
