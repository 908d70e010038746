/*
 * Tests PagerActivity after a login set up by AppHost.loggedInPager: the three tab web views held
 * in WebViewManager's shared map, when each loads, which URLs stay in a tab and which leave it,
 * and the side menu with its unread badge. The map is a shared singleton, so tab(position) reads
 * whatever pager was built last. Loading is staged: tab 0 loads first and the other tabs follow
 * its page-finished call, a tab selection or a timer. Asynchronous steps are waited for with
 * idleFor and idleUntil, and started activities are read from the pager's shadow.
 */
package com.ralretec.nikeplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretec.nikeplus.manager.WebViewManager;
import com.ralretec.nikeplus.map.NearStoreActivity;
import com.ralretec.nikeplus.barcode.SearchBarcodeActivity;
import com.ralretec.nikeplus.setting.SettingActivity;
import com.ralretec.nikeplus.view.CustomPager;
import com.ralretec.nikeplus.view.WebScrollView;

import org.junit.Test;

import standin.StandIns;

/** Job 3, the pager, and job 4, its side menu with the unread badge. */
public class PagerTest extends AppTestBase {

    /**
     * Positions 0 to 2 are the pager's tabs; the map belongs to the shared manager, not to one
     * activity.
     */
    private static WebScrollView tab(int position) {
        return WebViewManager.sharedManager().mapWebView.get(position);
    }

    @Test
    public void pagerLoadsItsTabsShowsTheMemberBarcodeAndSavesTheLogin() throws Exception {
        PagerActivity pager = AppHost.loggedInPager(new Intent()).get();
        // Right after creation only tab 0 has loaded, from the M host and with trafficUrl as its
        // query.
        assertEquals(Constant.getlotteM_webName() + Constant.mainUrl[0] + "?" + Constant.trafficUrl, tab(0).getUrl());

        // Finishing tab 0 makes tabs 1 and 2 load; tab 1 gets no trafficUrl query, tab 2 does.
        AppHost.pageFinished(tab(0));
        assertEquals(Constant.getlotte_webName() + Constant.mainUrl[1], tab(1).getUrl());
        assertEquals(Constant.getlotte_webName() + Constant.mainUrl[2] + "?" + Constant.trafficUrl, tab(2).getUrl());

        // The ticketon command is taken by the app and puts the member barcode view, labelled
        // M1234567, into tab 1.
        assertTrue(AppHost.navigate(tab(1), "nikepremiumplus://ticketon"));
        assertEquals("M1234567", ((TextView) pager.vImageBarcode.findViewById(R.id.txt_num)).getText().toString());
        assertEquals(tab(1), pager.vImageBarcode.getParent());

        // Each refresh toggle is checked only after idleFor(0) has run the main looper, since the
        // change is not visible straight after the bridge call.
        AppHost.callJavascript(tab(0), "android", "pullToRefreshOff");
        AppHost.idleFor(0);
        assertFalse(WebViewManager.sharedManager().mapSwipeRefreshLayout.get(0).isEnabled());
        AppHost.callJavascript(tab(0), "android", "pullToRefreshOn");
        AppHost.idleFor(0);
        assertTrue(WebViewManager.sharedManager().mapSwipeRefreshLayout.get(0).isEnabled());

        String udid = MainApplication.sharedManager().getUDID();
        // Saving the login info to the brand server runs in the background, so the test waits for
        // an entry under this UDID before reading its APP_9 field.
        AppHost.idleUntil("the login info saved", () -> StandIns.brand().savedLoginInfo.containsKey(udid));
        assertEquals("Y", StandIns.brand().savedLoginInfo.get(udid).get("APP_9"));
    }

