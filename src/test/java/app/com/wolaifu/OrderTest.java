/*
 * Drives buying through Robolectric activities against the test server. A member signs in, sets
 * the pay password, opens a goods detail, taps buy and types the password into the grid, which
 * leads to the payment success screen. typePassword, setPayPassword, buy and pay are static
 * helpers for those steps. pay only succeeds once setPayPassword has run, as payPasswordRefusals
 * shows by paying first without it. The other tests cover refusals, the order list and its filter,
 * the address picker and the offline path, each checking what the screens and stored preferences
 * hold afterwards.
 */
package app.com.wolaifu;

import static app.com.wolaifu.ShoppingTest.home;
import static app.com.wolaifu.ShoppingTest.loaded;
import static app.com.wolaifu.ShoppingTest.reloaded;
import static app.com.wolaifu.ShoppingTest.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jungly.gridpasswordview.GridPasswordView;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Buying with the pay password, payment success, the member's orders and changing the address. */
public class OrderTest extends AppTestBase {

    /**
     * Appends one character at a time, so the grid sees each digit as a separate edit, as typing
     * would.
     */
    static void typePassword(Activity activity, String digits) {
        EditText grid = grid(activity);
        for (char digit : digits.toCharArray()) {
            grid.append(String.valueOf(digit));
        }
    }

    /**
     * Types the same six digits twice, as entry and confirmation, then polls until the screen
     * finishes. These are the digits pay types later.
     */
    static void setPayPassword() {
        PayPasswordActivity pay = Robolectric.buildActivity(PayPasswordActivity.class).setup().get();
        typePassword(pay, "135790");
        typePassword(pay, "135790");
        waitFor("the pay password", pay::isFinishing);
    }

