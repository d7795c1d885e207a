/*
 * Shows a name search screen for doctors (type extra 1) or pharmacists (any other type), with a
 * list of earlier search terms kept in the "search_history" SharedPreferences file under a
 * separate key per type. onCreate reads the type and origin extras, fills the history list and
 * wires the keyboard search action, the two icons and list taps. Submitting a non-empty trimmed
 * term saves it through saveSearchHistory, reloads the list through loadHistory and opens
 * SearchResultActivity with the type, the term and the origin extras. Tapping a history row only
 * copies its text into the edit box.
 */
package com.welvidex.guiyiyun.ui.consult;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.TitleView;

/**
 * 医生药师搜索首页
 */
public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener {

    /** 来源分类 */
    private int originType;

    /** 来源ID */
    private long originId;

    /**
     * Bundle taken from the launching intent and forwarded as-is in the "bundle" extra of the
     * result screen; it is null when the caller sent none.
     */
    private Bundle bundle;

    private EditText searchEdit;
    private ImageView searchIcon;
    private ImageView clearIcon;
    private ListView listView;
    TextView noDataView;

    private int searchType;     //1查找医生，2查找药师

    private TitleView titleBar;

    /**
     * Holds the rows shown in listView; its items are replaced with a fresh loadHistory() result
     * after every submit.
     */
    HistoryAdapter historyAdapter;
	
	 /*
     * input method  Action Search响应
     */

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;

        // Only the IME search action is consumed; returning false for any other action leaves it
        // to the editor's default handling.
        if( EditorInfo.IME_ACTION_SEARCH == actionId )
        {
            submitSearch();

            result = true;
        }

        return result;
    }

    final void submitSearch() {
        // Whitespace-only input is ignored: nothing is saved and no screen is opened.
        if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            // 保存这次的搜索记录
            saveSearchHistory();
            // Hides the empty-list text that onCreate may have shown; once a term has been saved
            // the stored list has at least one entry.
            if (loadHistory().length > 0) {
                noDataView.setVisibility(View.GONE);
            }

            // 提交完成后，应该更新历史记录
            historyAdapter.setItems(loadHistory());

            Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
            intent.putExtra("type", searchType);
            // The term is trimmed the same way as in saveSearchHistory, so the result screen gets
            // exactly the string that went into history.
            intent.putExtra("searchContent", searchEdit.getText().toString().trim());
            intent.putExtra("origin_type", originType);
            intent.putExtra("origin_id", originId);
            intent.putExtra("bundle", bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are the plain strings returned by loadHistory.
        String content = (String) parent.getAdapter().getItem(position);
        searchEdit.setText("");
        searchEdit.setText(content);
    }

    /**
     * 通过读取Sharepreferences来获取搜索过的医生、药师的姓名，最多10条
     */
    private String[] loadHistory() {
        // Stays an empty array when the key is missing or holds an empty string.
        String[] result = new String[0];

        SharedPreferences sp = getSharedPreferences("search_history", MODE_PRIVATE);
        String history = "";
        if (searchType == 1) {
            history = sp.getString("history_doc", "");
            if (!TextUtils.isEmpty(history)) {
                // Stored values start with a comma and list the newest term first, e.g.
                // ",nurse,lee"; substring(1) drops that comma so split gives ["nurse","lee"]
                // instead of a leading empty entry.
                result = history.substring(1).split(",");
            }
        } else {
            history = sp.getString("history_phar", "");
            if (!TextUtils.isEmpty(history)) {
                result = history.substring(1).split(",");
            }
        }
        // Only the ten newest terms are returned; the stored string itself is left at full length.
        if (result.length > 10) {
            String[] newResult = new String[10];
            System.arraycopy(result, 0, newResult, 0, 10);
            result = newResult;
        }
        return result;
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consult_search_activity);
        // searchType picks the history key, the title and the hint; a missing extra gives 0, which
        // takes the pharmacist branch.
        searchType = getIntent().getIntExtra("type", 0);

        originType = getIntent().getIntExtra("origin_type", 0);
        originId = getIntent().getLongExtra("origin_id", 0);

        bundle = getIntent().getBundleExtra("bundle");

        titleBar = (TitleView) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.listView);
        searchEdit = (EditText) findViewById(R.id.editSearch);
        searchIcon = (ImageView) findViewById(R.id.iconSearch);
        clearIcon = (ImageView) findViewById(R.id.iconClear);
        noDataView = (TextView) findViewById(R.id.txtNoData);
        noDataView.setVisibility(View.GONE);

        String title = "搜索医生";
        if (searchType == 1) {
            title = "搜索医生";
            searchEdit.setHint("按医生姓名搜索");
        } else {
            title = "搜索药师";
            searchEdit.setHint("按药师姓名搜索");
        }

        titleBar.showLeftImageTitle(title, new SearchTitleListener(this));
        searchEdit.setOnEditorActionListener(this);
        searchIcon.setOnClickListener(new SearchIconClickListener(this));
        clearIcon.setOnClickListener(new ClearIconClickListener(this));
        historyAdapter = new HistoryAdapter(this);
        historyAdapter.setItems(loadHistory());
        listView.setAdapter(historyAdapter);
        listView.setOnItemClickListener(this);
        // A second read of the stored history decides whether the empty-list text is shown.
        if (loadHistory().length == 0) {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 保存该次搜索记录
     */
    public void saveSearchHistory() {
        String data = searchEdit.getText().toString().trim();
        SharedPreferences sp = getSharedPreferences("search_history", MODE_PRIVATE);
        String history = "";
        if (searchType == 1) {
            history = sp.getString("history_doc", "");
        } else {
            history = sp.getString("history_phar", "");
        }
        assert history != null;
        // Duplicate check on the comma-joined value. With history ",b,a", split gives
        // ["","b","a"], so the last element catches "a" and the ",b," pattern catches "b"; a term
        // already stored is left where it is and not moved to the front.
        String[] allHistory = history.split(",");
        if (allHistory[allHistory.length-1].equals(data) || history.contains(","+data+",")) {
            return;
        }
        // New terms are prepended with a leading comma, keeping the format loadHistory expects:
        // saving "c" turns ",b,a" into ",c,b,a".
        StringBuilder newHistory = new StringBuilder(history).insert(0, ","+data);
        SharedPreferences.Editor e = sp.edit();
        if (searchType == 1) {
            e.putString("history_doc", newHistory.toString());
        } else {
            e.putString("history_phar", newHistory.toString());
        }
        // commit writes synchronously, so the loadHistory calls that follow in submitSearch
        // already see the new term.
        e.commit();
    }

    /**
     * Removes only the key for the current searchType, so the other type's history stays stored.
     */
    public void clearHistory() {
        SharedPreferences.Editor e = getSharedPreferences("search_history", MODE_PRIVATE).edit();
        if (searchType == 1) {
            e.remove("history_doc");
        } else {
            e.remove("history_phar");
        }
        e.commit();
        Toast.makeText(this, "清除成功", Toast.LENGTH_SHORT).show();
    }

}
