/*
 * Drives the main screen through its bottom navigation, Back handling, launch from a notification
 * and the portal's pop-up dialogs. Tabs are switched through the navigation widget, and the looper
 * is idled so pending fragment work finishes before the current fragment is inspected. The
 * notification path runs the splash screen first and lets its delay pass. It then builds the main
 * activity from the intent the splash started, so that flow depends on the extras the splash
 * forwards.
 */
package com.lorvavo.tbb_vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.lorvavo.tbb_vip.activity.MainActivity;
import com.lorvavo.tbb_vip.activity.WebDetail;
import com.lorvavo.tbb_vip.fragment.Member;
import com.lorvavo.tbb_vip.fragment.NewPrivilege;
import com.lorvavo.tbb_vip.fragment.Other;
import com.lorvavo.tbb_vip.fragment.PromotionPinterest;
import com.lorvavo.tbb_vip.fragment.RewardDetail;
import com.lorvavo.tbb_vip.fragment.VipDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MainActivity: the bottom tabs, Back, notification routing and the portal's pop-ups. */
public class MainScreenTest extends PortalTestBase {

    private static AHBottomNavigation nav(MainActivity main) {
        return main.findViewById(R.id.navigation);
    }

    /**
     * Idling after setCurrentItem lets queued fragment work run before callers check which
     * fragment is current.
     */
    private static void tab(MainActivity main, int position) {
        nav(main).setCurrentItem(position);
        idle();
    }

    private static String title(MainActivity main) {
        return text(main.getSupportActionBar().getCustomView(), R.id.action_bar_title);
    }

    /**
     * The notification path and the pop-ups both open pages through the same web screen,
     * identified by its class name and its url_post and title extras.
     */
    private static void assertWebDetail(Intent intent, String url, String title) {
        assertEquals(WebDetail.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url_post"));
        assertEquals(title, intent.getStringExtra("title"));
    }

    /** SplashLoad launched from a notification with a stored account, then the main screen it opens. */
    private MainActivity fromNotification(String type, String id) {
        storeAccount("demo", "demo1234");
        // noti_show "1" marks the launch as coming from a notification, and noti_type with noti_id
        // then pick the destination screen.
        Intent launch = new Intent(ctx, SplashLoad.class).putExtra("noti_show", "1").putExtra("noti_type", type)
                .putExtra("noti_id", id).putExtra("noti_url", "https://www.isp-portal.example/news/7").putExtra("noti_topic", "News");
        Robolectric.buildActivity(SplashLoad.class, launch).setup();
        // Advances the clock 5100 ms so the splash's delayed start has run before the started
        // intent is read.
        idleFor(5100);
        // The main screen is built from the splash's forwarded intent, so the notification extras
        // reach it as in a real launch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        idle();
        return main;
    }

    @Test
    public void bottomTabsShowTheirScreensAndTitles() {
        MainActivity main = startMain();
        assertTrue(current(main) instanceof Member);
        // The three arrays are indexed by tab position: labels are the bottom-bar captions and
        // titles are the action bar text, and only tab 0 uses different strings for the two.
        Class<?>[] screens = {Member.class, NewPrivilege.class, PromotionPinterest.class, Other.class};
        int[] labels = {R.string.title_profile, R.string.title_vip, R.string.title_promotion, R.string.title_other};
        int[] titles = {R.string.title_member, R.string.title_vip, R.string.title_promotion, R.string.title_other};
        // Visiting 1, 2, 3 and then 0 makes every step a real tab switch, including the return to
        // the tab shown at start.
        for (int i : new int[]{1, 2, 3, 0}) {
            tab(main, i);
            assertEquals(screens[i], current(main).getClass());
            assertEquals(main.getString(titles[i]), title(main));
            assertEquals(main.getString(labels[i]), nav(main).getItem(i).getTitle(main));
        }
    }

    @Test
    public void tappingTheActiveTabAgainPopsTheBackStack() {
        MainActivity main = startMain();
        tab(main, 3);
        ListView services = current(main).getView().findViewById(R.id.listv_services);
        // Clicking the first service row pushes a screen onto the back stack, giving one entry to
        // pop.
        services.performItemClick(services.getAdapter().getView(0, null, services), 0, 0);
        idle();
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        // Reselecting tab 3 while it is already active clears that entry and shows the Other list
        // again.
        tab(main, 3);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(current(main) instanceof Other);
    }

    @Test
    public void backOnEmptyStackAsksForASecondPressWithinTwoSeconds() {
        MainActivity main = startMain();
        // The first Back on an empty stack only shows the toast.
        main.onBackPressed();
        assertEquals("Please press BACK again to exit", ShadowToast.getTextOfLatestToast());
        // Waiting 2100 ms passes the two-second window, so the next Back counts as a new first
        // press and does not finish the activity.
        idleFor(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // A second press inside the window finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void notificationOpensItsPageOverTheRightTab() {
        // The webview type keeps the first tab and starts the web screen with the notification's
        // url and topic.
        MainActivity main = fromNotification("webview", null);
        assertTrue(current(main) instanceof Member);
        assertWebDetail(nextStarted(), "https://www.isp-portal.example/news/7", "News");

        // A privilege notification switches to tab 1 and stacks its detail over the privilege
        // list, so Back returns to that list.
        main = fromNotification("privilege", "101");
        assertTrue(current(main) instanceof VipDetail);
        assertEquals("101", current(main).getArguments().getString("vip_id"));
        assertEquals(1, nav(main).getCurrentItem());
        main.onBackPressed();
        assertTrue(current(main) instanceof NewPrivilege);

        // A reward notification also lands on tab 1, with its detail shown.
        main = fromNotification("reward", "201");
        assertTrue(current(main) instanceof RewardDetail);
        assertEquals(1, nav(main).getCurrentItem());
    }

    @Test
    public void portalPopUpAfterLoginAndOnFirstPrivilegeVisitOpensTheCampaign() {
        MainActivity main = startMain();
        // Logging in shows the portal pop-up at once, and tapping its image both dismisses it and
        // opens the main campaign page.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.img).performClick();
        assertFalse(popup.isShowing());
        assertWebDetail(nextStarted(), "https://www.isp-portal.example/promotion/main", main.getString(R.string.campaign));

        // The first visit to tab 1 shows a second, different pop-up that opens the privilege
        // campaign page.
        tab(main, 1);
        Dialog privilege = ShadowDialog.getLatestDialog();
        assertNotSame(popup, privilege);
        privilege.findViewById(R.id.img).performClick();
        assertWebDetail(nextStarted(), "https://www.isp-portal.example/promotion/privilege", main.getString(R.string.campaign));

        // Leaving tab 1 and coming back shows no new dialog, since the latest one is still the
        // earlier privilege pop-up; so it appears only on the first visit.
        tab(main, 0);
        tab(main, 1);
        assertSame(privilege, ShadowDialog.getLatestDialog());
    }
}
