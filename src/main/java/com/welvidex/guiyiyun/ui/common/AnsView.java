/*
 * Compound view that shows a real age, an ANS age and an ANS balance value, with a gauge needle
 * and a tip text. initView must run first, because none of the constructors inflate the layout: it
 * finds the child views, sets "--" placeholders and adds the layout to this view. update then
 * fills the texts, animates the needle from the balance value, and keeps that value for
 * getAnsLevel and getAnsBalLevelTip to classify. Tapping the icon toggles the tip panel, and
 * tapping the panel hides it.
 */
package com.welvidex.guiyiyun.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidex.guiyiyun.R;

public class AnsView extends LinearLayout implements View.OnClickListener {
    private LayoutInflater inflater;
    private View rootView;

    private TextView ansAgeText;
    private TextView ageText;

    private TextView tipText;
    private TextView balText;

    private ImageView needle;



    private LinearLayout balTipLayout;
    private RelativeLayout iconBalLayout;

    /**
     * Last balance passed to update. It is 0 until then, which falls in level 3.
     */
    private double ansValue;

    public AnsView(Context context) {
        super(context);
    }

    public AnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Maps the value onto -90 to 90 degrees. The range 0 to 1 covers -90 to 0 at 9 degrees per
     * 0.1, the range 1 to 10 covers 0 to 90 at 10 degrees per unit, and values outside clamp to
     * the ends. Example: 0.5 gives -45, 1 gives 0, and 5.5 gives 45. The int cast truncates toward
     * zero, and NaN matches no branch and leaves 0.
     */
    private void rotateNeedle(double val) {
        int angle = 0;
        if (val < 0 || val == 0) {
            angle = -90;
        } else if ((val > 0 && val < 1) || val == 1) {
            angle = (int) (-((1 - val)/0.1 * 9) );

        } else if ((val > 1 && val < 10) || val == 10) {
            angle = (int) ((val - 1) * 10);

        } else if (val > 10) {
            angle = 90;
        }

        //pivot at the center of the image
        RotateAnimation ra = new RotateAnimation(0, angle, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Fill-after keeps the needle at its final angle. Each animation starts from 0, not from
        // the previous angle.
        ra.setDuration(3000);
        ra.setFillAfter(true);
        needle.startAnimation(ra);
    }

    public void update(int realAge, int ansAge, double ansBalValue) {
        ageText.setText(""+ realAge);
        ansAgeText.setText(ansAge<=0?"--":""+ansAge);
        // A value of zero or less shows "--" but still turns the needle to -90.
        balText.setText(ansBalValue<=0?"--":""+ansBalValue);
        ansValue = ansBalValue;
        //update TIP
        if(ansAge<=0)
            tipText.setText("--");
        else if(ansAge>realAge)
            tipText.setText("注意多休息");
        else
            tipText.setText("请继续保持");

        //set rotate for needle
        rotateNeedle(ansBalValue);
    }

    public void initView(Context theContext) {
        inflater = LayoutInflater.from(theContext);
        rootView = inflater.inflate(R.layout.health_ans_layout, null);

        needle = (ImageView) rootView.findViewById(R.id.needle);

        ansAgeText = (TextView) rootView.findViewById(R.id.txtAnsAge);
        ageText = (TextView) rootView.findViewById(R.id.txtAge);
        tipText = (TextView) rootView.findViewById(R.id.txtAnsTip);
        balText = (TextView) rootView.findViewById(R.id.txtAnsBal);

        balTipLayout = (LinearLayout) rootView.findViewById(R.id.balTipLL);
        iconBalLayout = (RelativeLayout) rootView.findViewById(R.id.icon_bal_LL);

        iconBalLayout.setOnClickListener(this);
        balTipLayout.setOnClickListener(this);

        ageText.setText("--");
        ansAgeText.setText("--");
        balText.setText("--");
        tipText.setText("--");

        addView(rootView);
    }

    public String getAnsBalLevelTip() {
        String levelTxt = null;

        // Uses the same bands as getAnsLevel; a negative value matches none and returns null.
        if (ansValue > 8) {
            levelTxt = "警告：您已兴奋过度，请减速！";
        } else if (ansValue > 4 && ansValue <= 8) {
            levelTxt = "您处于亢奋状态，请调整呼吸，让自己平静下来";
        } else if (ansValue >= 0 && ansValue < 0.4) {
            levelTxt = "您的精神压力爆表，需要好好休息了！";
        } else if (ansValue >= 0.4 && ansValue < 0.8) {
            levelTxt = "您心中有事，有点消极、有点小抑郁！";
        } else if (ansValue >= 0.8 && ansValue <= 4) {
            levelTxt = "很不错，不焦不躁，心态平和，佛家境界！";
        }
        return levelTxt;
    }

    /**
     * Above 8 gives 5, above 4 up to 8 gives 4, 0 to below 0.4 gives 3, 0.4 to below 0.8 gives 2,
     * and 0.8 to 4 gives 1; negatives stay 0. Example: 3.0 falls in 0.8 to 4 and gives 1.
     */
    public int getAnsLevel() {
        int res = 0;
        if(ansValue > 8) {
            res = 5;
        } else if(ansValue > 4 && ansValue <= 8) {
            res = 4;
        } else if(ansValue >= 0 && ansValue < 0.4) {
            res = 3;
        } else if (ansValue >= 0.4 && ansValue < 0.8) {
            res = 2;
        } else if (ansValue >= 0.8 && ansValue <= 4) {
            res = 1;
        }

        return res;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_bal_LL:
                if (balTipLayout.getVisibility() == View.GONE) {
                    balTipLayout.setVisibility(View.VISIBLE);
                } else
                    balTipLayout.setVisibility(View.GONE);
                break;

            // Tapping the panel only hides it; the icon is what reopens it.
            case R.id.balTipLL:
                if (balTipLayout.getVisibility() == View.VISIBLE) {
                    balTipLayout.setVisibility(View.GONE);
                }
                break;
        }
    }
}