    /**
     * Selecting tab 1 loads it without tab 0 finishing; tab 2 then loads on its own within 8000 ms
     * of idle time.
     */
    @Test
    public void unloadedTabLoadsWhenSelectedAndByTheWatchdog() {
        PagerActivity pager = AppHost.loggedInPager(new Intent()).get();
        ((CustomPager) pager.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals(Constant.getlotte_webName() + Constant.mainUrl[1], tab(1).getUrl());
        AppHost.idleFor(8000);
        assertEquals(Constant.getlotte_webName() + Constant.mainUrl[2] + "?" + Constant.trafficUrl, tab(2).getUrl());
    }

    /**
     * A deep link given as INTENT_DATA_STRING with the openurl command starts SubActivity with its
     * url parameter as the url extra.
     */
    @Test
    public void deepLinkAndPushLinkOpenASubPage() {
        PagerActivity pager = AppHost.loggedInPager(new Intent().putExtra(PagerActivity.INTENT_DATA_STRING,
                "nikepremiumplus://openurl?url=https://m.brandshop.example/app/event.lecs")).get();
        Intent sub = shadowOf(pager).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals("https://m.brandshop.example/app/event.lecs", sub.getStringExtra("url"));

        // A new intent carrying the extra "l" opens that link the same way.
        pager.onNewIntent(new Intent().putExtra("l", "https://m.brandshop.example/app/push.lecs"));
        assertEquals("https://m.brandshop.example/app/push.lecs", shadowOf(pager).getNextStartedActivity().getStringExtra("url"));
    }

    /**
     * A tab's own URL stays in the tab (false); other site URLs open SubActivity with the URL, and
     * scanopen opens the barcode search.
     */
    @Test
    public void pagerUrlsOutsideItsTabsOpenInASubPage() {
        PagerActivity pager = AppHost.loggedInPager(new Intent()).get();
        assertFalse(AppHost.navigate(tab(0), Constant.getlotte_webName() + Constant.mainUrl[2]));
        assertTrue(AppHost.navigate(tab(0), Constant.getlotte_webName() + "/mobile/goods/detail.lecs?goodsNo=G1"));
        assertEquals(Constant.getlotte_webName() + "/mobile/goods/detail.lecs?goodsNo=G1",
                shadowOf(pager).getNextStartedActivity().getStringExtra("url"));
        assertTrue(AppHost.navigate(tab(0), "nikepremiumplus://scanopen"));
        assertEquals(SearchBarcodeActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());

        // payment links go to their apps (or the store for a missing one) and stay out of the page
        assertTrue(AppHost.navigate(tab(0), "ispmobile://pay?order=1"));
        assertEquals("ispmobile://pay?order=1", shadowOf(pager).getNextStartedActivity().getDataString());
        // kb-acp goes to its app's store page because no app takes that scheme here, unlike
        // ispmobile, which is opened directly.
        assertTrue(AppHost.navigate(tab(0), "kb-acp://pay?order=1"));
        assertEquals("market://details?id=com.kbcard.cxh.appcard", shadowOf(pager).getNextStartedActivity().getDataString());
    }

    /**
     * Two pushes sent to this device show as a badge of 2 once the side menu opens; the menu has
     * nine items, positions 0 to 2 switch tabs and 3 to 8 start activities.
     */
    @Test
    public void sideMenuShowsTheUnreadBadgeAndOpensEachItem() throws Exception {
        PagerActivity pager = AppHost.loggedInPager(new Intent()).get();
        String udid = MainApplication.sharedManager().getUDID();
        // Pushes can be sent only after the device is registered with the push server.
        AppHost.idleUntil("the device registered", () -> StandIns.push().device(udid) != null);
        StandIns.push().sendPush(udid, "T", "세일", "오늘의 세일", "", "https://m.brandshop.example/app/sale.lecs");
        StandIns.push().sendPush(udid, "T", "신상품", "새 상품", "", "");

        pager.findViewById(R.id.list_btn).performClick();
        assertEquals(View.VISIBLE, pager.findViewById(R.id.list_menu).getVisibility());
        TextView count = pager.findViewById(R.id.message_cnt);
        AppHost.idleUntil("the badge", () -> "2".equals(count.getText().toString()));
        assertEquals(View.VISIBLE, pager.findViewById(R.id.count_wrap).getVisibility());

        ListView menu = pager.findViewById(R.id.listshare);
        assertEquals(9, menu.getAdapter().getCount());
        String home = Constant.getlotte_webName();
        // Each row is menu position, expected activity class and expected url extra, null where
        // that activity is started without one.
        Object[][] targets = {
                {3, SearchBarcodeActivity.class.getName(), null},
                {4, SubActivity.class.getName(), home + Constant.menuUrl[3]},
                {5, SubActivity.class.getName(), home + Constant.menuUrl[4]},
                {6, NearStoreActivity.class.getName(), null},
                {7, SubActivity.class.getName(), home + Constant.messageUrl + "?uuid=" + udid},
                {8, SettingActivity.class.getName(), null},
        };
        for (Object[] target : targets) {
            menu.performItemClick(null, (Integer) target[0], 0);
            // 400 ms of idle time lets the click's effect happen before the started intent is
            // read.
            AppHost.idleFor(400);
            Intent started = shadowOf(pager).getNextStartedActivity();
            assertEquals(target[1], started.getComponent().getClassName());
            assertEquals(target[2], started.getStringExtra("url"));
        }
        // The tab items are clicked last, as they start no activity that would sit in the queue.
        for (int tab = 0; tab < 3; tab++) {
            menu.performItemClick(null, tab, 0);
            AppHost.idleFor(400);
            assertEquals(tab, ((CustomPager) pager.findViewById(R.id.pager)).getCurrentItem());
        }
    }
}
