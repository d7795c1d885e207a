package com.welvidex.guiyiyun.ui.health;

import android.content.Intent;
import android.view.View;

/**
 * The list's "添加" footer opens the editor for a new history of the list's type.
 */
class AddHistoryClickListener implements View.OnClickListener {
    private final MedicalHistoryActivity activity;

    AddHistoryClickListener(MedicalHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, EditMedicalHistoryActivity.class);
        intent.putExtra("type", activity.type);
        activity.startActivityForResult(intent, 1023);
    }
}
