/*
 * Covers my center's consult history and drug recommendations for the seed user, who is logged in
 * before each test. addConsults creates finished consults on the server, so the history runs past
 * one page. The tests page the history list and open a record, checking its pictures and playing
 * its audio on the shadow media player. They also delete selected records in edit mode, delete a
 * recommendation, and follow a recommendation through to the buy list and the order screen. rows
 * and clickRow work through the adapter rather than laid-out children, so they also reach rows
 * that are off screen.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.FormatUtil;
import com.welvidex.guiyiyun.ui.common.NoScrollListView;
import com.welvidex.guiyiyun.ui.order.AddOrderActivity;
import com.welvidex.guiyiyun.ui.order.DrugToBuyActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static com.welvidex.guiyiyun.ui.mycenter.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Consult records and drug recommendations of My center; screens drawn to target/screens/. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsultHistoryTest extends AppTest {

    @Before
    public void logIn() throws Exception {
        login("13800000001", "123456");
    }

    /** Consults of the seed user made over the dispatch server, a minute each, one picture each. */
    private void addConsults(int count) {
        for (int i = 0; i < count; i++) {
            // The busiId from startConsult keys the symptom, picture and finish calls that follow,
            // and the clock moves 60000 ms before each finish.
            long busiId = server().startConsult("13800000001", "ph001");
            server().setConsultSymptom(busiId, "咳嗽", "咳嗽三天");
            server().addConsultPicture(busiId, "pic/consult_1_1.png");
            server().advanceClock(60000);
            server().finishConsult(busiId);
        }
    }

    private static int rows(ListView listView) {
        // A list with no adapter yet counts as zero rows, so a wait can start before the first
        // load sets one.
        return listView.getAdapter() == null ? 0 : listView.getAdapter().getCount();
    }

    /** Clicks a row of the list through its own item click handling. */
    private static void clickRow(ListView listView, int position) {
        // getView with a null convertView builds the row, so the click has a real view even for
        // positions that are not laid out.
        View row = listView.getAdapter().getView(position, null, listView);
        listView.performItemClick(row, position, listView.getAdapter().getItemId(position));
    }

    @Test
    public void listsConsultRecordsPageByPageAndOpensOneWithPicturesAndAudio() throws Exception {
        // Eleven new consults, plus any that were seeded, fill more than one page of 10.
        addConsults(11);
        ConsultHistoryActivity history = start(ConsultHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.listView);
        waitUntil(() -> rows(list) == 10);
        // The total is read straight from the client, with a page size of 100 at offset 0,
        // independently of the screen.
        int total = app().getAppClient().searchConsultRecordAbstract2(100, 0).size();
        assertTrue(total > 10);
        history.onFooterRefresh(null);
        // The footer refresh appends the second page, so rows reach 20, or the total if it is
        // smaller. For example, a total of 11 gives 11 rows.
        waitUntil(() -> rows(list) == Math.min(total, 20));
        show("consult_history", history);

        clickRow(list, 0);
        // The row click starts the detail screen for a result, with the record id in the
        // consultRecordId extra.
        Intent intent = shadowOf(history).getNextStartedActivityForResult().intent;
        ConsultDetailActivity detail = start(ConsultDetailActivity.class, intent);
        GridView pictures = (GridView) detail.findViewById(R.id.mygridview);
        waitUntil(() -> pictures.getAdapter() != null);
        assertTrue(pictures.getAdapter().getCount() > 0);
        assertFalse(text(detail, R.id.txtPharName).isEmpty());
        show("consult_detail", detail);
        shown(detail.findViewById(R.id.txtPharName));
        shown(detail.findViewById(R.id.txtDate));
        shown(detail.findViewById(R.id.txtTimeLong));
        shown(pictures.getChildAt(0));

        // The same record's audio URL is made absolute and registered with ShadowMediaPlayer as
        // 6000 ms long, so playback can end in simulated time.
        String audio = app().getAppClient().getHttpAbsoluteUrl(
                app().getAppClient().getConsultRecordDetail2(intent.getLongExtra("consultRecordId", 0)).getAudioUrl());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(6000, 0));
        CheckBox play = shown((CheckBox) detail.findViewById(R.id.btnPlay));
        play.setChecked(true);
        // Idling the main looper for 8 seconds runs past the 6-second clip. By then the completion
        // toast has been shown and the play box unchecked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals("播放完成", toast());
        assertFalse(play.isChecked());
    }

    @Test
    public void deletesSelectedConsultRecords() throws Exception {
        addConsults(2);
        int before = app().getAppClient().searchConsultRecordAbstract2(100, 0).size();
        ConsultHistoryActivity history = start(ConsultHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.listView);
        // More than two rows means the two added consults plus at least one other record are
        // listed.
        waitUntil(() -> rows(list) > 2);
        // The long click enters selection mode, and the clicks on rows 0 and 1 then select them.
        // The server count falling by 2 confirms both were deleted.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        clickRow(list, 0);
        clickRow(list, 1);
        history.findViewById(R.id.txtDelete).performClick();
        confirmDialog();
        waitUntil(() -> app().getAppClient().searchConsultRecordAbstract2(100, 0).size() == before - 2);
        // The list reloads from its first page, so it shows at most 10 of the remaining records.
        waitUntil(() -> rows(list) == Math.min(10, before - 2));
    }

    @Test
    public void listsAndDeletesRecommendations() throws Exception {
        int before = app().getAppClient().searchRecommendAbstract2(100, 0).size();
        RecommendActivity activity = start(RecommendActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        waitUntil(() -> rows(list) == Math.min(10, before));
        // The delete control stays hidden until the long click puts the list into edit mode.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.delete).getVisibility());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        show("recommend_edit", activity);
        shown(list.getChildAt(0).findViewById(R.id.delete));
        // A row freshly built by getView reflects edit mode, and its delete button is the one
        // clicked.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
        row.findViewById(R.id.delete).performClick();
        confirmDialog();
        // First the server holds one recommendation fewer, then the list catches up with that
        // count.
        waitUntil(() -> app().getAppClient().searchRecommendAbstract2(100, 0).size() == before - 1);
        waitUntil(() -> rows(list) == Math.min(10, before - 1));
    }

    @Test
    public void opensARecommendationAndBuysItsDrugs() throws Exception {
        RecommendActivity activity = start(RecommendActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        waitUntil(() -> rows(list) > 0);
        show("recommend", activity);
        View row = list.getAdapter().getView(0, null, list);
        // Each recommendation row nests a NoScrollListView of its drugs, and clicking a drug row
        // opens the recommendation detail.
        NoScrollListView drugs = (NoScrollListView) row.findViewById(R.id.drugListView);
        clickRow(drugs, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        RecommendDetailActivity detail = start(RecommendDetailActivity.class, intent);
        ListView detailDrugs = (ListView) detail.findViewById(R.id.listView);
        waitUntil(() -> rows(detailDrugs) > 0);
        show("recommend_detail", detail);
        // the seed consult's recommender is the pharmacist ph001
        assertEquals("推荐药师：王建国", shown((TextView) detail.findViewById(R.id.txtPharName)).getText().toString());
        shown(detail.findViewById(R.id.txtDrugStoreName));
        shown(detailDrugs.getChildAt(0));

        shown(detail.findViewById(R.id.btnToOrder)).performClick();
        Intent toBuy = shadowOf(detail).getNextStartedActivity();
        // The buy intent carries type 2.
        assertEquals(2, toBuy.getIntExtra("type", 0));
        DrugToBuyActivity buy = start(DrugToBuyActivity.class, toBuy);
        ListView buyList = (ListView) buy.findViewById(R.id.listView);
        // The buy list holds one row per recommended drug, and its total is not the formatted zero
        // price.
        waitUntil(() -> rows(buyList) == rows(detailDrugs));
        assertNotEquals(FormatUtil.priceFormat(0.0), text(buy, R.id.totalPrice));
        shown(buy.findViewById(R.id.totalPrice));
        buy.findViewById(R.id.gotoOrder).performClick();
        assertEquals(AddOrderActivity.class.getName(),
                shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
    }
}
