/*
 * Checks the My Center tab, opened by the third bottom button, when logged in and when logged out.
 * Logged in, the nickname loads and the consult-history entry starts its screen directly. Logged
 * out, the label reads 未登录 and the same entry starts the login screen for a result instead.
 * `clickEntry` taps rows by list position, which counts header and separator rows.
 */
package com.welvidex.guiyiyun.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.mycenter.ConsultHistoryActivity;
import com.welvidex.guiyiyun.ui.mycenter.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class MyCenterFragmentTest extends AppTest {

    /** Position of 咨询历史 in the list: two header views, a separator row, then the entry. */
    private static final int CONSULT_HISTORY = 3;

    @Test
    public void myCenterShowsTheNicknameAndOpensItsEntries() throws Exception {
        loginSeedUser();
        MainActivity main = startApp(MainActivity.class).get();
        main.findViewById(R.id.btn_main_3).performClick();
        final TextView nickname = (TextView) main.findViewById(R.id.txt_nick_name);
        // The nickname arrives from the server, so the test waits for it; `contentEquals` compares
        // with the CharSequence without converting it.
        waitUntil(() -> "小张".contentEquals(nickname.getText()));

        clickEntry(main, CONSULT_HISTORY);
        assertEquals(ConsultHistoryActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutAnEntryOpensLogin() throws Exception {
        MainActivity main = startApp(MainActivity.class).get();
        main.findViewById(R.id.btn_main_3).performClick();
        assertEquals("未登录", ((TextView) main.findViewById(R.id.txt_nick_name)).getText().toString());

        // The same position as in the logged-in test now leads to login instead.
        clickEntry(main, CONSULT_HISTORY);
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
    }

    /**
     * `performItemClick` gets no row view, only the position, which is also passed as the id, so
     * no row needs to be laid out.
     */
    private static void clickEntry(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.functionList);
        list.performItemClick(null, position, position);
    }
}