    /**
     * Opens the detail for the given goods id and taps buy. It returns the pay password screen
     * started from there, with nothing typed yet.
     */
    static EditPayPasswordActivity buy(String goodsId) {
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent().putExtra("goods_id", goodsId)).setup().get();
        detail.findViewById(R.id.buy_btn).performClick();
        return started(detail, EditPayPasswordActivity.class);
    }

    static PaymentSuccessActivity pay(EditPayPasswordActivity edit) {
        typePassword(edit, "135790");
        // Polls until the edit screen has started some activity, because the order completes only
        // after the typed password has been sent, not during the typePassword call.
        waitFor("the order", () -> shadowOf(edit).peekNextStartedActivity() != null);
        return started(edit, PaymentSuccessActivity.class);
    }

    @Test
    public void buyingWithPayPasswordPlacesOrder() {
        signIn();
        // Fixes the member's location in preferences so that the distance on the success screen is
        // a known value, 5.9km for this goods' business.
        prefs().edit().putString("longitude", "116.298056").putString("latitude", "39.959912").commit();
        setPayPassword();
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent().putExtra("goods_id", "1")).setup().get();
        View page = detail.getWindow().getDecorView();
        // Waits on the name because the goods load after setup. Price and business are checked
        // only once the name has appeared.
        waitFor("the goods", () -> text(page, R.id.goods_name).equals("安卓手机 X1"));
        assertEquals("￥1999.00", text(page, R.id.goods_price));
        assertEquals("商家：校园数码店", text(page, R.id.business_name));
        detail.findViewById(R.id.buy_btn).performClick();
        PaymentSuccessActivity success = pay(started(detail, EditPayPasswordActivity.class));
        Intent order = success.getIntent();
        String code = order.getStringExtra("exchange_code");
        // The exchange code is exactly ten digits. The QR address is the server url plus qr?code=
        // and that same code.
        assertTrue(code.matches("\\d{10}"));
        assertEquals(server.url() + "qr?code=" + code, order.getStringExtra("exchange_QRcode"));
        View shown = success.getWindow().getDecorView();
        assertEquals("兑换码：" + code, text(shown, R.id.exchange_code));
        assertEquals("安卓手机 X1", text(shown, R.id.goods_name));
        assertEquals("商家：校园数码店", text(shown, R.id.business_name));
        assertEquals("距离：5.9km", text(shown, R.id.business_distance));
    }

    @Test
    public void payPasswordRefusals() {
        String phone = signIn();
        EditPayPasswordActivity edit = buy("2");
        // Paying before any pay password is set ends in the set-it-first toast.
        typePassword(edit, "135790");
        waitFor("no pay password", () -> "请先设置支付密码".equals(toast()));
        setPayPassword();
        // A wrong password ends in its own toast, and the grid is emptied for a new try.
        typePassword(edit, "111111");
        waitFor("a wrong pay password", () -> "支付密码错误".equals(toast()));
        assertEquals("", ((GridPasswordView) edit.findViewById(R.id.gpv_normal)).getPassWord());
        // After the store records a login from another device, even the correct password ends in
        // sign out. The login screen starts, and member_id and is_login become empty strings
        // rather than being removed.
        server.store().loginFrom(phone, "another-device");
        typePassword(edit, "135790");
        waitFor("sign out", () -> shadowOf(edit).peekNextStartedActivity() != null);
        started(edit, LoginActivity.class);
        assertEquals("", prefs().getString("member_id", null));
        assertEquals("", prefs().getString("is_login", null));
    }

    @Test
    public void myOrdersFromPaymentSuccessGoBackToMine() {
        signIn();
        setPayPassword();
        PaymentSuccessActivity success = pay(buy("3"));
        success.findViewById(R.id.to_order_btn).performClick();
        OrderManagerActivity orders = started(success, OrderManagerActivity.class);
        // Coming from payment success, the order list gets page_from "0", whereas the mine page
        // sends "1" (see ProfileTest). The back arrow then reopens the main pager at item 2, the
        // mine page.
        assertEquals("0", orders.getIntent().getStringExtra("page_from"));
        orders.findViewById(R.id.title_left).performClick();
        MainViewPager main = started(orders, MainViewPager.class);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
    }

    @Test
    public void ordersListNewestFirstAndNotConsumed() throws Exception {
        signIn();
        setPayPassword();
        // Places two orders, goods 5 and then goods 9. Fetching the exchange page for the first
        // code with self_business_id=2 consumes that order on the server, so only the second stays
        // not consumed. readAllBytes makes the request complete before the list is opened.
        String first = pay(buy("5")).getIntent().getStringExtra("exchange_code");
        PaymentSuccessActivity success = pay(buy("9"));
        try (InputStream scan = new URL(server.url() + "page/exchange?exchange_code=" + first + "&self_business_id=2").openStream()) {
            scan.readAllBytes();
        }
        success.findViewById(R.id.to_order_btn).performClick();
        OrderManagerActivity orders = started(success, OrderManagerActivity.class);
        // The list shows the newest order first: row 0 holds the later order's goods and row 1 the
        // earlier one's.
        ListView list = loaded(orders, R.id.content_view, 2);
        assertEquals("考研英语真题", text(list.getAdapter().getView(0, null, list), R.id.order_goods_name));
        assertEquals("纯棉T恤", text(list.getAdapter().getView(1, null, list), R.id.order_goods_name));
        // The not-consumed filter reloads the list with only the unscanned order. Its detail then
        // shows the pending state.
        orders.findViewById(R.id.not_consume_rb).performClick();
        reloaded(list, list.getAdapter());
        assertEquals(1, list.getAdapter().getCount());
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                tapItem(orders, list, 0, OrderDetailActivity.class)).setup().get();
        View shown = detail.getWindow().getDecorView();
        waitFor("the order", () -> text(shown, R.id.goods_name).equals("考研英语真题"));
        assertEquals("待消费", text(shown, R.id.order_state));
    }

    @Test
    public void noOrdersShowsMsg() {
        signIn();
        MainViewPager main = mine();
        // A FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so
        // this finds the fragment at position 2, the one holding my_order_tv.
        main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":2")
                .getView().findViewById(R.id.my_order_tv).performClick();
        OrderManagerActivity orders = started(main, OrderManagerActivity.class);
        loaded(orders, R.id.content_view, 0);
        // With no orders the list loads zero rows and a toast reports that there are none.
        assertEquals("暂无订单", toast());
    }

    @Test
    public void changeAddressSavesPickAndHomeShowsIt() {
        signIn();
        MainViewPager main = Robolectric.buildActivity(MainViewPager.class).setup().get();
        View page = home(main).getView();
        page.findViewById(R.id.title_right).performClick();
        // The address button starts a screen for result. The test replays that request by building
        // ChangeAddressActivity with the same intent.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        ChangeAddressActivity change = Robolectric.buildActivity(ChangeAddressActivity.class, request.intent).setup().get();
        ListView list = change.findViewById(R.id.addr_list);
        // The list holds eight districts, with the first row's name checked as a sample.
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("东城", text(list.getAdapter().getView(0, null, list), R.id.addr_name));
        // Picking row 3 sets result code 3 and writes that row's longitude and latitude to
        // preferences. Handing the result back to main makes the home title show that district.
        shadowOf(list).performItemClick(3);
        assertEquals(3, shadowOf(change).getResultCode());
        assertEquals("116.298056", prefs().getString("longitude", null));
        assertEquals("39.959912", prefs().getString("latitude", null));
        shadowOf(main).receiveResult(request.intent, 3, shadowOf(change).getResultIntent());
        assertEquals("海淀", text(page, R.id.title_right));
    }

    @Test
    public void orderAndOrderListEndTheirWaitOffline() {
        signIn();
        setPayPassword();
        EditPayPasswordActivity edit = buy("2");
        // Going offline only after the screen is open makes the order request fail. networkError
        // then checks the screen's progress dialog, and the typed digits are cleared. The order
        // list built with page_from "1" gets the same check.
        offline();
        typePassword(edit, "135790");
        networkError(edit.progress_Dialog);
        assertEquals("", ((GridPasswordView) edit.findViewById(R.id.gpv_normal)).getPassWord());
        OrderManagerActivity orders = Robolectric.buildActivity(OrderManagerActivity.class,
                new Intent().putExtra("page_from", "1")).setup().get();
        networkError(orders.progress_Dialog);
    }
}
