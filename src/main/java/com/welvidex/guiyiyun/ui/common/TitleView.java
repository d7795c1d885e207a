/*
 * Builds a header bar from the common_headerbar layout and fills its left and right containers
 * according to a TitleStyle. Each setTitleStyle call empties both containers and their click
 * listeners, then inflates fresh title text, image or text views into them. The show methods must
 * therefore pick the style before they set text on those views. The caller's callbacks are stored
 * in leftListener and rightListener, while the containers get click listener objects built with
 * this view.
 */
package com.welvidex.guiyiyun.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidex.guiyiyun.R;

public class TitleView extends LinearLayout
{
	private LayoutInflater inflater;
	private View headerView;
	private LinearLayout leftContainer;
	private LinearLayout rightContainer;
	/**
	 * plainTitle, leftTitle, rightText and rightImage are replaced on every setTitleStyle call and
	 * exist only after a style that inflates them has run.
	 */
	private TextView plainTitle;
	private TextView leftTitle;
	private TextView rightText;
	private ImageView rightImage;
	private RelativeLayout colorLayout;
	ClickListener leftListener;
	OnRightClickListener rightListener;

	public TitleView(Context context)
	{
		super(context);
		init(context);
	}

	public TitleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public TitleView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The listeners are removed too, so a style without a right button does not react to taps set
	 * up by an earlier style.
	 */
	private void clearButtons()
	{
		leftContainer.removeAllViews();
		rightContainer.removeAllViews();
		leftContainer.setOnClickListener(null);
		rightContainer.setOnClickListener(null);
	}

	private void showPlainTitle()
	{
		plainTitle = (TextView) inflater.inflate(R.layout.title_txt, null);
		leftContainer.addView(plainTitle);
		// Only the plain title sets this background; the other styles leave the container's
		// background as it was.
		leftContainer.setBackgroundColor(this.getResources().getColor(R.color.transparent));
	}

	private void showLeftImageButton()
	{
		leftTitle = (TextView) inflater.inflate(R.layout.title_txt_with_left_pic,null);
		leftContainer.addView(leftTitle);
		leftContainer.setOnClickListener(new LeftButtonClickListener(this));
	}

	private void showRightImageButton()
	{
		rightImage = (ImageView) inflater.inflate(R.layout.title_right_image, null);
		rightContainer.addView(rightImage);
		rightContainer.setOnClickListener(new RightImageClickListener(this));
	}

	private void showRightText()
	{
		rightText = (TextView) inflater.inflate(R.layout.title_right_text, null);
		rightContainer.addView(rightText);
		rightContainer.setOnClickListener(new RightTextClickListener(this));
	}

	public View findHeaderChild(int id)
	{
		return headerView.findViewById(id);
	}

	/**
	 * Must run after headerView is inflated, since every lookup goes through it.
	 */
	public void bindViews()
	{
		colorLayout = (RelativeLayout) findHeaderChild(R.id.titleViewColorLL);
		leftContainer = (LinearLayout) findHeaderChild(R.id.header_layout_leftview_container);
		rightContainer = (LinearLayout) findHeaderChild(R.id.header_layout_rightview_container);
	}

	public void init(Context context)
	{
		inflater = LayoutInflater.from(context);
		headerView = inflater.inflate(R.layout.common_headerbar, null);
		addView(headerView);
		bindViews();
	}

	/**
	 * TITLE_LEFT_TXT_RIGHT_BUTTON adds only the right image, so that style has no title text;
	 * TITLE_LEFT_TXT_RIGHT_TXT uses the left text with its picture.
	 */
	public void setTitleStyle(TitleStyle style)
	{
		switch (style)
		{
		case TITLE_WITHOUT_BUTTON:
			clearButtons();
			showPlainTitle();
			break;
		case TITLE_LIFT_IMAGEBUTTON:
			clearButtons();
			showLeftImageButton();
			break;
		case TITLE_RIGHT_IMAGEBUTTON:
			clearButtons();
			showPlainTitle();
			showRightImageButton();
			break;
		case TITLE_DOUBLE_IMAGEBUTTON:
			clearButtons();
			showLeftImageButton();
			showRightImageButton();
			break;
		case TITLE_LEFT_TXT_RIGHT_BUTTON:
			clearButtons();
			showRightImageButton();
			break;
		case TITLE_LEFT_TXT_RIGHT_TXT:
			clearButtons();
			showLeftImageButton();
			showRightText();
			break;
		case TITLE_LEFT_TXT_NOBACK_RIGHT_TXT:
			clearButtons();
			showPlainTitle();
			showRightText();
			break;
		}

	}

