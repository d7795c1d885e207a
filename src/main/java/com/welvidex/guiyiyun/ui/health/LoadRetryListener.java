package com.welvidex.guiyiyun.ui.health;

import com.welvidex.widget.LoadView;

/**
 * The load view's retry button of the allergy list or the habits screen loads it again, unless a
 * load is running.
 */
class LoadRetryListener implements LoadView.OnBtnClickListener {
    private AllergyDetailActivity allergyActivity;
    private HabitActivity habitActivity;

    LoadRetryListener(AllergyDetailActivity activity) {
        this.allergyActivity = activity;
    }

    LoadRetryListener(HabitActivity activity) {
        this.habitActivity = activity;
    }

    @Override
    public void onBtnClick() {
        if (allergyActivity != null && allergyActivity.loadTask == null) {
            allergyActivity.loadTask = new LoadAllergiesTask(allergyActivity, allergyActivity.type).execute();
        }
        if (habitActivity != null && habitActivity.loadTask == null) {
            habitActivity.loadTask = habitActivity.loadHabit();
        }
    }
}
