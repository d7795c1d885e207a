/*
 * Drives the medicine screens end to end. The category tree loads three groups, and expanding the
 * first shows a grid of subcategories; clicking one starts the drug list with the category id and
 * names. The drug list loads page by page and ends with a toast, and a search intent lists one
 * match. A drug page loads a web URL, whose body is fetched over the network and checked. The last
 * test chains home's scan button, the scanner fed a CODE_128 frame, and the result handed back to
 * home, which then starts the drug page for the scanned code.
 */
package com.welvidex.guiyiyun.ui.medicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.IndexActivity;
import com.welvidex.guiyiyun.ui.main.MainActivity;
import com.welvidex.qrcode.activity.Frames;
import com.welvidex.qrcode.activity.QRCodeCaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** Drug categories, a category's drugs, search by name, a drug's page by id and by scanned barcode. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MedicineTest extends AppTest {

    @Test
    public void browsesCategoriesAndOpensOneOfThem() throws Exception {
        MedicineActivity screen = startApp(MedicineActivity.class).get();
        final ExpandableListView tree = (ExpandableListView) screen.findViewById(R.id.drugCategoryList);
        // A group count of three means the categories have loaded. Group 0 is the cold-and-fever
        // category.
        waitUntil(() -> tree.getExpandableListAdapter().getGroupCount() == 3);
        assertEquals("感冒发热", ((MedicineAdapter) tree.getExpandableListAdapter()).getGroup(0).getName());

        tree.expandGroup(0);
        // Each group has a single child, a grid view holding that group's subcategories.
        waitUntil(() -> tree.getExpandableListAdapter().getChildrenCount(0) == 1);
        // getChildView is called directly with a null convertView, which builds a new child view,
        // so the grid can be read even if the expanded tree has not laid it out.
        GridView grid = (GridView) tree.getExpandableListAdapter().getChildView(0, 0, true, null, tree)
                .findViewById(R.id.gridView);
        assertEquals(4, grid.getAdapter().getCount()); // 感冒药, 退热药, 止咳化痰 and a blank cell
        show("medicine_categories", screen);
        shown(tree.getChildAt(0));
        // The click passes position 0 and that cell's item id. The started intent must carry
        // category id 11 and the cell's name as DISEASE_NAME_2.
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MedicineInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(11L, next.getLongExtra(MedicineAdapter.DISEASE_ID, 0));
        assertEquals("感冒药", next.getStringExtra(MedicineAdapter.DISEASE_NAME_2));
    }

    @Test
    public void listsCategoryDrugsPageByPage() throws Exception {
        Robolectric.buildActivity(IndexActivity.class).create();
        Intent intent = new Intent(app(), MedicineInfoActivity.class).putExtra(MedicineAdapter.DISEASE_ID, 11L)
                .putExtra(MedicineAdapter.DISEASE_NAME_1, "感冒发热").putExtra(MedicineAdapter.DISEASE_NAME_2, "感冒药");
        final MedicineInfoActivity screen = Robolectric.buildActivity(MedicineInfoActivity.class, intent).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listView);
        // With the screen's default page size, the whole category of four drugs comes back in the
        // first load.
        waitUntil(() -> list.getAdapter().getCount() == 4);
        show("medicine_list", screen);
        shown(list.getChildAt(0));

        // pages of 3 rows: the first page, then the second (short) one, then no more
        ReflectionHelpers.setField(screen, "mItemCount", 3);
        // With mItemCount at 3, the header refresh reloads only 3 of the 4 drugs and the footer
        // refresh appends the last one (3 + 1 = 4).
        screen.onHeaderRefresh(null);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        screen.onFooterRefresh(null);
        waitUntil(() -> list.getAdapter().getCount() == 4);
        screen.onFooterRefresh(null);
        // The third load finds no rows past the fourth, so the list stays at 4 and the screen
        // shows a toast instead.
        assertEquals("没有数据了", ShadowToast.getTextOfLatestToast());

        // Position 3 is the drug fetched by the second page. Its id, 104, is passed on as the long
        // extra "id".
        list.performItemClick(null, 3, list.getAdapter().getItemId(3));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MedicineDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(104L, next.getLongExtra("id", 0));
    }

    @Test
    public void searchesDrugByName() throws Exception {
        Robolectric.buildActivity(IndexActivity.class).create();
        // The query arrives as SearchManager.QUERY on an ACTION_SEARCH intent, the form in which
        // the platform search dialog delivers it.
        Intent intent = new Intent(app(), SearchMedicineActivity.class).setAction(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, "布洛芬");
        SearchMedicineActivity screen = Robolectric.buildActivity(SearchMedicineActivity.class, intent).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // Exactly one drug matches the query, and its item id is 105.
        assertEquals(105L, list.getAdapter().getItemId(0));
        show("medicine_search", screen);
        shown(list.getChildAt(0).findViewById(R.id.commonname));
        // getView with a null convertView builds a new row, so the name is read whether or not
        // that row was laid out.
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.commonname);
        assertTrue(name.getText().toString().contains("布洛芬"));
    }

    @Test
    public void opensDrugPageByIdAndByScannedBarcode() throws Exception {
        Robolectric.buildActivity(IndexActivity.class).create();
        Intent byId = new Intent(app(), MedicineDetailActivity.class).putExtra("id", 101L);
        MedicineDetailActivity page = Robolectric.buildActivity(MedicineDetailActivity.class, byId).setup().get();
        show("medicine_detail", page);
        // The detail page shows its content in a WebView. The test takes the last URL the view was
        // asked to load, fetches it itself and looks for the drug name in the body.
        String url = shadowOf((WebView) page.findViewById(R.id.medicineWebView)).getLastLoadedUrl();
        assertTrue(fetch(url).contains("感冒灵颗粒"));

        // home's scan button: the scanner reads the barcode from a camera frame, home opens the drug's page
        MainActivity main = startApp(MainActivity.class).get();
        main.findViewById(R.id.btnScan).performClick();
        // The scan button starts the scanner for a result. The returned IntentForResult keeps the
        // request intent so the reply can be matched to it.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        final QRCodeCaptureActivity scanner = Robolectric.buildActivity(QRCodeCaptureActivity.class, scan.intent).setup().get();
        show("scanner", scanner);
        scanner.decodeFrame(Frames.frameWith(BarcodeFormat.CODE_128, "6901234500105", 400, 120), Frames.WIDTH, Frames.HEIGHT);
        // The scanner finishes after it reads the code from the frame, and the reply is only read
        // after that.
        waitUntil(scanner::isFinishing);
        // The scanner's result code and result intent are passed back to home by hand as the reply
        // to the scan request. This is what makes home start the drug page for the scanned code.
        shadowOf(main).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Intent byCode = shadowOf(main).getNextStartedActivity();
        assertEquals(MedicineDetailActivity.class.getName(), byCode.getComponent().getClassName());
        MedicineDetailActivity codePage = Robolectric.buildActivity(MedicineDetailActivity.class, byCode).setup().get();
        final WebView web = (WebView) codePage.findViewById(R.id.medicineWebView);
        // Unlike the page opened by id, this page's URL is waited for before it is read and
        // fetched.
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains("布洛芬缓释胶囊"));
    }

    /**
     * The \A delimiter matches only at the start of input, so next() returns the whole stream as
     * one token. An empty body makes next() throw NoSuchElementException.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
