/*
 * Logs in the seed user and checks the report list and report detail screens against the server's
 * seeded reports. Both list tests wait in `loadedList` until the adapter has rows. The open test
 * taps the second row and builds the detail screen from the intent the list started. The last test
 * asks the detail screen for a report of another user and expects the retry button instead of
 * content.
 */
package com.welvidex.guiyiyun.ui.healthreport;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static com.welvidex.guiyiyun.ui.mycenter.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Health reports: the user's report list from the stand-in server, and one report opened from it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportTest extends AppTest {

    /**
     * Finds a TextView under the given view and passes it through `shown` before reading its text.
     */
    private static String text(View parent, int id) {
        return shown((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the adapter has at least one row, so later reads see loaded data.
     */
    private static ListView loadedList(ReportActivity screen) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void listsTheUsersOwnReportsNewestFirst() throws Exception {
        loginSeedUser();
        ReportActivity screen = start(ReportActivity.class);
        ListView list = loadedList(screen);
        show("health_report_list", screen);

        assertEquals(2, list.getAdapter().getCount()); // the other seed user's report is not listed
        View first = list.getChildAt(0);
        // The newest report comes first and the older one second.
        assertEquals("2015年度健康体检", text(first, R.id.txtTitle));
        assertEquals("2015-04-18", text(first, R.id.txtDate));
        assertEquals("贵阳市第一人民医院体检中心", text(first, R.id.txt_hospital));
        assertEquals("2014年度健康体检", text(list.getChildAt(1), R.id.txtTitle));
        assertEquals(View.GONE, screen.findViewById(R.id.noDataLL).getVisibility());
    }

    @Test
    public void opensATappedReport() throws Exception {
        loginSeedUser();
        ReportActivity screen = start(ReportActivity.class);
        ListView list = loadedList(screen);
        // Passes the adapter's item id for row 1, as a real tap would.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));

        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(HealthReportDetailActivity.class.getName(), opened.getComponent().getClassName());
        HealthReportDetailActivity detail = start(HealthReportDetailActivity.class, opened);
        // The summary is waited on; once it has text, the detail has loaded.
        waitUntil(() -> ((TextView) detail.findViewById(R.id.txt_summry)).length() > 0);
        show("health_report_detail", detail);

        // Fields are looked up from the decor view because the helper takes a View, not an
        // Activity.
        assertEquals("2014年度健康体检", text(detail.getWindow().getDecorView(), R.id.txtTitle));
        assertEquals("贵州省人民医院健康管理中心", text(detail.getWindow().getDecorView(), R.id.txt_hospital));
        assertEquals("2014-05-06", text(detail.getWindow().getDecorView(), R.id.txtDate));
        assertTrue(text(detail.getWindow().getDecorView(), R.id.txt_detail).contains("胸片 未见异常"));
        assertEquals("各项指标在正常范围内。", text(detail.getWindow().getDecorView(), R.id.txt_summry));
    }

    @Test
    public void anotherUsersReportDoesNotOpen() throws Exception {
        loginSeedUser();
        // Report id 3 is passed under key_id. It is not one of this user's reports, so loading
        // fails.
        Intent intent = new Intent(app(), HealthReportDetailActivity.class).putExtra("key_id", 3L);
        HealthReportDetailActivity detail = start(HealthReportDetailActivity.class, intent);
        View retry = detail.findViewById(R.id.loadRetryButton);
        // On failure the retry button shows, the content scroll is hidden and the summary stays
        // empty.
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.scroll).getVisibility());
        assertEquals(0, ((TextView) detail.findViewById(R.id.txt_summry)).length());
    }
}
