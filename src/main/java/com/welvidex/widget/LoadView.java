/*
 * Shows one of three states: a running frame animation while loading, nothing once loading
 * completes, or a message with a retry button after an error. init inflates the loadview layout
 * once and keeps its image, text and button. startLoad, completeLoad and setError then toggle this
 * view and those children, stopping the animation as needed.
 */
package com.welvidex.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoadView extends LinearLayout {
	private LayoutInflater mInflater;
	private ImageView loadImageView;
	private TextView loadTextView;
	private AnimationDrawable ad;
	private View retryButton;
	private OnBtnClickListener onBtnClickListener;

	/**
	 * 点击“重新加载”按钮的回调
	 */
	public interface OnBtnClickListener {
		void onBtnClick();
	}

	public LoadView(Context context) {
		super(context);
		init(context);
	}

	public LoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mInflater = LayoutInflater.from(context);

		// Inflated without attaching so it can be added below with explicit fill-parent params.
		View view = mInflater.inflate(R.layout.loadview, this, false);
		loadImageView = (ImageView) view.findViewById(R.id.loadImageView);
		loadTextView = (TextView) view.findViewById(R.id.loadTextView);
		retryButton = view.findViewById(R.id.loadRetryButton);
		retryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so one set after construction still receives
				// clicks; with none set the click does nothing.
				if (onBtnClickListener != null) {
					onBtnClickListener.onBtnClick();
				}
			}
		});
		// All three state methods use ad, so a non-AnimationDrawable image fails here during
		// construction.
		ad = (AnimationDrawable) loadImageView.getDrawable();

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		addView(view, params);
	}

	/**
	 * The retry button shows with an error and calls this listener when pressed.
	 */
	public void addOnBtnClickListener(OnBtnClickListener listener) {
		onBtnClickListener = listener;
	}

	public void startLoad() {
		if (getVisibility() == View.GONE) {
			setVisibility(View.VISIBLE);
		}
		loadTextView.setVisibility(View.GONE);
		retryButton.setVisibility(View.GONE);
		// Stopping a running animation first makes start replay it from its first frame.
		if (ad.isRunning()) {
			ad.stop();
		}
		ad.start();
	}

	public void completeLoad() {
		if (getVisibility() == View.VISIBLE) {
			setVisibility(View.GONE);
		}
		loadTextView.setVisibility(View.GONE);
		retryButton.setVisibility(View.GONE);
		if (ad.isRunning()) {
			ad.stop();
		}
	}

	/**
	 * Keeps the view visible but stops the animation so only the message and the retry button
	 * show.
	 */
	public void setError(String message) {
		if (getVisibility() == View.GONE) {
			setVisibility(View.VISIBLE);
		}
		loadTextView.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.VISIBLE);
		if (ad.isRunning()) {
			ad.stop();
		}
		loadTextView.setText(message);
	}
}
