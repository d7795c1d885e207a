package com.welvidex.guiyiyun.ui.mycenter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One list of what the user follows (doctors, hospitals or drug stores): loads it when the view is made, one row a
 * followed item with its name and a detail line, or the load's error or the empty word in place of the list.
 */
abstract class FocusListFragment<T> extends BaseFragment {
    private ListView listView;
    private TextView emptyText;
    private AsyncTask loadTask;

    /** Reads the followed items from the server (on the worker thread). */
    abstract List<T> loadItems() throws Exception;

    abstract String getName(T item);

    abstract String getDetail(T item);

    /** Shown when nothing is followed. */
    abstract String getEmptyText();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_focus_list_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        emptyText = (TextView) view.findViewById(R.id.empty_txt);
        emptyText.setText("正在加载...");
        loadTask = new AsyncTask<Void, Void, List<T>>() {
            Exception e;

            @Override
            protected List<T> doInBackground(Void... params) {
                try {
                    return loadItems();
                } catch (Exception e) {
                    this.e = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<T> result) {
                loadTask = null;
                if (e != null) {
                    emptyText.setText(e.getMessage());
                    return;
                }
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (T item : result) {
                    Map<String, String> row = new HashMap<String, String>();
                    row.put("name", getName(item));
                    row.put("detail", getDetail(item));
                    rows.add(row);
                }
                listView.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.my_focus_list_item,
                        new String[]{"name", "detail"}, new int[]{R.id.txtName, R.id.txtDetail}));
                emptyText.setText(getEmptyText());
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
