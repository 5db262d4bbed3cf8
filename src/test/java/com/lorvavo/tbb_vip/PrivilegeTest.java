/*
 * Robolectric tests that drive the second bottom-navigation tab of MainActivity. They check its
 * five category tabs, the highlight page's banner and cards, paging on scroll, the province and
 * sort filters of a category page, and the rewards page. The static helpers work together as a
 * chain. privilegeTab selects the tab. page switches the inner TabLayout and finds the fragment
 * now in the pager. cards reads the titles of the RecyclerView's laid-out children, and tapCard
 * and scrollToEnd act on that list. cards sees only bound children, so the h2000dp qualifier gives
 * a tall screen on which whole lists are laid out.
 */
package com.lorvavo.tbb_vip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.lorvavo.tbb_vip.activity.MainActivity;
import com.lorvavo.tbb_vip.activity.WebDetail;
import com.lorvavo.tbb_vip.fragment.NewPrivilege;
import com.lorvavo.tbb_vip.fragment.RewardDetail;
import com.lorvavo.tbb_vip.fragment.VIPHightlight;
import com.lorvavo.tbb_vip.fragment.VipDetail;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The privilege tab: category tabs, the highlight page with its banner, a category page, the rewards page. */
@Config(qualifiers = "h2000dp")
public class PrivilegeTest extends PortalTestBase {

    /** The bottom navigation's tab 1, as the app selects it. */
    static NewPrivilege privilegeTab(MainActivity main) {
        ((AHBottomNavigation) main.findViewById(R.id.navigation)).setCurrentItem(1);
        // The cast makes the helper fail with ClassCastException when the selected fragment is not
        // a NewPrivilege, so callers get an implicit type check.
        return (NewPrivilege) current(main);
    }

