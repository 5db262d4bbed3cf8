/*
 * Robolectric tests for the shops screen, reached as row 2 of the services list under
 * bottom-navigation item 3. One test reads the map's markers through getMapAsync, opens the nearby
 * list and a shop's detail, and checks the directions intent. The other searches by province,
 * opens shops from the result list, and checks that backing out before a shop's details arrive
 * leaves the result list in place. openShop, detail and click are shared steps, and each one
 * asserts the fragment type it expects.
 */
package com.lorvavo.tbb_vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.lorvavo.tbb_vip.activity.MainActivity;
import com.lorvavo.tbb_vip.fragment.Shop;
import com.lorvavo.tbb_vip.fragment.ShopDetail;
import com.lorvavo.tbb_vip.fragment.ShopNearbyList;
import com.lorvavo.tbb_vip.fragment.ShopSearch;
import com.lorvavo.tbb_vip.fragment.ShopSearchList;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShopsTest extends PortalTestBase {

    @Test
    public void mapShowsNearbyShopsAndTheListOpensADetailWithDirections() {
        MainActivity main = startMain();
        Fragment shop = openShop(main);
        // The one-element array lets the anonymous callback hand the map out, because a local it
        // captures must be effectively final.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) shop.getChildFragmentManager().findFragmentById(R.id.map_container))
                .getMapAsync(new OnMapReadyCallback() {
                    public void onMapReady(GoogleMap m) {
                        map[0] = m;
                    }
                });
        // The map callback is delivered during idle. Without it map[0] would still be null and the
        // loop below would throw.
        idle();
        List<String> markers = new ArrayList<>();
        // Each marker is recorded as "title / snippet", in the order getMarkers returns them.
        for (Marker m : map[0].getMarkers()) markers.add(m.getTitle() + " / " + m.getSnippet());
        assertEquals(Arrays.asList("Patong Shop / Tel. 076123456", "Nimman Shop / Tel. 053123456",
                "Siam Square Shop / Tel. 021234567", "Chatuchak Shop / Tel. 021234570"), markers);

        // The "list version" link replaces the map with ShopNearbyList.
        shop.getView().findViewById(R.id.txt_list_version).performClick();
        Fragment list = current(main);
        assertTrue(list instanceof ShopNearbyList);
        ListView lv = list.getView().findViewById(R.id.listv_shop);
        String tel = ctx.getString(R.string.tel);
        // A row shows the name, the address and the phone number, the last prefixed with the
        // localized tel label and " : ".
        assertEquals(Arrays.asList("Siam Square Shop", "Siam Square One, 2nd floor, Pathum Wan, Bangkok", tel + " : 021234567"),
                texts(lv.getChildAt(2)));

        click(lv, 2);
        View d = detail(main);
        // Siam Square Shop has three pictures in the detail's pager.
        assertEquals(3, ((ViewPager) d.findViewById(R.id.view_pager_vipdetail)).getAdapter().getCount());
        // Only the first seven texts are compared. Each field appears as its localized label, " :
        // " and the value.
        assertEquals(Arrays.asList("Siam Square Shop", ctx.getString(R.string.province) + " : Bangkok",
                ctx.getString(R.string.address) + " : Siam Square One, 2nd floor, Pathum Wan, Bangkok",
                ctx.getString(R.string.open) + " : 10:00-20:00", tel + " : 021234567", ctx.getString(R.string.fax) + " : 021234568",
                ctx.getString(R.string.remark)), texts(d).subList(0, 7));

        d.findViewById(R.id.btn_map).performClick();
        Intent chooser = nextStarted();
        // The directions button starts a chooser, and the wrapped intent is in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The destination is the shop's latitude and longitude in a daddr query.
        assertEquals("http://maps.google.com/maps?daddr=13.7455,100.534",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void searchByProvinceListsItsShopsAndOpensOne() {
        MainActivity main = startMain();
        openShop(main).getView().findViewById(R.id.btn_search_shop).performClick();
        Fragment search = current(main);
        assertTrue(search instanceof ShopSearch);
        Spinner spn = search.getView().findViewById(R.id.spn_province);
        // Three provinces are offered, with "Chiang Mai" at index 1.
        assertEquals(3, spn.getCount());
        assertEquals("Chiang Mai", spn.getItemAtPosition(1));
        // The search uses the spinner's initial selection, which returns two shops.
        search.getView().findViewById(R.id.btn_search).performClick();
        Fragment result = current(main);
        assertTrue(result instanceof ShopSearchList);
        ListView lv = result.getView().findViewById(R.id.listv_shop);
        assertEquals(2, lv.getCount());
        // The row's first text is the shop name.
        assertEquals("Chatuchak Shop", texts(lv.getChildAt(1)).get(0));

        click(lv, 1);
        View d = detail(main);
        // This shop's detail includes a day off and a titled remark, which the Siam Square Shop
        // detail above does not show.
        assertEquals(Arrays.asList("Chatuchak Shop", ctx.getString(R.string.province) + " : Bangkok",
                ctx.getString(R.string.address) + " : Phahonyothin Road, Chatuchak, Bangkok",
                ctx.getString(R.string.open) + " : 09:00-18:00", ctx.getString(R.string.dayoff) + " : Monday",
                ctx.getString(R.string.tel) + " : 021234570", ctx.getString(R.string.remark_title) + " : Card payment only"),
                texts(d).subList(0, 7));

        // A shop with a first and a third picture shows both.
        main.onBackPressed();
        // The first back press pops the detail and the second pops the result list, returning to
        // ShopSearch.
        main.onBackPressed();
        search = current(main);
        ((Spinner) search.getView().findViewById(R.id.spn_province)).setSelection(1);
        search.getView().findViewById(R.id.btn_search).performClick();
        lv = current(main).getView().findViewById(R.id.listv_shop);
        // The first Chiang Mai shop has only a first and a third picture, and the pager holds
        // both.
        click(lv, 0);
        assertEquals(2, ((ViewPager) detail(main).findViewById(R.id.view_pager_vipdetail)).getAdapter().getCount());

        // Back before a shop's details arrive returns to the list.
        main.onBackPressed();
        // After the back press, the list view is looked up again from the result list that is now
        // current.
        lv = current(main).getView().findViewById(R.id.listv_shop);
        // Runnables sent to AsyncTask are collected here instead of run, so the detail's load
        // stays pending.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        click(lv, 0);
        // The user presses back while the load is still held.
        main.onBackPressed();
        idleFor(1000);
        // The executor goes back to running tasks at once, then the held tasks run after the back
        // press has taken effect.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Runnable r : held) r.run();
        // The late result must not reopen the detail: the result list stays current.
        assertTrue(current(main) instanceof ShopSearchList);
    }

    /**
     * Row 2 of the services list is the shops entry.
     */
    private Fragment openShop(MainActivity main) {
        ((AHBottomNavigation) main.findViewById(R.id.navigation)).setCurrentItem(3);
        click(current(main).getView().findViewById(R.id.listv_services), 2);
        Fragment shop = current(main);
        assertTrue(shop instanceof Shop);
        return shop;
    }

    /**
     * The cast-free check fails the test with a clear assertion when the current fragment is not a
     * ShopDetail.
     */
    private static View detail(MainActivity main) {
        Fragment detail = current(main);
        assertTrue(detail instanceof ShopDetail);
        return detail.getView();
    }

    /**
     * Idles first so the row is laid out before getChildAt. The row index serves as both position
     * and id, and the second idle runs the click's transaction.
     */
    private static void click(ListView lv, int row) {
        idle();
        lv.performItemClick(lv.getChildAt(row), row, row);
        idle();
    }
}
