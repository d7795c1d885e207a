package com.welvidex.guiyiyun.ui.mycenter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welvidex.data.model.Hospital;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The hospitals the user follows: name, level and address.
 */
public class HospitalFocusFragment extends BaseFragment {
    private ListView listView;
    private TextView emptyText;
    private AsyncTask loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_focus_list_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        emptyText = (TextView) view.findViewById(R.id.empty_txt);
        emptyText.setText("正在加载...");
        loadTask = new AsyncTask<Void, Void, List<Hospital>>() {
            Exception e;

            @Override
            protected List<Hospital> doInBackground(Void... params) {
                try {
                    return getAppClient().getFocusHospitals();
                } catch (Exception e) {
                    this.e = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Hospital> result) {
                loadTask = null;
                if (e != null) {
                    emptyText.setText(e.getMessage());
                    return;
                }
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (Hospital item : result) {
                    Map<String, String> row = new HashMap<String, String>();
                    row.put("name", item.getName());
                    row.put("detail", item.getLevel() + "  " + item.getAddress());
                    rows.add(row);
                }
                listView.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.my_focus_list_item,
                        new String[]{"name", "detail"}, new int[]{R.id.txtName, R.id.txtDetail}));
                emptyText.setText("还没有关注的医院");
                emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.execute();
        return view;
    }

    @Override
    public void onDestroyView() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroyView();
    }
}
