/*
 * Shows a TP number and the band it falls into. initView inflates the health_tp layout into this
 * LinearLayout and shows "0" with the tp0 image. Each later setTp call writes the number, then
 * picks one of five bands and updates the coloured label and the image. getTpLevel and
 * getTpLevelTip read the last stored value and repeat the same thresholds, so all three must
 * change together. initView has to run before setTp, because the constructors create no child
 * views and setTpLevel uses the fields initView fills.
 */
package com.welvidex.guiyiyun.ui.common;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidex.guiyiyun.R;

public class TpView extends LinearLayout{

    /**
     * Last value passed to setTp. It starts at 0.0, so before any setTp call getTpLevel returns 1
     * and the tip is the weakest band's, even though the tp0 image is showing.
     */
    private double tp;
    private Context context;
    private View rootView;
    private LayoutInflater inflater;
    private TextView levelText;
    private TextView tpText;
    private ImageView levelImage;

    public TpView(Context context){
        super(context);
    }

    public TpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Bands are checked from the top down: at least 10000, then 5000 to under 10000, 2000 to under
     * 5000, over 100 to under 2000, and at most 100. A value of exactly 100 lands in the lowest
     * band. A NaN passes none of the tests, so the label and image keep what they showed before.
     */
    private void setTpLevel(double tp){
        this.tp = tp;
        if (tp >= 10000) {
            levelText.setText(Html.fromHtml("<font color=\"#2aafe3\">超人</font>"
                    + "<font color=\"#aaafad\">≥10000</font>"));
            levelImage.setImageDrawable(context.getResources().getDrawable(R.drawable.tp5));
        } else if (tp >= 5000 && tp < 10000) {
            levelText.setText(Html.fromHtml("<font color=\"#aaafad\">5000≤</font>"
                    + "<font color=\"#05d8a0\">钢铁侠</font>"
                    + "<font color=\"#aaafad\"> < 10000</font>"));
            levelImage.setImageDrawable(context.getResources().getDrawable(R.drawable.tp4));
        } else if (tp >= 2000 && tp < 5000) {
            levelText.setText(Html.fromHtml("<font color=\"#aaafad\">2000≤</font>"
                    + "<font color=\"#16cf62\">运动达人</font>"
                    + "<font color=\"#aaafad\"> < 5000</font>"));
            levelImage.setImageDrawable(context.getResources().getDrawable(R.drawable.tp3));
        } else if (tp > 100 && tp < 2000) {
            levelText.setText(Html.fromHtml("<font color=\"#aaafad\">100 < </font>"
                    + "<font color=\"#66d03b\">健康</font>"
                    + "<font color=\"#aaafad\"> < 2000</font>"));
            levelImage.setImageDrawable(context.getResources().getDrawable(R.drawable.tp2));
        } else if (tp <= 100) {
            levelText.setText(Html.fromHtml("<font color=\"#f89818\">虚弱</font>"
                    + "<font color=\"#aaafad\"> ≤ 100</font>"));
            levelImage.setImageDrawable(context.getResources().getDrawable(R.drawable.tp1));
        }

    }

    /**
     * The context is stored because setTpLevel loads its drawables through it.
     */
    public void initView(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.health_tp, null);
        levelText = (TextView) rootView.findViewById(R.id.txtTpLevel);
        tpText = (TextView) rootView.findViewById(R.id.txtTp);
        levelImage = (ImageView) rootView.findViewById(R.id.imgTp);
        tpText.setText("0");
        levelImage.setImageDrawable(context.getResources().getDrawable(R.drawable.tp0));
        addView(rootView);
    }

    /**
     * Returns 5 down to 1 for the same bands as setTpLevel, and 0 only when no band matches, which
     * happens for NaN. For example, 2000 gives 3 and 100 gives 1.
     */
    public int getTpLevel() {
        int level=0;
        if(tp>=10000){
            level=5;
        }else if(tp>=5000&&tp<10000){
            level=4;
        }else if(tp>=2000&&tp<5000){
            level=3;
        }else if(tp>100&&tp<2000){
            level=2;
        }else if(tp<=100){
            level=1;
        }
        return level;
    }

    /**
     * Uses the same bands as getTpLevel and returns null when none matches.
     */
    public String getTpLevelTip(){
        String tip=null;
        if(tp>=10000){
            tip="您的活力打败了99.99%的人，“超人”地位没人能动，继续保持！";
        }else if(tp>=5000&&tp<10000){
            tip="您拥有坚不可摧的身体，用之不竭的能量！";
        }else if(tp>=2000&&tp<5000){
            tip="您很爱运动哦，运动达人非您莫属!";
        }else if(tp>100&&tp<2000){
            tip="您的身体很健康！";
        }else if(tp<=100){
            tip="您的身体很虚弱，需要注意休息！";
        }
        return tip;
    }

    /**
     *
     * @param value TP值
     */
    public void setTp(double value) {
        // A negative input shows "--" but is still stored, and because it is at most 100 it shows
        // the lowest band. Any other value is shown through Java's double-to-string conversion, so
        // 1500 appears as "1500.0".
        if (value < 0) {
            tpText.setText("--");
        } else {
            tpText.setText(value + "");
        }
        setTpLevel(value);
    }
}
