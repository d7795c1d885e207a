/*
 * Shows the user's smoking, drinking, work and exercise habits and lets each be changed through
 * WheelPickerActivity. LoadHabitTask fetches the habits, stores them in habit and calls showHabit,
 * which fills the rows and hides the follow-up rows when the base value is zero. Tapping a row
 * sends the current value, its range and a type code to the picker with request 1024, and a
 * RESULT_OK from the picker starts a fresh load. loadTask marks a load in flight and is checked
 * before each start.
 */
package com.welvidex.guiyiyun.ui.health;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvidex.data.model.HabitInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.LoadView;

//生活习惯页面
public class HabitActivity extends BaseActivity implements View.OnClickListener{
    private TitleView titleBar;
    LoadView loadView;
    /**
     * Non-null while LoadHabitTask runs; cleared in its onPostExecute.
     */
    AsyncTask loadTask;
    /**
     * Set by each successful load; onClick falls back to an empty HabitInfo while this is null.
     */
    HabitInfo habit;

    final AsyncTask loadHabit(){
           // Only starts the task; callers store the result in loadTask and call this only when
           // loadTask is null.
           return new LoadHabitTask(this).execute();
    }

    private String drinkLabel(int type){
        // Codes 0 to 3 match the picker range used for this row; any other code gives an empty
        // label.
        String txt="";
        switch (type){
            case 0:
                txt="不饮酒";
                break;
            case 1:
                txt="偶尔饮酒";
                break;
            case 2:
                txt="经常饮酒";
                break;
            case 3:
                txt="每天饮酒";
                break;

        }
        return txt;
    }

    private void showHabit(HabitInfo habitInfo){
        // Zero smoking years reads as a non-smoker and hides the daily count row; otherwise both
        // rows are shown, e.g. 5 years gives "5年" and a count of 10 gives "每天10支".
        if(habitInfo.getSmokeYears()==0){
            ((TextView)this.findViewById(R.id.txtYear)).setText("不吸烟");
            this.findViewById(R.id.smokeCountLayout).setVisibility(View.GONE);
        }else{
            ((TextView)this.findViewById(R.id.txtYear)).setText(habitInfo.getSmokeYears()+"年");
            this.findViewById(R.id.smokeCountLayout).setVisibility(View.VISIBLE);
            ((TextView)this.findViewById(R.id.txtSmokeCount)).setText("每天"+habitInfo.getSmokeCount()+"支");
        }

        ((TextView)this.findViewById(R.id.txtDrink)).setText(drinkLabel(habitInfo.getDrinkType()));
        // Drink type 0 hides the amount row; any other type shows the amount per occasion.
        if(habitInfo.getDrinkType()==0){
            this.findViewById(R.id.drinkCountLayout).setVisibility(View.GONE);
        }else {
            this.findViewById(R.id.drinkCountLayout).setVisibility(View.VISIBLE);
            ((TextView)this.findViewById(R.id.txtDrinkCount)).setText("每次"+habitInfo.getDrinkAmount()+"两");
        }
        ((TextView)this.findViewById(R.id.txtWork)).setText(workLabel(habitInfo.getWorkType()));

        // Zero sessions per week hides both the level row and the duration row.
        if(habitInfo.getExerciseCount()==0){
            ((TextView)this.findViewById(R.id.txtExerciseCount)).setText("不运动");
            this.findViewById(R.id.exerciseLevelLayout).setVisibility(View.GONE);
            this.findViewById(R.id.exerciseTimeLayout).setVisibility(View.GONE);
        }else{
            ((TextView)this.findViewById(R.id.txtExerciseCount)).setText(habitInfo.getExerciseCount()+"次/周");
            this.findViewById(R.id.exerciseLevelLayout).setVisibility(View.VISIBLE);
            this.findViewById(R.id.exerciseTimeLayout).setVisibility(View.VISIBLE);
            ((TextView)this.findViewById(R.id.txtExerciseLevel)).setText(exerciseLevelLabel(habitInfo.getExerciseLevel()));
            ((TextView)this.findViewById(R.id.txtExerciseTime)).setText(habitInfo.getExerciseTime()+"分钟");

        }


    }

    private String workLabel(int type){
        // Same 0-to-3 scheme as drinkLabel; unknown codes give an empty string.
        String txt="";
        switch (type){
            case 0:
                txt="轻体力";
                break;
            case 1:
                txt="中体力";
                break;
            case 2:
                txt="重体力";
                break;
            case 3:
                txt="卧床";
                break;

        }
        return txt;
    }

