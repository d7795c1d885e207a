/*
 * Places the device near one store, opens the on-sale store list for drug 101, and checks the
 * names, price, distance and follow counts of its three rows in order. It then clicks the first
 * row and builds the store page from the intent the list started for a result. rowText reads a
 * text view inside a laid-out child row, so rows are read only after the list holds three
 * children.
 */
package com.welvidex.guiyiyun.ui.medicine;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.drugstore.DrugStoreInfoActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static com.welvidex.guiyiyun.ui.mycenter.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The stores near the user that sell a drug, nearest first, and one of them opened. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrugStoresOnSaleTest extends AppTest {

    /**
     * Reads the text of view id inside child row row. getChildAt counts only the rows currently
     * laid out, so row is a position among the rows on screen, and a row that has not been laid
     * out gives null here.
     */
    private static String rowText(ListView list, int row, int id) {
        return shown((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsStoresSellingADrugNearestFirstAndOpensOne() throws Exception {
        // near the Huaguoyuan store; the Zunyi store, which sells it too, is too far
        LocationClient.setDevicePosition(app(), 26.5665, 106.6895, "贵州省", "贵阳市", "南明区", "贵阳市南明区花果园");
        DrugStoresOnSaleActivity screen = start(DrugStoresOnSaleActivity.class,
                new Intent(app(), DrugStoresOnSaleActivity.class).putExtra("drug_id", 101L));
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // The assertions below index child rows 0 to 2, so the list must first hold exactly three
        // laid-out children.
        waitUntil(() -> list.getChildCount() == 3);
        show("drugstores_on_sale", screen);
        assertEquals("同济堂大药房(花果园店)", rowText(list, 0, R.id.txtStoreName));
        assertEquals("¥12.00", rowText(list, 0, R.id.price));
        // Row 0 is the nearest store and shows its distance in metres. Row 2 is further away and
        // shows kilometres with one decimal, as in 3.1km below.
        assertEquals("75m", rowText(list, 0, R.id.txtDistance));
        assertEquals("1人关注", rowText(list, 0, R.id.txtFocus));
        assertEquals("一树药业(喷水池店)", rowText(list, 1, R.id.txtStoreName));
        assertEquals("0人关注", rowText(list, 1, R.id.txtFocus));
        assertEquals("康民大药房(中华北路店)", rowText(list, 2, R.id.txtStoreName));
        assertEquals("3.1km", rowText(list, 2, R.id.txtDistance));

        // Clicking position 0 starts the store screen for a result. Its recorded intent is then
        // handed to a new DrugStoreInfoActivity instead of being run by the framework.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        DrugStoreInfoActivity info = start(DrugStoreInfoActivity.class, opened);
        TextView name = shown((TextView) info.findViewById(R.id.txtStoreName));
        assertEquals("同济堂大药房(花果园店)-贵州同济堂医药有限公司", name.getText().toString());
        // On a store page opened from this list, the store name is drawn in the blue_02 colour.
        assertEquals(info.getResources().getColor(R.color.blue_02), name.getCurrentTextColor());
        assertEquals("地址：贵阳市南明区花果园M区3栋", ((TextView) info.findViewById(R.id.txtStoreAddr)).getText().toString());
        show("drugstore_info_on_sale", info);
    }
}
