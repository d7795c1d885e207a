package com.welvidex.guiyiyun.ui.health;

import android.content.Intent;
import android.view.View;

/**
 * The list's "添加" footer opens the allergen picker of the list's type.
 */
class AddAllergyClickListener implements View.OnClickListener {
    private final AllergyDetailActivity activity;

    AddAllergyClickListener(AllergyDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, EditDiseaseActivity.class);
        intent.putExtra("type", activity.type);
        activity.startActivityForResult(intent, 1023);
    }
}
