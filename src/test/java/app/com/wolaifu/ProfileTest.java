/*
 * Covers the mine page, the personal data screen with its twelve editable fields, and the avatar
 * upload, each checked against the test server's store and the shared preferences. KEYS, ROWS and
 * TEXTS are parallel arrays: index i gives the member field, the row that opens its editor with
 * request code i + 1, and the view that shows its value. loaded reads the address Glide was last
 * asked to load into a view, so avatar checks compare addresses rather than pixels. Each test
 * signs in and builds MainViewPager; personalData opens the data screen from its head image.
 */
package app.com.wolaifu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import app.com.wolaifu.info.Constants;

import com.bumptech.glide.request.GenericRequest;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The mine page, personal data and its edits, and the avatar upload. */
public class ProfileTest extends AppTestBase {
    /**
     * Member field names in row order. The tests use the same names as server fields and as
     * preference keys.
     */
    private static final String[] KEYS = {"member_real_name", "major", "college", "dorm_addr", "father_name",
            "father_phone", "mother_name", "mother_phone", "instructor_name", "instructor_phone", "roommate_name",
            "roommate_phone"};
    /**
     * The rows that open each field's editor. Clicking ROWS[i] has to request code i + 1.
     */
    private static final int[] ROWS = {R.id.user_real_name_lay, R.id.user_major_lay, R.id.user_college_lay,
            R.id.dorm_addr_lay, R.id.father_name_lay, R.id.father_phone_lay, R.id.mother_name_lay,
            R.id.mother_phone_lay, R.id.instructor_name_lay, R.id.instructor_phone_lay, R.id.roommate_name_lay,
            R.id.roommate_phone_lay};
    /**
     * The views that show each field, in the same order. Index 1 is shown by user_department
     * although its key is major.
     */
    private static final int[] TEXTS = {R.id.user_real_name, R.id.user_department, R.id.user_college, R.id.dorm_addr,
            R.id.father_name, R.id.father_phone, R.id.mother_name, R.id.mother_phone, R.id.instructor_name,
            R.id.instructor_phone, R.id.roommate_name, R.id.roommate_phone};

    /** The address Glide was last asked to load into the view. */
    private static Object loaded(ImageView view) throws ReflectiveOperationException {
        // The view's tag holds Glide's current request. Its private model field keeps what was
        // passed to load and is read here by reflection.
        Field model = GenericRequest.class.getDeclaredField("model");
        model.setAccessible(true);
        return model.get(view.getTag());
    }

    private static PersonalDataActivity personalData(MainViewPager main) {
        main.findViewById(R.id.user_head_img).performClick();
        return started(main, PersonalDataActivity.class);
    }

    @Test
    public void minePageShowsTheMemberAndOpensItsRows() throws Exception {
        String phone = signIn();
        MainViewPager main = Robolectric.buildActivity(MainViewPager.class).setup().get();
        main.findViewById(R.id.mine_rb).performClick();
        // The nick shows the signed-in phone, and the head image loads the store's member_img
        // address.
        assertEquals(phone, text(main, R.id.mine_nick));
        assertEquals(server.store().member(phone).get("member_img"), loaded(main.findViewById(R.id.mine_head_img)));
        main.findViewById(R.id.my_order_tv).performClick();
        // From the mine page the order list gets page_from "1".
        assertEquals("1", opened(main, OrderManagerActivity.class).getStringExtra("page_from"));
        main.findViewById(R.id.real_name_tv).performClick();
        opened(main, RealNameAuthenticationActivity.class);
        main.findViewById(R.id.certification_tv).performClick();
        WebView page = started(main, CertificationProcessWapActivity.class).findViewById(R.id.wv);
        // The certification screen's WebView loads the address from Constants.
        assertEquals(Constants.certification_url, shadowOf(page).getLastLoadedUrl());
        main.findViewById(R.id.service_tv).performClick();
        opened(main, ServiceByListActivity.class);
        SettingActivity settings = settings(main);
        // is_set_pay_pw is "0" before a pay password exists, and "1" on the next opening once one
        // has been set.
        assertEquals("0", settings.getIntent().getStringExtra("is_set_pay_pw"));
        waitFor("the pay password", setPayPassword(settings, "123456", "123456")::isFinishing);
        assertEquals("1", settings(main).getIntent().getStringExtra("is_set_pay_pw"));
    }