	public void showDoubleImageTitle(CharSequence title, int resId,
			ClickListener leftClickListener, OnRightClickListener rightClickListener)
	{
		setTitleStyle(TitleStyle.TITLE_DOUBLE_IMAGEBUTTON);
		CharSequence tempTitle = null;
		// A title over 14 characters keeps its first 6 and last 7 characters around an ellipsis,
		// 14 in all; a 20-character title keeps positions 0–5 and 13–19.
		if (title != null && title.length() > 14)
		{
			tempTitle = title.toString().substring(0, 6)
					+ "…"
					+ title.toString().substring(title.toString().length() - 7);
		}
		else
		{
			tempTitle = title;
		}

		// leftTitle and rightImage exist here only because the style call above created them.
		leftTitle.setText(tempTitle);
		rightImage.setImageResource(resId);
		setOnLeftImageButtonClickListener(leftClickListener);
		setOnRightImageButtonClickListener(rightClickListener);
	}

	public void showLeftTextRightText(CharSequence leText, CharSequence rightText,
			ClickListener leftClickListener, OnRightClickListener rightClickListener)
	{
		setTitleStyle(TitleStyle.TITLE_LEFT_TXT_RIGHT_TXT);
		CharSequence tempTitle = null;
		if (leText != null && leText.length() > 14)
		{
			// Here the cut keeps the first 13 characters plus an ellipsis, which is also 14
			// characters.
			tempTitle = leText.toString().substring(0, 13) + "…";
		}
		else
		{
			tempTitle = leText;
		}

		leftTitle.setText(tempTitle);
		this.rightText.setText(rightText);
		setOnLeftImageButtonClickListener(leftClickListener);
		setOnRightImageButtonClickListener(rightClickListener);
	}

	public void showLeftImageTitle(String title, ClickListener leftClickListener)
	{
		setTitleStyle(TitleStyle.TITLE_LIFT_IMAGEBUTTON);
		String tempTitle = null;
		if (title != null && title.length() > 14)
		{
			tempTitle = title.toString().substring(0, 6)
					+ "…"
					+ title.toString().substring(title.toString().length() - 7);
		}
		else
		{
			tempTitle = title;
		}
		leftTitle.setText(tempTitle);
		setOnLeftImageButtonClickListener(leftClickListener);
	}

	public void showNoBackRightText(String title, CharSequence text,
			OnRightClickListener rightClickListener)
	{
		setTitleStyle(TitleStyle.TITLE_LEFT_TXT_NOBACK_RIGHT_TXT);
		String tempTitle = null;
		if (title != null && title.length() > 14)
		{
			tempTitle = title.toString().substring(0, 13) + "…";
		}
		else
		{
			tempTitle = title;
		}
		// plainTitle comes from TITLE_LEFT_TXT_NOBACK_RIGHT_TXT, which inflates the plain title
		// rather than the left text with its picture.
		plainTitle.setText(tempTitle);
		rightText.setText(text);
		// Only the right callback is stored; the left one stays as it was set before.
		setOnRightImageButtonClickListener(rightClickListener);
	}

	public void setOnLeftImageButtonClickListener(ClickListener leftClickListener)
	{
		leftListener = leftClickListener;
	}

	public void setOnRightImageButtonClickListener(OnRightClickListener rightClickListener)
	{
		rightListener = rightClickListener;
	}

	public void setTitleNoBack(String title)
	{
		setTitleStyle(TitleStyle.TITLE_WITHOUT_BUTTON);
		// plainTitle is the view just inflated by the style call above.
		plainTitle.setText(title);
	}

	public void setTitleViewColor(int colorId)
	{
		// The argument goes straight to setBackgroundColor, so it must be a colour value, not a
		// resource id.
		colorLayout.setBackgroundColor(colorId);
	}
}
