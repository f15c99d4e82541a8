/*
 * Drives the customer-service list, the certification web page, the push-notification receiver,
 * the bill list and a business's QR scan under Robolectric. It checks the intents started, the
 * URLs loaded and the text of the pages fetched from the test server. Tests that need real data
 * first build an order through api(), which posts requests the way the app's client does, so the
 * server holds a member and an order before any screen looks them up. signedIn writes the login
 * keys the screens read, and openNotification posts a notification, then broadcasts the opened
 * action to the app's receiver and returns the screen that receiver started.
 */
package app.com.wolaifu;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.com.wolaifu.info.Constants;
import app.com.wolaifu.utils.AES;

import cn.jpush.android.api.JPushInterface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Customer service, certification steps, push, bills and the business's scan. */
public class ServiceTest extends AppTestBase {
    /**
     * The Robolectric application, used to send broadcasts to the app's receiver and to read which
     * activity was started from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends one request the way the app does: the JSON is AES-encrypted with Constants.key and
     * Constants.iv and posted as form field para. The whole reply body is then decrypted and
     * parsed, so an HTTP error or a reply that does not decrypt fails the calling test with an
     * exception.
     */
    private static JSONObject api(JSONObject request) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(Constants.new_url).openConnection();
        // With output enabled, writing the body makes HttpURLConnection send a POST.
        http.setDoOutput(true);
        http.getOutputStream().write(("para=" + AES.encrypt(Constants.key, Constants.iv, request.toString())).getBytes(UTF_8));
        return new JSONObject(AES.decrypt(Constants.key, Constants.iv, new String(http.getInputStream().readAllBytes(), UTF_8)));
    }

    /**
     * Plain GET returning the body as UTF-8, so a test can check the text a web view would show
     * for the same URL.
     */
    private static String page(String url) throws Exception {
        return new String(new URL(url).openStream().readAllBytes(), UTF_8);
    }

    /** A new member who bought goods 1 (sold by business 1); the order, with member_id. */
    private static JSONObject order() throws Exception {
        // Each call uses a fresh phone. sendSMS registers code 2468 for it, and memberRegister
        // quotes that same code.
        String phone = newPhone();
        api(new JSONObject().put("action", "sendSMS").put("to", phone).put("datas", "2468").put("to_do", "0"));
        String id = api(new JSONObject().put("action", "memberRegister").put("member_phone", phone).put("code", "2468")
                .put("member_pw", "123456").put("member_mac", "buyer")).getJSONObject("data").getString("member_id");
        // The pay password is set here because addOrder below is sent with this same pay_pw.
        api(new JSONObject().put("action", "SetPayPw").put("member_id", id).put("pay_pw", "135790"));
        // The order's data object gets member_id added, so callers have the buyer's id together
        // with order_id, exchange_code and goods_name.
        return api(new JSONObject().put("action", "addOrder").put("member_id", id).put("pay_pw", "135790")
                .put("goods_id", "1")).getJSONObject("data").put("member_id", id);
    }

    /**
     * commit() writes synchronously, so the keys are stored before the next screen or receiver
     * reads them. The buyer test passes type "0"; the business test passes id "1" with type "1".
     */
    private void signedIn(String memberId, String memberType) {
        prefs().edit().putString("member_id", memberId)
                .putString("member_type", memberType).putString("is_login", "1").commit();
    }

    /** Opens notification id as the push service does; the screen the receiver opened. */
    private Intent openNotification(int id) {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // An empty notification is posted under id, so the receiver has one to clear when it
        // handles the opened action.
        notifications.notify(id, new Notification());
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName()).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id));
        // Broadcasts are delivered on the main looper, so it must run before the receiver's
        // effects can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver must have cancelled the opened notification by its id.
        assertNull(shadowOf(notifications).getNotification(id));
        // This is null if nothing was started, and the caller's getComponent() then fails.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void customerServiceDialsOrOpensQq() {
        MainViewPager main = mine();
        main.findViewById(R.id.service_tv).performClick();
        ServiceByListActivity service = started(main, ServiceByListActivity.class);
        ListView list = service.findViewById(R.id.news_list);
        // The contacts arrive asynchronously, so the wait ends once the list has an adapter.
        waitFor("the contacts", () -> list.getAdapter() != null);
        // Row 0 is the phone line and row 1 is the QQ contact, as the clicks below show.
        assertEquals(2, list.getCount());
        View phone = list.getAdapter().getView(0, null, list);
        TextView name = phone.findViewById(R.id.tv_1);
        assertEquals("客服电话", name.getText().toString());
        // The typefaces are checked by identity: the adapter must reuse the activity's youyuan and
        // fangzheng objects rather than load new ones.
        assertSame(service.youyuan, name.getTypeface());
        assertSame(service.fangzheng, ((TextView) phone.findViewById(R.id.tv_2)).getTypeface());
        // Clicking the phone row opens the dialer with the number filled in; it does not call.
        list.performItemClick(phone, 0, 0);
        Intent dial = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
        // Clicking the second row opens a mqqwpa chat URI that carries the contact's uin.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent qq = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&version=1&uin=800012345", qq.getDataString());
    }

    @Test
    public void certificationStepsAndBackByTitleOrKey() throws Exception {
        MainViewPager main = mine();
        main.findViewById(R.id.certification_tv).performClick();
        CertificationProcessWapActivity steps = started(main, CertificationProcessWapActivity.class);
        String url = shadowOf(steps.mWebView).getLastLoadedUrl();
        // The web view loads the server's base URL plus page/certification. Fetching that URL
        // directly checks that the server serves the upload instructions.
        assertEquals(server.url() + "page/certification", url);
        assertTrue(page(url).contains("上传身份证与学生证照片"));
        // The title's left button sets result code 3 and finishes.
        steps.findViewById(R.id.title_left).performClick();
        assertEquals(3, shadowOf(steps).getResultCode());
        assertTrue(steps.isFinishing());
        // The first instance is finishing, so a fresh one is built from the same intent to test
        // the back key.
        steps = Robolectric.buildActivity(CertificationProcessWapActivity.class, steps.getIntent()).setup().get();
        // Back is sent as a down and up pair, as a real key press would be. It must give the same
        // result code 3 as the title button.
        steps.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        steps.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(3, shadowOf(steps).getResultCode());
        assertTrue(steps.isFinishing());
    }

    @Test
    public void openedNotificationShowsTheMembersBills() throws Exception {
        // An order is created first, so the member's bill page has an entry to show.
        JSONObject order = order();
        signedIn(order.getString("member_id"), "0");
        // With a member signed in, opening the notification must start BillListActivity.
        Intent intent = openNotification(7);
        assertEquals(BillListActivity.class.getName(), intent.getComponent().getClassName());
        BillListActivity bills = Robolectric.buildActivity(BillListActivity.class, intent).setup().get();
        String url = shadowOf(bills.mWebView).getLastLoadedUrl();
        // The bill URL is Constants.bill_url followed directly by the member id, with no separator
        // added.
        assertEquals(Constants.bill_url + order.getString("member_id"), url);
        // The bill page must list the name of the goods just ordered.
        assertTrue(page(url).contains(order.getString("goods_name")));
    }

    @Test
    public void openedNotificationSignedOutOpensStart() {
        // No login keys are written, so opening the notification routes to StartActivity instead
        // of the bills.
        assertEquals(StartActivity.class.getName(), openNotification(8).getComponent().getClassName());
    }

    @Test
    public void receivedPushReadsItsJsonAndOpensNothing() {
        // Received notifications and custom messages both carry JSON in EXTRA_EXTRA. The receiver
        // has to handle both broadcasts without starting any screen.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"bill\"}"));
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"bill\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void businessScansAnOrderAndConsumesIt() throws Exception {
        JSONObject order = order();
        // Business 1 is the seller of goods 1, so it is the one allowed to consume this order.
        signedIn("1", "1");
        MainViewPager main = Robolectric.buildActivity(MainViewPager.class).setup().get();
        TextView search = main.findViewById(R.id.title_center);
        // The touch falls at the right edge of the search field, where the right compound drawable
        // sits for a business, as ShoppingTest's icon checks show.
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, search.getWidth() - 1, 1, 0));
        // 200 ms of main-looper time passes between the down and the up events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, search.getWidth() - 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The scan intent is only peeked, so started() can still take it. It is kept to deliver
        // the scan result back to main later.
        Intent scan = shadowOf(main).peekNextStartedActivity();
        CaptureActivity capture = started(main, CaptureActivity.class);
        // The tap must start only the capture screen.
        assertNull(shadowOf(main).peekNextStartedActivity());
        Camera.Size size = capture.camera.getParameters().getPreviewSize();
        // The camera's default preview format is NV21: width × height luma bytes, then half as
        // many chroma bytes. For example, 640 × 480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // An all-zero frame holds no code, so capture keeps scanning and does not finish.
        shadowOf(capture.camera).invokePreviewCallback(frame);
        assertFalse(capture.isFinishing());
        String text = server.url() + "page/exchange?exchange_code=" + order.getString("exchange_code");
        // The QR code is as large as the preview, so each module spans many pixels and the whole
        // frame decodes.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luma plane is written: 16 and 235 are the dark and light ends of
                // video-range luma. The chroma bytes stay zero, and the ZXing decoder reads only
                // luma.
                frame[y * size.width + x] = (byte) (qr.get(x, y) ? 16 : 235);
            }
        }
        shadowOf(capture.camera).invokePreviewCallback(frame);
        // A decoded frame ends capture with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertTrue(capture.isFinishing());
        // The result is delivered under the original scan request, as the framework would do when
        // capture returns, so main runs its result handling.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        CaptureWapActivity exchange = started(main, CaptureWapActivity.class);
        String url = shadowOf(exchange.mWebView).getLastLoadedUrl();
        // Main appends the signed-in business id as self_business_id to the scanned URL.
        assertEquals(text + "&self_business_id=1", url);
        assertTrue(page(url).contains("兑换成功"));
        // The exchange must be recorded on the server, not just shown: the order's state there
        // becomes "1".
        assertEquals("1", server.store().order(order.getString("order_id")).get("order_state"));
    }

    @Test
    public void customerServiceEndsItsWaitOffline() {
        // With the server offline, the list's request fails. networkError is given the screen's
        // progress dialog to check how its wait ends.
        offline();
        networkError(Robolectric.buildActivity(ServiceByListActivity.class).setup().get().progress_Dialog);
    }
}