    @Test
    public void eachRowEditsItsFieldOnTheStandIn() {
        String phone = signIn();
        MainViewPager main = Robolectric.buildActivity(MainViewPager.class).setup().get();
        PersonalDataActivity data = personalData(main);
        SharedPreferences prefs = prefs();
        // For each field, the row starts the editor for result. Text typed with spaces is saved
        // trimmed, so " v3 " becomes "v3", both on the server and in preferences. Handing the
        // result back then updates the shown text.
        for (int i = 0; i < 12; i++) {
            data.findViewById(ROWS[i]).performClick();
            ShadowActivity.IntentForResult request = shadowOf(data).getNextStartedActivityForResult();
            assertEquals(i + 1, request.requestCode);
            EditPersonalDataActivity edit = Robolectric.buildActivity(EditPersonalDataActivity.class, request.intent).setup().get();
            type(edit, R.id.edit_user_data, " v" + i + " ");
            edit.findViewById(R.id.title_right).performClick();
            waitFor("the edit of " + KEYS[i], edit::isFinishing);
            assertEquals("v" + i, server.store().member(phone).get(KEYS[i]));
            assertEquals("v" + i, prefs.getString(KEYS[i], null));
            shadowOf(data).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
            assertEquals("v" + i, text(data, TEXTS[i]));
        }
        // A fresh data screen reads every value back, with the phone shown as the account number.
        PersonalDataActivity again = personalData(main);
        assertEquals(phone, text(again, R.id.user_account_number));
        for (int i = 0; i < 12; i++) {
            assertEquals("v" + i, text(again, TEXTS[i]));
        }
    }

    @Test
    public void emptyEditGoesBackAndARefusalStays() {
        signIn();
        PersonalDataActivity data = personalData(Robolectric.buildActivity(MainViewPager.class).setup().get());
        data.findViewById(R.id.father_name_lay).performClick();
        Intent intent = shadowOf(data).getNextStartedActivityForResult().intent;
        EditPersonalDataActivity empty = Robolectric.buildActivity(EditPersonalDataActivity.class, intent).setup().get();
        // Saving with nothing typed finishes with RESULT_CANCELED and leaves no progress dialog
        // showing.
        empty.findViewById(R.id.title_right).performClick();
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
        assertFalse(empty.progress_Dialog.isShowing());
        SharedPreferences prefs = prefs();
        // With member_id set to "0" the server refuses the save with its toast. The editor stays
        // open and father_name in preferences stays empty.
        prefs.edit().putString("member_id", "0").commit();
        EditPersonalDataActivity refused = Robolectric.buildActivity(EditPersonalDataActivity.class, intent).setup().get();
        type(refused, R.id.edit_user_data, "张三");
        refused.findViewById(R.id.title_right).performClick();
        waitFor("the refusal", () -> "用户不存在".equals(toast()));
        assertFalse(refused.isFinishing());
        assertEquals("", prefs.getString("father_name", null));
    }

    @Test
    public void avatarUploadRedrawsBothHeads() throws Exception {
        String phone = signIn();
        PictureTest.Album album = PictureTest.Album.install();
        album.add("DCIM/Camera");
        // Two pictures are added, and the stored avatar bytes must equal those of the second,
        // later file.
        String photo = album.add("DCIM/Camera");
        MainViewPager main = Robolectric.buildActivity(MainViewPager.class).setup().get();
        PersonalDataActivity data = personalData(main);
        SharedPreferences prefs = prefs();
        String before = prefs.getString("member_img", "");
        data.findViewById(R.id.user_img_lay).performClick();
        // Polls until member_img in preferences changes, then idles the main looper so that both
        // image views receive their new load.
        waitFor("the new head", () -> !before.equals(prefs.getString("member_img", "")));
        shadowOf(Looper.getMainLooper()).idle();
        String head = prefs.getString("member_img", "");
        assertEquals(server.store().member(phone).get("member_img"), head);
        // The store keeps the uploaded file under the last path segment of the head address.
        assertArrayEquals(Files.readAllBytes(Paths.get(photo)), server.store().file(head.substring(head.lastIndexOf('/') + 1)));
        assertEquals(head, loaded(data.findViewById(R.id.user_img)));
        assertEquals(head, loaded(main.findViewById(R.id.user_head_img)));
    }

    @Test
    public void avatarAndFieldEditsEndTheirWaitOffline() throws Exception {
        signIn();
        PictureTest.Album.install().add("DCIM/Camera");
        PersonalDataActivity data = personalData(Robolectric.buildActivity(MainViewPager.class).setup().get());
        offline();
        data.findViewById(R.id.user_img_lay).performClick();
        // Offline, the avatar upload has to end its wait, which networkError checks on the data
        // screen's dialog.
        networkError(data.progress_Dialog);
        data.findViewById(R.id.father_name_lay).performClick();
        Intent intent = shadowOf(data).getNextStartedActivityForResult().intent;
        EditPersonalDataActivity edit = Robolectric.buildActivity(EditPersonalDataActivity.class, intent).setup().get();
        type(edit, R.id.edit_user_data, "张三");
        offline();
        edit.findViewById(R.id.title_right).performClick();
        // The field save, also made offline, ends its wait the same way and leaves the editor
        // open.
        networkError(edit.progress_Dialog);
        assertFalse(edit.isFinishing());
    }
}
