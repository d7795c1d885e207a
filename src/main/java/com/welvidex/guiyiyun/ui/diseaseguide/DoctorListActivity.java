/*
 * Search screen for doctors by disease or symptom. While the edit box is empty and focused it
 * lists up to five recent terms stored in a SharedPreferences file named after the class, plus a
 * block of hot words fetched once by HotWordsTask; each text change starts a SuggestTask, and a
 * keyboard search, the search button, a hot word or a history row runs a SearchTask by keyword or
 * a DoctorLoadTask by disease id. Each kind of task lives in its own field, a new one cancels the
 * previous task of its kind, and onDestroy cancels them all plus the delayed searchRunnable. The
 * adapter's mode tells history rows from doctor rows, and a footer pull asks for the next page of
 * the current result.
 */
package com.welvidex.guiyiyun.ui.diseaseguide;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.core.model.DiseaseKeyword;
import com.welvidex.appclient.app.DoctorAbstract;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.MyFlowLayout;
import com.welvidex.guiyiyun.ui.common.PullRefreshListener;
import com.welvidex.guiyiyun.ui.common.PullToRefreshView;
import com.welvidex.guiyiyun.ui.consult.DoctorDetailActivity2;
import com.welvidex.widget.ProgressDialog.MyProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DoctorListActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
        PullRefreshListener {

    /** 显示输入后推荐的结果列表的 listView */
    private ListView resultList;
    EditText searchEdit;
    private View searchButton;
    PullToRefreshView refreshView;
    /**
     * Each task field holds the latest task of its kind, or null when none was started or it was
     * cancelled.
     */
    AsyncTask suggestTask;
    AsyncTask searchTask;
    AsyncTask doctorTask;
    AsyncTask hotWordsTask;
    /** 显示历史记录、热词来源的 listView 适配器 */
    SearchListAdapter adapter;

    private View hotSearchLayout;

    /** 热词列表 */
    List hotWords;

    /**
     * Posted 500 ms after the edit box gains focus while it holds text; removeCallbacks before
     * each post keeps at most one pending.
     */
    private Runnable searchRunnable;

    private Handler handler = new Handler();
    /**
     * Mode values passed to adapter.setItems and compared with adapter.getMode(); the literal 2 in
     * onItemClick equals doctorMode.
     */
    private final int historyMode = 1;
    private final int doctorMode = 2;

    /**
     * Picks the paging path in onPullRefresh: doctorMode pages loadDoctors, 1 pages searchDoctors.
     */
    int searchMode;
    /**
     * Disease id of the last history row tapped with a nonzero id, reused when the footer asks for
     * more doctors.
     */
    private long selectedId;

    MyProgress progress;

    View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_guide_search_activity);
        resultList = (ListView) findViewById(R.id.list);
        searchEdit = (EditText) findViewById(R.id.edit);
        searchButton = findViewById(R.id.search);
        refreshView = (PullToRefreshView) findViewById(R.id.pulltorefresh);
        hotSearchLayout = findViewById(R.id.hot_search_layout);
        emptyView = findViewById(R.id.enmptyView);
        refreshView.setOnFooterRefreshListener(this);
        // Only the footer pull is used, for paging results.
        refreshView.setHeaderRefreshEnable(false);
        resultList.setOnItemClickListener(this);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnFocusChangeListener(this);
        // The focus request comes before the adapter is built at the next step, which is why
        // onFocusChange also creates the adapter when it is still null.
        searchEdit.requestFocus();
        searchEdit.setOnEditorActionListener(this);
        if (adapter == null) {
            adapter = new SearchListAdapter(this, getImageLoader());
        }
        resultList.setAdapter(adapter);
        searchRunnable = new SearchRunnable(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (suggestTask != null) {
            suggestTask.cancel(true);
            suggestTask = null;
        }
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        if (doctorTask != null) {
            doctorTask.cancel(true);
            doctorTask = null;
        }
        if (hotWordsTask != null) {
            hotWordsTask.cancel(true);
            hotWordsTask = null;
        }
        // Drops a pending delayed search so it cannot run after the activity is destroyed.
        handler.removeCallbacks(searchRunnable);
    }

    private void loadDoctors(long diseaseId, int type) {
        // Cancelling the older load first means a cancelled AsyncTask skips onPostExecute, so a
        // slower earlier response cannot overwrite the newer one; suggest and searchDoctors follow
        // the same pattern.
        if (doctorTask != null) {
            doctorTask.cancel(true);
            doctorTask = null;
        }
        doctorTask = startDoctorLoad(diseaseId, type);
    }

    private void suggest(String keyword) {
        if (suggestTask != null) {
            suggestTask.cancel(true);
            suggestTask = null;
        }
        suggestTask = startSuggestTask(keyword);
    }

    private void searchDoctors(String keyword, int type) {
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        searchTask = startSearchTask(keyword, type);
    }

    final List loadHistory() {
        // Both the file and the key are named by getLocalClassName(), so clearHistory can empty
        // the whole file.
        SharedPreferences pref = getSharedPreferences(getLocalClassName(), MODE_PRIVATE);
        String history = pref.getString(getLocalClassName(), "");
        List result = null;
        // Stored form is "|a|b|c", oldest first; the leading bar yields an empty first element,
        // which the blank check skips.
        String[] splitArry = history.split("\\|");
        result = new ArrayList();
        for (int i=0; i<splitArry.length; i++) {
            if (!splitArry[i].trim().equals("")) {
                DiseaseKeyword hotSearch = new DiseaseKeyword();
                hotSearch.setName(splitArry[i]);
                result.add(hotSearch);
            }
        }
        // A header row named "历史纪录" with type -5 is added only when at least one term exists.
        if (result.size() > 0) {
            DiseaseKeyword clearObj = new DiseaseKeyword();
            clearObj.setName("历史纪录");
            clearObj.setType(-5);
            result.add(clearObj);
        }
        // Reversing puts the header first and the newest term next: "|a|b" becomes [header, b, a].
        Collections.reverse(result);
        return result;
    }

    private void saveSearchHistory(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            SharedPreferences pref = getSharedPreferences(getLocalClassName(), MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            String history = pref.getString(getLocalClassName(), "");
            // Any exception thrown before commit is swallowed and the stored history stays as it
            // was.
            try {
                // 去掉已存在的同名记录，只匹配完整的一条
                if ((history + "|").contains("|" + keyword + "|")) {
                    // The extra trailing bar lets the last entry match "|kw|" too: "|a|b|c" with
                    // "b" gives "|a|c|", then dropping the last character gives "|a|c". Only whole
                    // entries match, so saving "a" leaves "ab" alone.
                    history = (history + "|").replace("|" + keyword + "|", "|");
                    history = history.substring(0, history.length() - 1);
                }
                // The empty first element means a length of 6 is five terms. Example: "|a|b|c|d|e"
                // gives oldWord "a", substring(2) leaves "|b|c|d|e", and appending the new term
                // keeps five.
                if (history.split("\\|").length >= 6) {     //只能保存5条记录，超过则抛弃最旧的
                    String oldWord = history.split("\\|")[1];
                    history = history.substring(oldWord.length()+1);      //把旧的那条去除
                }
                history = history+"|"+keyword;
                editor.putString(getLocalClassName(), history);
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    /**
     * With hotWords still null, only the first call starts HotWordsTask and the list is left as it
     * is; once loaded, an empty list hides the hot block and a non-empty one shows it, and both
     * switch the list to history rows.
     */
    final void showHistory() {
        if (hotWords == null) {
            if (hotWordsTask == null) {
                hotWordsTask = startHotWordsTask();
            }
        } else if (hotWords.size() == 0) {
            showHotWordsLayout(false);
            adapter.setItems(loadHistory(), historyMode);
        } else {
            showHotWordsLayout(true);
            adapter.setItems(loadHistory(), historyMode);
        }
        emptyView.setVisibility(View.GONE);
    }

    private void showHotWordsLayout(boolean isVisible) {
        // The block shows only when asked for and there is at least one hot word.
        if (isVisible && hotWords != null && hotWords.size() > 0) {
            hotSearchLayout.setVisibility(View.VISIBLE);
        } else {
            hotSearchLayout.setVisibility(View.GONE);
        }
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Adds one clickable TextView per hot word to the flow layout from the layout file and returns
     * that layout, or null while hotWords is null. Elements are cast to CharSequence, so hotWords
     * must hold text; margins are pixels, and setTextSize(12) is in sp.
     */
    final View buildHotWordsView() {
        View hotWordsView = null;
        if (hotWords != null) {
            MyFlowLayout myFlowLayout = (MyFlowLayout) findViewById(R.id.flowlayout);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = 13;
            lp.rightMargin = 13;
            lp.topMargin = 10;
            lp.bottomMargin = 10;
            for (int i = 0; i < hotWords.size(); i++) {
                TextView hotWordsTV = new TextView(this);
                hotWordsTV.setText((CharSequence) hotWords.get(i));
                hotWordsTV.setTextSize(12);
                hotWordsTV.setTextColor(getResources().getColor(R.color.white));
                hotWordsTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.hot_words_bg));
                myFlowLayout.addView(hotWordsTV, lp);
                hotWordsTV.setOnClickListener(this);
            }
            myFlowLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
            hotWordsView = myFlowLayout;
        }
        return hotWordsView;
    }

    private void showProgress(boolean isCancelable) {
        progress = new MyProgress(DoctorListActivity.this, new DoctorListProgressListener(this));
        progress.setCancelable(isCancelable);
        progress.showDialog("请稍后...");
    }

    private AsyncTask startSuggestTask(String keyword) {
        return new SuggestTask(this, keyword).execute();
    }

    private AsyncTask startSearchTask(String keyword, int type) {
        return new SearchTask(this, type, keyword).execute();
    }

    private AsyncTask startDoctorLoad(long diseaseId, int type) {
        return new DoctorLoadTask(this, type, diseaseId).execute();
    }

    private AsyncTask startHotWordsTask() {
        return new HotWordsTask(this).execute();
    }

    /**
     * editor.clear empties the whole file, which here holds only the history key; loadHistory then
     * returns an empty list with no header row.
     */
    public void clearHistory() {
        SharedPreferences pref = getSharedPreferences(getLocalClassName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
        adapter.setItems(loadHistory(), historyMode);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        if( EditorInfo.IME_ACTION_SEARCH == actionId ) {
            // Whitespace-only input is written back trimmed, leaving the box empty, and a toast
            // asks for a term.
            if (searchEdit.getText().toString().trim().equals("")) {
                searchEdit.setText(searchEdit.getText().toString().trim());
                toastShortInfo("请正确输入您要查找的疾病或症状");
            } else {
                // Moving focus to the search button takes it off searchEdit, so onFocusChange
                // turns the footer pull back on for paging the results.
                searchButton.setFocusableInTouchMode(true);
                searchButton.requestFocus();
                searchButton.requestFocusFromTouch();
                hideSoftInput();
                saveSearchHistory(searchEdit.getText().toString().trim());
                // 0 is passed for a new search; onPullRefresh passes 1 for the following pages.
                searchDoctors(searchEdit.getText().toString().trim(), 0);
            }
            result = true;
        }
        return result;
    }

    @Override
    public void onPullRefresh(PullToRefreshView view) {
        // History rows have no pages, so the pull is ended at once.
        if (adapter.getMode() != historyMode) {   // 不是历史记录才需要响应翻页
            if (searchMode == doctorMode) {
                loadDoctors(selectedId, 1);
            } else if(searchMode == 1) {
                searchDoctors(searchEdit.getText().toString(), 1);
            }
        } else {
            refreshView.finishRefresh();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every change cancels the previous suggestion; clearing the box cancels it too and shows
        // history instead.
        if (s.toString().length() > 0) {
            suggest(s.toString());
        } else if (s.toString().length() == 0){
            if (suggestTask != null) {
                suggestTask.cancel(true);
                suggestTask = null;
            }
            showHistory();
        }

    }

    /**
     * Layout onClick handler that just closes the screen.
     */
    public void onBackClick(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // The views registered with this listener are the hot word TextViews from
        // buildHotWordsView.
        if (v instanceof TextView) {
            String content = ((TextView) v).getText().toString();
            v.setFocusableInTouchMode(true);
            v.requestFocus();
            v.requestFocusFromTouch();
            hideSoftInput();
            // The watcher is detached while the text is set, so afterTextChanged does not start a
            // suggestion for the term being searched.
            searchEdit.removeTextChangedListener(DoctorListActivity.this);
            searchEdit.setText(content);
            searchEdit.addTextChangedListener(DoctorListActivity.this);
            saveSearchHistory(content.trim());
            searchDoctors(content.trim(), 0);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (adapter == null) {
            adapter = new SearchListAdapter(this, getImageLoader());
        }

        // While the box has focus the footer pull is off. Empty text shows history; otherwise the
        // search runs 500 ms later through searchRunnable.
        if (hasFocus) {     // 获得焦点
            refreshView.setFooterRefreshEnable(false);
            if (searchEdit.getText().toString().length() == 0) {
                showHistory();
            } else {
                handler.removeCallbacks(searchRunnable);
                handler.postDelayed(searchRunnable, 500);
            }
        } else {            // 失去焦点
            refreshView.setFooterRefreshEnable(true);
        }
    }

    public void onSearchClick(View view) {
        if (searchEdit.getText().toString().trim().equals("")) {
            searchEdit.setText(searchEdit.getText().toString().trim());
            toastShortInfo("请正确输入您要查找的疾病或症状");
        } else {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.requestFocusFromTouch();
            hideSoftInput();
            saveSearchHistory(searchEdit.getText().toString().trim());
            searchDoctors(searchEdit.getText().toString().trim(), 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Doctor rows are DoctorAbstract; origin_type is fixed at 1 and origin_id is the tapped
        // row id.
        if (adapter.getMode() == 2) {
            DoctorAbstract item = (DoctorAbstract) parent.getAdapter().getItem(position);
            Intent intent = new Intent(DoctorListActivity.this, DoctorDetailActivity2.class);
            intent.putExtra("account", item.getAccount());
            intent.putExtra("doctorType", item.getType());
            intent.putExtra("origin_type", 1);
            intent.putExtra("origin_id", id);
            startActivity(intent);
        } else if (adapter.getMode() == historyMode) {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.requestFocusFromTouch();
            // The tapped name is saved before the search starts, so it becomes the newest history
            // entry.
            hideSoftInput();
            // 把东西设置进编辑框
            saveSearchHistory(((DiseaseKeyword)parent.getAdapter().getItem(position)).getName());     //要先保存进入历史记录
            // A nonzero row id loads doctors by that disease id and keeps it in selectedId for
            // paging; id 0 falls back to a keyword search by name.
            long diseaseId = parent.getAdapter().getItemId(position);    // diseaseId不为0则说明是疾病
            if (diseaseId != 0) {
                selectedId = diseaseId;
                    loadDoctors(diseaseId, 0);
                    searchEdit.removeTextChangedListener(DoctorListActivity.this);
                    searchEdit.setText(((DiseaseKeyword)parent.getAdapter().getItem(position)).getName());
                    searchEdit.addTextChangedListener(DoctorListActivity.this);
            } else {
                searchDoctors(((DiseaseKeyword)parent.getAdapter().getItem(position)).getName(), 0);
                searchEdit.removeTextChangedListener(DoctorListActivity.this);
                searchEdit.setText(((DiseaseKeyword)parent.getAdapter().getItem(position)).getName());
                searchEdit.addTextChangedListener(DoctorListActivity.this);
            }
            // The hot word block is hidden once a history row has been picked.
            showHotWordsLayout(false);
        }

    }
}
