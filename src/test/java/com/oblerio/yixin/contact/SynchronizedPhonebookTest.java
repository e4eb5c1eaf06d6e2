/*
 * Checks phone-book sync end to end. DeviceContacts, registered under the contacts authority,
 * supplies two contacts and one number each, and READ_CONTACTS is granted so the activity can read
 * them. The checkRelByMobile route records the numbers it receives and answers for only the first.
 * The list must then show two rows in device order: the matched contact with its account name and
 * an add action, the other with an invite action.
 */
package com.oblerio.yixin.contact;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import backend.StandInBackend;

/**
 * Synchronising the phone book: the device's contacts go to the backend by number, and each comes
 * back either as an account (with its name) or as a number to invite.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchronizedPhonebookTest {

    /** The device's contacts: 李雷 138-1111 2222 (has an account) and 韩梅梅 139 3333 4444. */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Phone queries are told apart by URI prefix; any other URI gets the contact list.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                // The number is chosen by how the selection text ends: ending in =1 gives the
                // first contact's number, anything else the second's. An id passed through args
                // instead of inline would always get the second number.
                phones.addRow(new Object[]{selection.endsWith("=1") ? "138-1111 2222" : "139 3333 4444"});
                return phones;
            }
            MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_ID});
            // Contact ids 1 and 2, both with PHOTO_ID 0.
            contacts.addRow(new Object[]{"1", "李雷", 0L});
            contacts.addRow(new Object[]{"2", "韩梅梅", 0L});
            return contacts;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private StandInBackend backend;
    /**
     * Numbers received by the sync route, in request order; null until the activity calls it.
     */
    private List<String> sentMobiles;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13100000008", "冯十");
        // Registered before the activity is built, so its contact queries land in DeviceContacts.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        // Granted up front so the read does not wait on a permission prompt.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        backend.route("/im/authorize/hospitalmemb/checkRelByMobile", request -> {
            sentMobiles = request.data().getJSONArray("mobileList").toJavaList(String.class);
            // Only the first number, written without separators, has an entry; the second has none
            // and so is expected back as an invitation.
            return JSON.parseObject("{\"13811112222\":{\"accountRelType\":1,\"accountId\":\"40001\","
                    + "\"accountName\":\"李雷雷\",\"accountType\":0}}");
        });
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void contactsComeBackAsAccountsOrInvitations() {
        SynchronizedPhonebookActivity activity = Robolectric.buildActivity(SynchronizedPhonebookActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_synchronizedphonebook_listview);
        // Waits for exactly two data rows past the headers, since the adapter can be set before
        // the sync reply arrives.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);

        // Dashes and spaces from the device numbers are gone, and the order follows the contact
        // cursor.
        assertEquals(java.util.Arrays.asList("13811112222", "13933334444"), sentMobiles);
        ListAdapter adapter = list.getAdapter();
        int first = list.getHeaderViewsCount();
        View lilei = adapter.getView(first, null, list);
        // Device name first, then the account name from the reply in brackets.
        assertEquals("李雷(云禾：李雷雷)", text(lilei, R.id.tv_name));
        assertEquals("添加", text(lilei, R.id.tv_invite_or_add));
        View hanmeimei = adapter.getView(first + 1, null, list);
        assertEquals("韩梅梅", text(hanmeimei, R.id.tv_name));
        assertEquals("邀请", text(hanmeimei, R.id.tv_invite_or_add));
    }
}
