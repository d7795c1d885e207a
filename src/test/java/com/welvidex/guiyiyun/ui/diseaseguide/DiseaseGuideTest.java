/*
 * Robolectric tests that walk the disease guide from gender and body part to a disease and its
 * doctor list, then through the symptom search's hot words, suggestions and results. Screens load
 * their lists asynchronously, so each step polls with waitUntil for the expected row counts before
 * it clicks. Clicks that leave a screen are checked on the intent the activity recorded, and that
 * intent starts the next activity. show and shown draw screens and check that views are on them.
 */
package com.welvidex.guiyiyun.ui.diseaseguide;

import static com.welvidex.guiyiyun.ui.mycenter.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvidex.appclient.app.DoctorAbstract;
import com.welvidex.core.model.BodyPart;
import com.welvidex.core.model.DiseaseKeyword;
import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.consult.DoctorDetailActivity2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The disease guide: gender, body part, disease, its doctors; the symptom search. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiseaseGuideTest extends AppTest {

    /**
     * Reads the display name of the adapter item at position by its runtime type: BodyPart, then
     * DiseaseKeyword, otherwise DoctorAbstract, so any other item type fails with a
     * ClassCastException.
     */
    private static String name(ListView list, int position) {
        Object item = list.getAdapter().getItem(position);
        return item instanceof BodyPart ? ((BodyPart) item).getName() : item instanceof DiseaseKeyword
                ? ((DiseaseKeyword) item).getName() : ((DoctorAbstract) item).getName();
    }

    private static void click(ListView list, int position) {
        // Builds the row through the adapter with no recycled view, so the click works even for
        // rows the ListView has not laid out yet, and passes the adapter's own item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    @Test
    public void picksGenderPartAndDiseaseThenSeesItsDoctors() throws Exception {
        final DiseaseGuideActivity guide = start(DiseaseGuideActivity.class);
        final ListView parts = (ListView) guide.findViewById(R.id.partList);
        final ListView diseases = (ListView) guide.findViewById(R.id.diseaseName);
        // The first load is done once there are five parts and three diseases and no disease task
        // is running; male is the default gender, so part 4 is the male one.
        waitUntil(() -> parts.getCount() == 5 && diseases.getCount() == 3 && guide.diseaseTask == null);
        assertEquals("男性生殖", name(parts, 4));
        ((RadioButton) guide.findViewById(R.id.female)).setChecked(true);
        // Switching to female reloads the parts; the wait also needs the disease cache to hold the
        // "1|1" entry, so the next clicks find settled data.
        waitUntil(() -> parts.getCount() == 5 && "女性生殖".equals(name(parts, 4)) && guide.diseaseTask == null
                && guide.diseaseCache.containsKey("1|1"));
        click(parts, 4);
        // Female part 4 lists a single disease.
        waitUntil(() -> diseases.getCount() == 1 && "月经不调".equals(name(diseases, 0)));
        click(parts, 3);
        // Female part 3 has no diseases, so the empty view appears in place of the list.
        waitUntil(() -> guide.emptyView.getVisibility() == View.VISIBLE);
        click(parts, 0);
        // Going back to part 0 refills the list with three diseases and hides the empty view
        // again.
        waitUntil(() -> diseases.getCount() == 3 && guide.emptyView.getVisibility() == View.GONE);
        show("disease_guide", guide);
        assertEquals("感冒", ((TextView) shown(diseases.getChildAt(0))).getText().toString());

        click(diseases, 0);
        Intent next = shadowOf(guide).getNextStartedActivity();
        // The first disease's id travels to the doctor list under "key_id"; 0 is only the fallback
        // when the extra is missing.
        assertEquals(101, next.getLongExtra("key_id", 0));
        final DoctorListActivity2 doctors = Robolectric.buildActivity(DoctorListActivity2.class, next).setup().get();
        // The first page holds five doctors, and onLoadMore appends the sixth, which the next wait
        // checks.
        waitUntil(() -> doctors.adapter.getCount() == 5);
        doctors.onLoadMore();
        waitUntil(() -> doctors.adapter.getCount() == 6);
        show("disease_doctors", doctors);
        ListView list = (ListView) doctors.findViewById(R.id.listView);
        assertEquals("赵明", ((TextView) shown(list.getChildAt(0).findViewById(R.id.pharName))).getText().toString());
        // Tapping the first doctor opens the detail screen keyed by that doctor's account.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(doctors).getNextStartedActivity();
        assertEquals(DoctorDetailActivity2.class.getName(), detail.getComponent().getClassName());
        assertEquals("dr001", detail.getStringExtra("account"));
    }

    @Test
    public void searchesBySymptomWithHotWordsAndSuggestionsPaged() throws Exception {
        final DoctorListActivity search = start(DoctorListActivity.class);
        final ViewGroup hotWords = (ViewGroup) search.findViewById(R.id.flowlayout);
        // The hot-word flow layout gets one child per hot word once they have loaded.
        waitUntil(() -> hotWords.getChildCount() == 5);
        final ListView list = (ListView) search.findViewById(R.id.list);

        EditText edit = (EditText) search.findViewById(R.id.edit);
        // A hot word's click copies the word into the search box and starts a doctor search;
        // adapter mode 2 is the doctor-result mode.
        hotWords.getChildAt(0).performClick();
        assertEquals("感冒", edit.getText().toString());
        waitUntil(() -> search.adapter.getMode() == 2 && list.getCount() == 5);
        // A pull refresh on the results brings the count from five to six.
        search.onPullRefresh(search.refreshView);
        waitUntil(() -> list.getCount() == 6);
        show("symptom_search", search);
        shown(search.findViewById(R.id.hot_search_layout));
        assertEquals("赵明", ((TextView) shown(list.getChildAt(0).findViewById(R.id.pharName))).getText().toString());

        // Typing a fragment switches the list to suggestions; "头" yields two, with the second
        // being 偏头痛.
        edit.setText("头");
        waitUntil(() -> list.getCount() == 2 && "偏头痛".equals(name(list, 1)));
        // Picking a suggestion runs the doctor search for it, which leaves a single doctor in mode
        // 2.
        click(list, 1);
        waitUntil(() -> search.adapter.getMode() == 2 && list.getCount() == 1 && "钱伟".equals(name(list, 0)));

        // An empty box puts the adapter in mode 1 with three entries, the two searched terms among
        // them at positions 1 and 2.
        edit.setText("");
        waitUntil(() -> search.adapter.getMode() == 1 && list.getCount() == 3);
        assertEquals("偏头痛", name(list, 1));
        assertEquals("感冒", name(list, 2));
    }
}
