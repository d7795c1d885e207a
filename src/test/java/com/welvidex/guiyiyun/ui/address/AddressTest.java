/*
 * Tests the receipt-address screens as a second test account logged in on the fake server; the
 * account is given one address if it has none. The typed flow opens AddressManageActivity and
 * waits until its list matches the account's address count. editAndCommit carries each add or edit
 * through AddressEditActivity and hands the editor's result back to the manage screen by hand. A
 * delete then confirms a dialog. The locker flow sets a device position, ticks the locker option
 * and picks the first nearby locker from a list dialog. It then checks that the saved address
 * carries that locker.
 */
package com.welvidex.guiyiyun.ui.address;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.welvidex.appclient.app.ReceiptAddress;
import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static com.welvidex.guiyiyun.ui.mycenter.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Receipt addresses: list, add (typed or a nearby locker), edit and delete; screens drawn to target/screens/. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddressTest extends AppTest {

    @Before
    public void logInWithAnAddress() throws Exception {
        login("13800000002", "654321");
        // Seeding only when the account has no address keeps row 0 available for the edit and
        // delete steps.
        if (app().getAppClient().getReceiptAddress().isEmpty()) {
            ReceiptAddress address = new ReceiptAddress();
            address.setContactName("李四");
            address.setContactPhone("13800000002");
            address.setContactAddress("贵阳市南明区遵义路1号");
            app().getAppClient().addReceiptAddress(address);
        }
    }

    private static int rows(ListView list) {
        // A list with no adapter yet counts as zero rows, so waitUntil can poll before loading
        // sets one.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Opens the editor the manage screen starts, lets edit fill it, saves, and hands the result back. */
    private void editAndCommit(AddressManageActivity manage, java.util.function.Consumer<AddressEditActivity> edit)
            throws Exception {
        // The manage screen started the editor for a result. Robolectric only records this, so the
        // editor is built from that intent here.
        ShadowActivity.IntentForResult started = shadowOf(manage).getNextStartedActivityForResult();
        AddressEditActivity editor = start(AddressEditActivity.class, started.intent);
        edit.accept(editor);
        show("address_edit", editor);
        editor.findViewById(R.id.btn_commit).performClick();
        // Saving is asynchronous: the editor finishes, and its result code and intent are set,
        // once the save completes.
        waitUntil(editor::isFinishing);
        // Delivers the editor's result as the system would. This is how the manage screen's list
        // learns of the new or changed address.
        shadowOf(manage).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void listsAddsEditsAndDeletesTypedAddresses() throws Exception {
        int before = app().getAppClient().getReceiptAddress().size();
        AddressManageActivity manage = start(AddressManageActivity.class);
        ListView list = (ListView) manage.findViewById(R.id.address_listview);
        // before is read after seeding, so the list must show exactly the account's current
        // addresses.
        waitUntil(() -> rows(list) == before);

        manage.findViewById(R.id.btn_add_address).performClick();
        editAndCommit(manage, editor -> {
            setText(editor, R.id.txt_receiveName, "李四");
            setText(editor, R.id.txt_phoneNum, "13800000002");
            setText(editor, R.id.txt_recieve_addr, "贵阳市南明区遵义路8号");
            shown(editor.findViewById(R.id.txt_receiveName));
            shown(editor.findViewById(R.id.txt_phoneNum));
            shown(editor.findViewById(R.id.txt_recieve_addr));
        });
        // The list and the account's stored addresses each grow by one; for example, with one
        // seeded address both become 2.
        assertEquals(before + 1, rows(list));
        assertEquals(before + 1, app().getAppClient().getReceiptAddress().size());
        show("address_manage", manage);

        // Clicking row 0 opens the editor for that address, again for a result.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        editAndCommit(manage, editor -> setText(editor, R.id.txt_recieve_addr, "贵阳市南明区遵义路9号"));
        assertEquals("贵阳市南明区遵义路9号", ((ReceiptAddress) list.getAdapter().getItem(0)).getContactAddress());

        long id = ((ReceiptAddress) list.getAdapter().getItem(0)).getId();
        // The row view comes from the adapter, and the delete icon inside it is clicked.
        list.getAdapter().getView(0, null, list).findViewById(R.id.img_del).performClick();
        // Deleting asks first, and the confirmation sends the delete.
        confirmDialog();
        waitUntil(() -> rows(list) == before);
        // The deleted id must be gone from the account's addresses, not only from the screen.
        for (ReceiptAddress address : app().getAppClient().getReceiptAddress()) {
            assertNotEquals(id, address.getId());
        }
    }

    @Test
    public void addsANearbyLockerFromTheLocation() throws Exception {
        LocationClient.setDevicePosition(app(), 26.583, 106.712, "贵州省", "贵阳市", "云岩区", "贵阳市云岩区中华北路10号");
        AddressEditActivity editor = start(AddressEditActivity.class,
                new Intent(app(), AddressEditActivity.class).putExtra("button_name", "确认添加"));
        setText(editor, R.id.txt_receiveName, "李四");
        setText(editor, R.id.txt_phoneNum, "13800000002");
        // The check box switches the editor to a locker address, which needs the device position
        // set above.
        shown(editor.findViewById(R.id.check_box)).performClick();
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        // Nearby lockers load asynchronously. The more button is clicked on each poll until a
        // dialog beyond those counted before appears.
        waitUntil(() -> {
            editor.findViewById(R.id.more).performClick();
            return ShadowAlertDialog.getShownDialogs().size() > dialogs;
        });
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        String locker = choose.getListView().getAdapter().getItem(0).toString();
        // Choosing the first item must copy its text into the locker field.
        shadowOf(choose).clickOnItem(0);
        assertEquals(locker, text(editor, R.id.txt_sudiyi));
        show("address_edit_locker", editor);
        shown(editor.findViewById(R.id.txt_sudiyi));
        shown(editor.findViewById(R.id.more));

        editor.findViewById(R.id.btn_commit).performClick();
        waitUntil(editor::isFinishing);
        List<ReceiptAddress> addresses = app().getAppClient().getReceiptAddress();
        ReceiptAddress added = (ReceiptAddress) shadowOf(editor).getResultIntent().getSerializableExtra("address");
        // The returned address has a positive sposter id and the locker's text as its contact
        // address.
        assertTrue(added.getSposterId() > 0);
        assertEquals(locker, added.getContactAddress());
        boolean found = false;
        for (ReceiptAddress address : addresses) {
            // Matched by sposter id among the account's addresses after the save.
            found |= address.getSposterId() == added.getSposterId();
        }
        assertTrue(found);
    }
}