    /** Selects a category tab (0 highlight, 1 food, 2 travel, 3 rewards, 4 shopping) and returns its page. */
    static View page(MainActivity main, int tab) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).select();
        // The search below needs the newly selected page to have a view inside the pager, so it
        // waits first.
        idleFor(1000);
        // Maps the tab index to the cat_id the page carries. For example, tab 4 (shopping) looks
        // for "3", and tab 3 (rewards) looks for "999".
        String cat = new String[]{"0", "1", "2", "999", "3"}[tab];
        for (Fragment page : current(main).getChildFragmentManager().getFragments()) {
            // The child manager can hold null entries, pages without a view and fragments outside
            // the pager. Only a fragment whose view sits directly in the pager counts.
            if (page == null || page.getView() == null || page.getView().getParent() != main.findViewById(R.id.pager)) continue;
            Bundle args = page.getArguments();
            // A page with no arguments still gets a category: a VIPHightlight counts as "0" and
            // any other as "999". For tab 3 this matches the rewards page even though it has no
            // cat_id.
            if (cat.equals(args != null ? args.getString("cat_id") : page instanceof VIPHightlight ? "0" : "999")) return page.getView();
        }
        // If no page matches, an AssertionError fails the test instead of returning null.
        throw new AssertionError("no page " + tab);
    }

    /** The card titles a list shows. */
    static List<String> cards(View page) {
        // Reads the RecyclerView's current children, not its adapter. Cards that are not laid out
        // do not appear, and the order is the on-screen order.
        RecyclerView rv = page.findViewById(R.id.recycler_view);
        String[] out = new String[rv.getChildCount()];
        // Each child's title comes from its card_vip_txt_name view.
        for (int i = 0; i < out.length; i++) out[i] = text(rv.getChildAt(i), R.id.card_vip_txt_name);
        return Arrays.asList(out);
    }

    /** Taps the card with this title, as a finger would (down and up on the list). */
    static void tapCard(View page, String title) {
        RecyclerView rv = page.findViewById(R.id.recycler_view);
        // If the title is not shown, indexOf gives -1, getChildAt returns null and the next line
        // throws a NullPointerException.
        View card = rv.getChildAt(cards(page).indexOf(title));
        // getX and getY are relative to the RecyclerView, so the point 5 px inside the card's
        // top-left corner is in the coordinate space the list's dispatchTouchEvent expects.
        float x = card.getX() + 5, y = card.getY() + 5;
        long t = SystemClock.uptimeMillis();
        // The down and up events share one downTime and one position, 50 ms apart, so the list
        // treats them as a tap rather than a drag.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The click handler's fragment transaction runs during this idle, so current(main) returns
        // the opened detail afterwards.
        idle();
    }

    /** Drags the list to its end, as a finger would, and lets what that starts run. */
    static void scrollToEnd(View page) {
        ((RecyclerView) page.findViewById(R.id.recycler_view)).scrollBy(0, 100000);
        // The list's scroll handling may start loading the next batch, and it runs here.
        idle();
    }

    /**
     * On an empty list this throws IndexOutOfBoundsException, because the index becomes -1.
     */
    static String last(List<String> cards) {
        return cards.get(cards.size() - 1);
    }

    @Test
    public void categoriesAsTabsEachWithItsPage() {
        MainActivity main = startMain();
        privilegeTab(main);
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Five tabs, in this order; the index mapping in page() relies on this order.
        assertEquals(5, tabs.getTabCount());
        assertEquals(Arrays.asList("Highlight", "Food & Drink", "Travel", "Rewards", "Shopping"), texts(tabs));

        // the first tab's page loads at once: the highlight cards
        assertEquals(Arrays.asList("10% off all drinks", "Buy 1 get 1 free noodles", "Win a trip to Phuket", "Cinema ticket",
                "Shopping deal 1"), cards(page(main, 0)).subList(0, 5));
        // The pages are visited out of order (travel, then food, then rewards). Each page() call
        // selects its tab again, so each list is read from its own page.
        assertEquals(Arrays.asList("Rooms from 990 THB", "Win a trip to Phuket", "Free breakfast for two"), cards(page(main, 2)));
        assertEquals(Arrays.asList("10% off all drinks", "Buy 1 get 1 free noodles"), cards(page(main, 1)));
        // The rewards page shows seven cards, the same seven listed in
        // rewardsTabOpensRewardDetail.
        assertEquals(7, cards(page(main, 3)).size());
    }

    @Test
    public void highlightBannerAndCardsOpenTheirDetail() {
        MainActivity main = startMain();
        privilegeTab(main);
        View highlight = page(main, 0);
        ViewPager banner = highlight.findViewById(R.id.banner);
        // The banner adapter holds two pages. The first opens a privilege and the second opens a
        // web page.
        assertEquals(2, banner.getAdapter().getCount());

        // a "content" banner opens its privilege
        banner.getChildAt(0).findViewById(R.id.image_display).performClick();
        Fragment detail = current(main);
        assertTrue(detail instanceof VipDetail);
        // The privilege id comes from the first banner's data.
        assertEquals("102", detail.getArguments().getString("vip_id"));
        main.onBackPressed();
        // Idling lets the back press pop the detail before the page is looked up again.
        idle();

        // any other banner opens its page
        highlight = page(main, 0);
        // After returning, the banner is fetched again from the newly found page instead of
        // reusing the earlier reference.
        banner = highlight.findViewById(R.id.banner);
        banner.getChildAt(1).findViewById(R.id.image_display).performClick();
        Intent web = nextStarted();
        assertEquals(WebDetail.class.getName(), web.getComponent().getClassName());
        // Only the end of the URL is checked, so the test does not depend on the host part.
        assertTrue(web.getStringExtra("url_post").endsWith("/banner/fiber"));

        // a reward card opens RewardDetail, a privilege card VipDetail
        tapCard(highlight, "Cinema ticket");
        detail = current(main);
        assertTrue(detail instanceof RewardDetail);
        assertEquals("201", detail.getArguments().getString("vip_id"));
        main.onBackPressed();
        idle();
        // The highlight page is looked up again after the back press before the second card is
        // tapped.
        tapCard(page(main, 0), "Win a trip to Phuket");
        detail = current(main);
        assertTrue(detail instanceof VipDetail);
        // campaign_type reaches the detail through its arguments, here "luckydraw" for the trip
        // card.
        assertEquals("luckydraw", detail.getArguments().getString("campaign_type"));
    }

    @Test
    public void highlightLoadsMoreOnScrollAndShowsItsListAgainAfterADetail() {
        MainActivity main = startMain();
        privilegeTab(main);
        View highlight = page(main, 0);
        scrollToEnd(highlight);  // the end of the first 20
        // The highlight page's toast text is "Loading ..." with a space before the dots. The
        // category pages use "Loading... ", and each assertion matches its page exactly.
        assertEquals("Loading ...", ShadowToast.getTextOfLatestToast());
        scrollToEnd(highlight);
        assertEquals("Shopping deal 20", last(cards(highlight)));  // the 24th and last
        tapCard(highlight, "Shopping deal 18");
        Fragment detail = current(main);
        assertTrue(detail instanceof VipDetail);
        // "Shopping deal 18" maps to id 318.
        assertEquals("318", detail.getArguments().getString("vip_id"));

        main.onBackPressed();
        idle();
        highlight = page(main, 0);  // the first page again, where the list was left, and more on scroll
        // After the detail, the restored list ends at "Shopping deal 16", which is fewer cards
        // than before it was left.
        assertEquals("Shopping deal 16", last(cards(highlight)));
        scrollToEnd(highlight);
        // A new scroll loads the rest again, up to the 24th card.
        assertEquals("Shopping deal 20", last(cards(highlight)));
    }

    @Test
    public void categoryLoadsMoreOnScroll() {
        MainActivity main = startMain();
        privilegeTab(main);
        // Tab 4 is shopping, which page() finds by cat_id "3".
        View shopping = page(main, 4);
        assertEquals("Shopping deal 1", cards(shopping).get(0));
        scrollToEnd(shopping);  // the end of the first 20
        assertEquals("Loading... ", ShadowToast.getTextOfLatestToast());
        scrollToEnd(shopping);
        // A category loads 25 cards in total, the first 20 and then five more.
        assertEquals("Shopping deal 25", last(cards(shopping)));
        // When the last batch arrives, a second toast replaces "Loading... ".
        assertEquals("Loading data completed ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoryShowsDistanceAndReloadsOnProvinceAndSort() {
        // With fine location granted, the app can read the last known location and show distances.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.79);  // Chiang Mai
        here.setLongitude(98.98);
        here.setTime(System.currentTimeMillis());
        // The fix is registered as the GPS provider's last known location, so a lookup of the last
        // location returns it.
        shadowOf((LocationManager) ctx.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainActivity main = startMain();
        privilegeTab(main);
        View travel = page(main, 2);
        assertEquals(Arrays.asList("Rooms from 990 THB", "Win a trip to Phuket", "Free breakfast for two"), cards(travel));
        RecyclerView rv = travel.findViewById(R.id.recycler_view);
        // The first card shows its distance from the point set above, rounded to one decimal with
        // a km unit.
        assertEquals("0.6 km", text(rv.getChildAt(0), R.id.txt_distance));

        Spinner prov = travel.findViewById(R.id.spin_prov);
        // The province spinner offers "All provinces" and "Nearby" before the provinces.
        assertEquals(Arrays.asList("All provinces", "Nearby", "Chiang Mai", "Phuket"), items(prov));
        // Index 3 is "Phuket", so only the Phuket card remains.
        prov.setSelection(3);
        idle();
        assertEquals(Arrays.asList("Win a trip to Phuket"), cards(travel));
        prov.setSelection(1);  // nearby: the nearest first
        idle();
        assertEquals(Arrays.asList("Rooms from 990 THB", "Free breakfast for two", "Win a trip to Phuket"), cards(travel));
        // Selecting index 0 returns to all provinces before sorting, so the sort applies to the
        // full list.
        prov.setSelection(0);
        idle();
        Spinner sort = travel.findViewById(R.id.spin_sort);
        // The option is picked by its label rather than a fixed index, so the test does not depend
        // on where "Latest" sits in the list.
        sort.setSelection(items(sort).indexOf("Latest"));
        idle();
        // Sorted by "Latest", the three travel cards come back in a different order from the
        // default.
        assertEquals(Arrays.asList("Free breakfast for two", "Win a trip to Phuket", "Rooms from 990 THB"), cards(travel));

        tapCard(travel, "Free breakfast for two");
        Fragment detail = current(main);
        assertTrue(detail instanceof VipDetail);
        // The tapped card opens VipDetail with id 105.
        assertEquals("105", detail.getArguments().getString("vip_id"));
    }

    @Test
    public void rewardsTabOpensRewardDetail() {
        MainActivity main = startMain();
        privilegeTab(main);
        View rewards = page(main, 3);
        // The seven rewards appear in alphabetical order by title.
        assertEquals(Arrays.asList("Cinema ticket", "Coffee coupon 50 THB", "Donate 20 points", "Member umbrella",
                "Online game credit", "Public Wi-Fi pass", "Smart TV 55 inch"), cards(rewards));
        tapCard(rewards, "Public Wi-Fi pass");
        Fragment detail = current(main);
        assertTrue(detail instanceof RewardDetail);
        assertEquals("206", detail.getArguments().getString("vip_id"));
        // The detail receives the reward's type ("service") next to its id.
        assertEquals("service", detail.getArguments().getString("reward_type"));
    }

    /**
     * Lists what the spinner's adapter holds, not what is on screen. String.valueOf turns
     * non-String items into their toString() text and a null item into "null".
     */
    private static List<String> items(Spinner spinner) {
        String[] out = new String[spinner.getAdapter().getCount()];
        // The adapter is asked for its count and each item in order, so the list matches the
        // adapter's positions.
        for (int i = 0; i < out.length; i++) out[i] = String.valueOf(spinner.getAdapter().getItem(i));
        return Arrays.asList(out);
    }
}