    private String exerciseLevelLabel(int type){
        // Code 0 repeats the "no exercise" text used for a zero exercise count; unknown codes give
        // an empty string.
        String txt="";
        switch (type){
            case 0:
                txt="不运动";
                break;
            case 1:
                txt="轻";
                break;
            case 2:
                txt="中";
                break;
            case 3:
                txt="重";
                break;

        }
        return txt;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads after the picker returns RESULT_OK, unless a load is already running.
        if(requestCode == 1024 && resultCode == RESULT_OK){
            if(loadTask == null)
                loadTask = loadHabit();
        }
    }

    @Override
    public void onClick(View v) {
        // An unmatched view id leaves all four at 0, so the picker gets type 0 with a range of 0
        // to 0.
        int type=0,value=0,max=0,min=0;
        Intent intent = new Intent(this, WheelPickerActivity.class);

        // Before the first load finishes, an empty HabitInfo supplies the starting values.
        if(habit==null)
            habit = new HabitInfo();
        // For example, tapping the drink row sends the current drink type as value, min 0, max 3
        // and type 2. Type codes do not follow row order: exercise count uses 6 and exercise level
        // uses 5.
        switch (v.getId()){

            case R.id.yearLayout: //吸烟年数
                value=habit.getSmokeYears();
                max=50;
                min=0;
                type = 0;
                break;

            case R.id.smokeCountLayout: //支
                value=habit.getSmokeCount();
                max=100;
                min=1;
                type = 1;
                break;
            case R.id.drinkLayout: //饮酒
                value=habit.getDrinkType();
                min=0;
                max=3;
                type = 2;
                break;
            case R.id.drinkCountLayout: //饮酒两
                value=habit.getDrinkAmount();
                min=1;
                max=50;
                type = 3;
                break;
            case R.id.workLayout: //劳动强度
                value=habit.getWorkType();
                min=0;
                max=3;
                type = 4;
                break;
            case R.id.exerciseCountLayout:  //运动次数
                value=habit.getExerciseCount();
                min=0;
                max=20;
                type = 6;
                break;
            case R.id.exerciseLevelLayout:  //运动强度
                value=habit.getExerciseLevel();
                min=0;
                max=3;
                type = 5;
                break;
            case R.id.exerciseTimeLayout:  //运动时间
                value=habit.getExerciseTime();
                min=0;
                max=29;
                type = 7;
                break;

        }

        intent.putExtra("max", max);
        intent.putExtra("min", min);
        intent.putExtra("type", type);
        intent.putExtra("value", value);
        // The result comes back to onActivityResult with request 1024.
        startActivityForResult(intent, 1024);
    }
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_habit_activity);

        titleBar = (TitleView) findViewById(R.id.title_bar);
        titleBar.showLeftImageTitle("生活习惯", new HabitTitleBackListener(this));
        loadView = (LoadView) findViewById(R.id.loadView);
        // Hidden at start; LoadHabitTask's onPreExecute calls startLoad on it.
        loadView.setVisibility(View.GONE);
        loadView.addOnBtnClickListener(new LoadRetryListener(this));
        this.findViewById(R.id.yearLayout).setOnClickListener(this);
        this.findViewById(R.id.smokeCountLayout).setOnClickListener(this);
        this.findViewById(R.id.drinkLayout).setOnClickListener(this);
        this.findViewById(R.id.drinkCountLayout).setOnClickListener(this);
        this.findViewById(R.id.workLayout).setOnClickListener(this);
        this.findViewById(R.id.exerciseLevelLayout).setOnClickListener(this);
        this.findViewById(R.id.exerciseCountLayout).setOnClickListener(this);
        this.findViewById(R.id.exerciseTimeLayout).setOnClickListener(this);

        // First load, under the same guard as later reloads.
        if(this.loadTask==null)
            this.loadTask = loadHabit();
    }

    /**
     * Loads the user's habits and shows them.
     */
    static class LoadHabitTask extends AsyncTask<Void, Void, HabitInfo> {
        private final HabitActivity activity;
        private Exception e;

        LoadHabitTask(HabitActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the fetch starts.
            activity.loadView.startLoad();
        }

        @Override
        protected HabitInfo doInBackground(Void... params) {
            try {
                return activity.getAppClient().getHabit();
            } catch (Exception e) {
                // Kept for onPostExecute, which shows its message in the load view instead of the
                // habits.
                this.e = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(HabitInfo habit) {
            // Cleared first so a later reload can start, whether or not this load failed.
            activity.loadTask = null;
            if (e == null) {
                activity.loadView.completeLoad();
                activity.habit = habit;
                activity.showHabit(habit);
            } else {
                activity.loadView.setError(e.getMessage());
            }
        }
    }
}
