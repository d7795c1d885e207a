/*
 * Exercises the city list and city search screens. The chosen city is returned as the activity
 * result and also stored as the login info's city. The list waits for twenty server cities plus
 * its header views, shows the located city and six hot cities, and jumps to a letter from the
 * letter bar. Search narrows the cities by typed pinyin or characters. The search screen uses
 * cities the list screen kept, so `picksACityBySearch` loads the list first.
 */
package com.welvidex.guiyiyun.ui.main.region;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static com.welvidex.guiyiyun.ui.mycenter.Screens.findByText;
import static com.welvidex.guiyiyun.ui.mycenter.Screens.setText;
import static com.welvidex.guiyiyun.ui.mycenter.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The city picker: the server's cities by letter, hot cities, the located city, and search. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CityPickerTest extends AppTest {

    private static ListView loadedList(CityListActivity screen) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.city_list);
        // The list holds its header views plus the twenty server cities. The null check covers the
        // time before an adapter is set.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == list.getHeaderViewsCount() + 20);
        return list;
    }

    /**
     * A choice must appear both as RESULT_OK with the city extra and in the app's login info.
     */
    private static void assertChosen(Activity screen, String city) {
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(city, shadowOf(screen).getResultIntent().getStringExtra("city"));
        assertEquals(city, app().getLoginInfo().getCity().getName());
    }

    @Test
    public void picksACityFromTheList() throws Exception {
        // Places the device in a known city so the located-city label can be checked.
        LocationClient.setDevicePosition(app(), 26.5835, 106.713, "贵州省", "贵阳市", "云岩区", "贵阳市云岩区中华北路1号");
        CityListActivity screen = start(CityListActivity.class);
        ListView list = loadedList(screen);
        TextView located = (TextView) screen.findViewById(R.id.txtLocation);
        waitUntil(() -> "贵阳".equals(located.getText().toString()));
        show("city_list", screen);
        shown(located);
        assertEquals(6, ((GridView) screen.findViewById(R.id.public_hotcity_list)).getAdapter().getCount());
        shown(findByText(screen.findViewById(R.id.public_hotcity_list), "成都"));

        // the letter bar's Z brings the Z cities into view
        MyLetterListView letters = shown((MyLetterListView) screen.findViewById(R.id.cityLetterListView));
        long now = SystemClock.uptimeMillis();
        // The bar is taken as 27 equal bands with Z last. 26.5/27 of the height is the middle of
        // the last band, for example y = 530 on a 540-pixel bar.
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10,
                letters.getHeight() * 26.5f / 27, 0));
        // Idling the main looper runs the queued scroll, so the Z cities are laid out before the
        // test looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        View zunyi = findByText(list, "遵义");
        shown(zunyi);
        // `getPositionForView` gives the row's list position, header views included.
        list.performItemClick(zunyi, list.getPositionForView(zunyi), 0);
        assertChosen(screen, "遵义");
    }

    @Test
    public void picksACityBySearch() throws Exception {
        CityListActivity screen = start(CityListActivity.class);
        loadedList(screen);
        // Typed pinyin letters filter the cities, and zun matches one city.
        setText(screen, R.id.input, "zun");
        ListView results = (ListView) screen.findViewById(R.id.searchresult);
        // Waits for exactly one result row.
        waitUntil(() -> results.getChildCount() == 1);
        show("city_list_search", screen);
        assertEquals("遵义", shown((TextView) results.getChildAt(0)).getText().toString());
        results.performItemClick(results.getChildAt(0), 0, 0);
        assertChosen(screen, "遵义");

        // the search screen looks through the cities that the list kept
        CitySearchActivity search = start(CitySearchActivity.class);
        // Typed characters are matched as well.
        setText(search, R.id.input, "贵");
        ListView found = (ListView) search.findViewById(R.id.searchresult);
        show("city_search", search);
        // No wait comes before this check, so the result is expected right after typing.
        assertEquals(1, found.getChildCount());
        assertEquals("贵阳", shown((TextView) found.getChildAt(0)).getText().toString());
        found.performItemClick(found.getChildAt(0), 0, 0);
        assertChosen(search, "贵阳");
    }
}
