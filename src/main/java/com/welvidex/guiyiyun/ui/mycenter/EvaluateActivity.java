/*
 * Lets the user write a comment on a consultation whose id comes from the "consult_id" extra.
 * onCreate closes the screen at once when that id is 0; otherwise it wires the title bar's back
 * and commit buttons, a CommentTextWatcher and a CommentEditorActionListener on the input.
 * Pressing commit hides the keyboard and calls trySubmit, which rejects empty trimmed text and
 * otherwise starts one SubmitCommentTask with that text. submitTask keeps the running submission
 * until onDestroy cancels it. showSubmitProgress opens a "提交中" dialog tied to a
 * SubmitProgressListener.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.ClickListener;
import com.welvidex.guiyiyun.ui.common.OnRightClickListener;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.ProgressDialog.MyProgress;

public class EvaluateActivity extends BaseActivity implements ClickListener, OnRightClickListener {

    long consultId;
    private TitleView titleView;
    /**
     * 提交任务
     */
    AsyncTask submitTask;
    /**
     * 提交进度框
     */
    MyProgress progress;
    /**
     * 评论字数显示
     */
    TextView commentCountView;
    /**
     * 评论输入框
     */
    private EditText commentInput;

    private AsyncTask submitComment(String content) {
        return new SubmitCommentTask(this, content).execute();
    }

    private TextWatcher createTextWatcher() {
        return new CommentTextWatcher(this);
    }

    /**
     * 读取某输入框上的内容，去掉空格并刷新TEXT后返回
     *
     * @param id id
     * @return id对应的文本框的内容
     */
    private String readTrimmedText(int id) {
        // validateInput and trySubmit each call this, so the first call writes the trimmed text
        // back and the second reads text that is already trimmed. setText also fires the attached
        // TextWatcher.
        EditText et = (EditText) findViewById(id);
        String text = et.getText().toString().trim();
        //设置回，避免带着空格
        et.setText(text);
        return text;
    }

    /**
     * 为某输入框设置一个错误提示
     *
     * @param id  输入框ID
     * @param err 错误提示
     */
    private void showInputError(int id, String err) {
        EditText et1 = (EditText) findViewById(id);
        // Html.fromHtml wraps the message in a white font tag, so the error popup shows it as
        // white text.
        et1.setError(Html.fromHtml("<font color='white'>" + err + "</font>"));
        et1.requestFocus();
    }

    /**
     * 尝试提交评论
     */
    final void trySubmit() {
        if (!validateInput()) {
            return;
        }
        // While submitTask is set, another press does nothing, so at most one submission runs per
        // task; in this class only onDestroy clears it.
        if (submitTask == null) {
            String content = readTrimmedText(R.id.edit_evaluate);
            submitTask = submitComment(content);
        }
    }

    /**
     * 校验输入字段，若输入需要修改则返回false
     *
     * @return 输入正确返回true，否则返回false
     */
    private boolean validateInput() {
        boolean isOK;
        // Input made only of spaces trims to length 0, so it fails here and the error is shown on
        // the field, which then takes focus.
        if (readTrimmedText(R.id.edit_evaluate).length()>0) {
            isOK = true;
        } else {
            showInputError(R.id.edit_evaluate, "请输入您的评价后再提交");
            isOK = false;
        }
        return isOK;
    }

    /**
     * 显示提交进度框
     */
    final void showSubmitProgress() {
        // Each call builds a new MyProgress and replaces the one held in progress.
        progress = new MyProgress(this,new SubmitProgressListener(this));
        progress.showDialog("提交中");
    }

    /**
     * 收起键盘
     */
    private void hideKeyboard() {
        View view = getWindow().peekDecorView();
        // peekDecorView returns null while the window has no decor, and then there is no window
        // token to hide the keyboard with.
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            if (inputmanger != null) {
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * 当左侧的按钮被点击后触发
     */
    @Override
    public void onClick() {
        finish();
    }

    /**
     * 当点第二个按钮时候触发
     *
     * @param v ignore
     */
    @Override
    public void onRightClick(View v) {
        hideKeyboard();
        trySubmit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycenter_evaluate_activity);

        //获取问诊ID
        consultId = getIntent().getLongExtra("consult_id", 0);
        // 0 is getLongExtra's default, so a missing or zero id ends the screen, and the return
        // skips all view lookups.
        if (consultId == 0) {
            finish();
            return;
        }
        titleView = (TitleView) findViewById(R.id.title_bar);
        commentCountView = (TextView) findViewById(R.id.txtCount);
        commentInput = (EditText) findViewById(R.id.edit_evaluate);

        //设置标题
        titleView.showDoubleImageTitle("咨询评论", R.drawable.commit, this, this);

        commentInput.addTextChangedListener(createTextWatcher());
        commentInput.setOnEditorActionListener(new CommentEditorActionListener(this));

    }

    @Override
    public void onDestroy() {
        // The submission is cancelled before super.onDestroy runs.
        if (submitTask != null) {
            submitTask.cancel(true);
            submitTask = null;
        }
        super.onDestroy();
    }
}
