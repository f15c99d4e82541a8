/*
 * Drives the shopping screens: the home page inside MainViewPager, the banner's web page, the
 * businesses page, a business's goods classes, the goods list with sorting, paging and
 * pull-to-refresh, and search. It also checks how each screen ends its wait when the server is
 * offline. The static helpers wait on asynchronous loads and click through the screens, returning
 * the intent each click opened. A screen reloads by setting a new adapter, so reloaded() waits for
 * the adapter object to change, and the tests compare adapters by identity rather than by content.
 */
package app.com.wolaifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import app.com.wolaifu.custom.ImageCycleView;
import app.com.wolaifu.model.GoodModel;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Home, banner page, businesses, goods classes, goods list and search, signed in against the stand-in. */
public class ShoppingTest extends AppTestBase {
    static MainViewPager login(String phone) {
        LoginActivity login = login(phone, "123456");
        // The sign-in request answers asynchronously, so the wait lasts until login has started a
        // screen; started() then takes MainViewPager from it.
        waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        return started(login, MainViewPager.class);
    }

    /**
     * FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
     * position 0 finds the home fragment without needing the adapter.
     */
    static MainActivity home(MainViewPager main) {
        MainActivity home = (MainActivity) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_pager + ":0");
        // The wait ends once goods_lays is visible, which happens when the home data has been
        // shown.
        waitFor("the home page", () -> home.getView().findViewById(R.id.goods_lays).getVisibility() == View.VISIBLE);
        return home;
    }

    static Intent tap(Activity from, View view, Class<?> cls) {
        view.performClick();
        return opened(from, cls);
    }

    static Intent tapItem(Activity from, AdapterView<?> list, int position, Class<?> cls) {
        // The click goes by position through the view's item-click listener, without needing a
        // child view.
        shadowOf(list).performItemClick(position);
        return opened(from, cls);
    }

    static ListView loaded(Activity activity, int id, int count) {
        ListView list = activity.findViewById(id);
        // The wait needs both an adapter and the exact count, since a page can arrive after the
        // adapter is first set.
        waitFor(count + " items", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    static String name(Adapter adapter, int position) {
        return ((GoodModel) adapter.getItem(position)).getGoods_name();
    }

    static void pull(Activity activity, boolean down) {
        ListView list = activity.findViewById(R.id.content_view);
        // The list is scrolled to its top for a pull down, or to its last item for a pull up,
        // before the drag.
        list.setSelection(down ? 0 : list.getAdapter().getCount() - 1);
        // One second of looper time lets the new selection settle before the touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View layout = activity.findViewById(R.id.refresh_view);
        // The drag is 400 px: a pull down moves from y 300 to 700, and a pull up moves from 300 to
        // -100.
        int dy = down ? 400 : -400;
        long t = SystemClock.uptimeMillis();
        // Down, move and up form one gesture sent to refresh_view, the layout around the list, all
        // with the same timestamp.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 300 + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 300 + dy, 0));
    }

    static Adapter reloaded(ListView list, Adapter before) {
        // The wait ends when the adapter object differs from the one passed in, so a reload that
        // keeps the same adapter would time out.
        waitFor("the list to reload", () -> list.getAdapter() != before);
        return list.getAdapter();
    }

    @Test
    public void homeShowsCatalogueAndOpensEachPlace() {
        MainViewPager main = login("13800000001");
        View page = home(main).getView();
        ViewPager banner = (ViewPager) ((ImageCycleView) page.findViewById(R.id.ad_view)).getChildAt(0);
        // The home data gives three banner pages.
        assertEquals(3, banner.getAdapter().getCount());
        assertEquals("手机", text(page, R.id.home_tv1));
        assertEquals("中性笔 10支装", text(page, R.id.good_tv_name1));
        assertEquals("校园数码店", text(page, R.id.business_Tv1));
        // This account gets a right-hand drawable on the search field, unlike the account in
        // homeDropsScanIconForPlainMember.
        assertNotNull(((EditText) page.findViewById(R.id.title_center)).getCompoundDrawables()[2]);

        // Each place's intent carries the id the next screen loads by.
        assertEquals("1", tap(main, page.findViewById(R.id.home_icon_lay1), GoodsListActivity.class).getStringExtra("goods_class_id"));
        assertEquals("11", tap(main, page.findViewById(R.id.goods_lay1), GoodsDetailActivity.class).getStringExtra("goods_id"));
        Intent business = tap(main, page.findViewById(R.id.business_lay1), GoodsClassActivity.class);
        assertEquals("1", business.getStringExtra("business_id"));
        assertEquals("校园数码店", business.getStringExtra("business_name"));
        // More goods opens the list with class id 0, the value the goods-list tests use to load
        // goods of every class.
        assertEquals("0", tap(main, page.findViewById(R.id.more_goods), GoodsListActivity.class).getStringExtra("goods_class_id"));
        tap(main, page.findViewById(R.id.title_center), SearchActivity.class);
        tap(main, page.findViewById(R.id.title_right), ChangeAddressActivity.class);
        tap(main, page.findViewById(R.id.user_head_img), PersonalDataActivity.class);
        // The first banner page opens its article, passing the URL and title as extras.
        Intent article = tap(main, banner.getChildAt(0), CarouselWapActivity.class);
        assertEquals(server.url() + "page/article?id=1", article.getStringExtra("wap_url"));
        assertEquals("开学季数码分期购", article.getStringExtra("title"));
    }

    @Test
    public void homeDropsScanIconForPlainMember() {
        signIn();
        // After signIn(), the main screen is built directly, and its search field has no
        // right-hand drawable.
        MainViewPager main = Robolectric.buildActivity(MainViewPager.class).setup().get();
        assertNull(((EditText) home(main).getView().findViewById(R.id.title_center)).getCompoundDrawables()[2]);
    }

    @Test
    public void bannerPageLoadsArticleUnderItsTitle() {
        MainViewPager main = login("13800000001");
        ViewPager banner = (ViewPager) ((ImageCycleView) home(main).getView().findViewById(R.id.ad_view)).getChildAt(0);
        banner.getChildAt(0).performClick();
        CarouselWapActivity wap = started(main, CarouselWapActivity.class);
        assertEquals("开学季数码分期购", text(wap.getWindow().getDecorView(), R.id.title_center));
        assertEquals(server.url() + "page/article?id=1", shadowOf(wap.mWebView).getLastLoadedUrl());
        // JavaScript must be on for the article page.
        assertTrue(wap.mWebView.getSettings().getJavaScriptEnabled());
        // Calling onReceivedTitle the way the web view would replaces the extra's title with the
        // page's own.
        shadowOf(wap.mWebView).getWebChromeClient().onReceivedTitle(wap.mWebView, "数码分期");
        assertEquals("数码分期", text(wap.getWindow().getDecorView(), R.id.title_center));
    }

    @Test
    public void moreBusinessesListsEveryBusiness() {
        MainViewPager main = login("13800000002");
        // More businesses does not start a screen: it moves the main pager to page 1.
        home(main).getView().findViewById(R.id.more_business).performClick();
        ViewPager pager = main.findViewById(R.id.main_pager);
        waitFor("the businesses page", () -> pager.getCurrentItem() == 1);
        View page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":1").getView();
        ListView list = page.findViewById(R.id.business_list);
        waitFor("the businesses", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Position 2 is the third business, and its id and name go with the intent.
        Intent classes = tapItem(main, list, 2, GoodsClassActivity.class);
        assertEquals("3", classes.getStringExtra("business_id"));
        assertEquals("学府书店", classes.getStringExtra("business_name"));
    }

    @Test
    public void goodsClassesShowSubClassesAndOpenGoods() {
        Intent intent = new Intent().putExtra("business_id", "1").putExtra("business_name", "校园数码店");
        GoodsClassActivity classes = Robolectric.buildActivity(GoodsClassActivity.class, intent).setup().get();
        // The business has two top-level classes. The grid beside them shows the sub-classes of
        // the one selected.
        ListView list = loaded(classes, R.id.goods_class_list, 2);
        AdapterView<?> grid = classes.findViewById(R.id.business_class_list);
        assertEquals("安卓手机", text(grid.getAdapter().getView(0, null, grid), R.id.business_class_name));
        // Selecting the second class refills the grid with that class's sub-classes.
        shadowOf(list).performItemClick(1);
        assertEquals("笔记本", text(grid.getAdapter().getView(0, null, grid), R.id.business_class_name));
        assertEquals("2", tapItem(classes, grid, 0, GoodsListActivity.class).getStringExtra("goods_class_id"));
    }

    @Test
    public void goodsListSortsPagesAndRefreshes() {
        Intent intent = new Intent().putExtra("goods_class_id", "0").putExtra("search_input", "");
        GoodsListActivity goods = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
        // The first page holds 10 goods, and a pull up loads the next one.
        ListView list = loaded(goods, R.id.content_view, 10);
        pull(goods, false);
        // The second page adds 2, for 12 in total, in the default order from the phone to the
        // notebooks.
        Adapter all = loaded(goods, R.id.content_view, 12).getAdapter();
        assertEquals("安卓手机 X1", name(all, 0));
        assertEquals("笔记本 5本装", name(all, 11));

        // Sorting replaces the adapter and starts again from page one, so the count drops back to
        // 10.
        goods.findViewById(R.id.goods_sales_volume).performClick();
        Adapter sales = reloaded(list, all);
        assertEquals(10, sales.getCount());
        assertEquals("中性笔 10支装", name(sales, 0));
        assertEquals("纯棉T恤", name(sales, 1));
        goods.findViewById(R.id.goods_price).performClick();
        Adapter price = reloaded(list, sales);
        assertEquals(10, price.getCount());
        // Prices come as strings, so the order is checked pairwise as numbers: each must be no
        // more than the next.
        for (int i = 1; i < price.getCount(); i++) {
            assertTrue(Double.parseDouble(((GoodModel) price.getItem(i - 1)).getGoods_price())
                    <= Double.parseDouble(((GoodModel) price.getItem(i)).getGoods_price()));
        }
        // Paging still works after sorting: the second pull brings 12, and the third finds no more
        // goods and keeps the count at 12.
        pull(goods, false);
        loaded(goods, R.id.content_view, 12);
        pull(goods, false);
        waitFor("the msg", () -> "没有更多商品了".equals(toast()));
        assertEquals(12, list.getAdapter().getCount());
        // A pull down refreshes back to a first page of 10 with a new adapter.
        pull(goods, true);
        assertEquals(10, reloaded(list, price).getCount());
        assertEquals("11", tapItem(goods, list, 0, GoodsDetailActivity.class).getStringExtra("goods_id"));
    }

    @Test
    public void searchFindsGoodsByName() {
        Intent intent = new Intent().putExtra("goods_class_id", "0").putExtra("search_input", "");
        GoodsListActivity goods = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
        goods.findViewById(R.id.title_search).performClick();
        SearchActivity search = started(goods, SearchActivity.class);
        // With empty search input, the search screen first lists the same first page of 10 goods.
        ListView list = loaded(search, R.id.content_view, 10);
        type(search, R.id.title_search, "手机");
        search.findViewById(R.id.search_btn).performClick();
        // The adapter before the click is the baseline, so the wait ends once the search result
        // replaces it.
        Adapter found = reloaded(list, list.getAdapter());
        assertEquals(2, found.getCount());
        assertEquals("安卓手机 X1", name(found, 0));
        assertEquals("苹果手机 12", name(found, 1));
        type(search, R.id.title_search, "无此商品");
        search.findViewById(R.id.search_btn).performClick();
        // A name with no match gives an empty list and a toast.
        assertEquals(0, reloaded(list, found).getCount());
        assertEquals("没有找到相关商品", toast());
    }

    @Test
    public void shoppingScreensEndTheirWaitOffline() {
        offline();
        // The main screen's fragments share the static BaseFragment.progress_Dialog, so that is
        // the dialog checked.
        Robolectric.buildActivity(MainViewPager.class).setup();
        networkError(BaseFragment.progress_Dialog);
        offline();
        Intent business = new Intent().putExtra("business_id", "1").putExtra("business_name", "校园数码店");
        networkError(Robolectric.buildActivity(GoodsClassActivity.class, business).setup().get().progress_Dialog);
    }

    @Test
    public void goodsListAndSearchRecoverFromAFailedPage() {
        Intent intent = new Intent().putExtra("goods_class_id", "0").putExtra("search_input", "");
        offline();
        GoodsListActivity goods = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
        networkError(goods.progress_Dialog);
        // Back online, a pull down reloads the first page.
        server.setOffline(false);
        pull(goods, true);
        loaded(goods, R.id.content_view, 10);
        offline();
        // While offline, the next-page request fails and must end the wait.
        pull(goods, false);
        networkError(goods.progress_Dialog);
        server.setOffline(false);
        // Retrying still brings the list to 12, so the failed request did not move paging past the
        // second page.
        pull(goods, false);
        loaded(goods, R.id.content_view, 12);

        offline();
        // Search is built with the same extras, so its first load fails offline like the list's.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        networkError(search.progress_Dialog);
        offline();
        // A pull down that fails while offline must end the wait as well.
        pull(search, true);
        networkError(search.progress_Dialog);
        server.setOffline(false);
        // Once the server is back, the same pull down loads the first 10 results.
        pull(search, true);
        loaded(search, R.id.content_view, 10);
    }
}
