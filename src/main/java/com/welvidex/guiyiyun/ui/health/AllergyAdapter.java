/*
 * Binds allergy items to rows that show the name and a delete button. The list is held by
 * reference and redrawn on setAllergies, and deletions go through the activity's confirmDelete,
 * which gets the allergy id rather than the row position.
 */
package com.welvidex.guiyiyun.ui.health;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvidex.data.model.AllergyItem;
import com.welvidex.guiyiyun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of allergens, each with a delete button that asks before deleting.
 */
class AllergyAdapter extends BaseAdapter {
    private final AllergyDetailActivity activity;
    private List<AllergyItem> allergies = new ArrayList<AllergyItem>();

    AllergyAdapter(AllergyDetailActivity activity) {
        this.activity = activity;
    }

    void setAllergies(List<AllergyItem> allergies) {
        this.allergies = allergies;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return allergies.size();
    }

    @Override
    public Object getItem(int position) {
        return allergies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the allergy ids, so they stay tied to the item when rows shift.
        return allergies.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.health_allergy_item, parent, false);
        final AllergyItem item = allergies.get(position);
        ((TextView) v.findViewById(R.id.txt_name)).setText(item.getName());
        // A new listener is bound on each call because a recycled row would otherwise delete the
        // allergy it showed before.
        v.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.confirmDelete(item.getId());
            }
        });
        return v;
    }
}
