/*
 * Exercises the privilege search reached from the privilege tab's action bar. It covers the
 * keyword and advanced forms, the nearby search, the result list with its province and sort
 * spinners and paged loading, and the map of results. Tests type into fields key by key, pick
 * spinner items by their text, and click through helpers that idle so results posted back to the
 * main thread are shown. Location tests set the shadow location manager or permissions before the
 * main screen starts. One of them drives the activity's lifecycle itself to mimic returning from
 * the settings.
 */
package com.lorvavo.tbb_vip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.lorvavo.tbb_vip.activity.MainActivity;
import com.lorvavo.tbb_vip.fragment.PrivSearchList;
import com.lorvavo.tbb_vip.fragment.PrivSearchMap;
import com.lorvavo.tbb_vip.fragment.VipDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The privilege search: by keyword, nearby and advanced, the result list with its spinners and its map. */
@Config(qualifiers = "h2000dp")
public class PrivilegeSearchTest extends PortalTestBase {

    /** The search screen, from the search button of the privilege tab's action bar. */
    private View searchScreen(MainActivity main) {
        // Opens the privilege tab, then taps the action bar's btn_back view, which here leads to
        // the search screen.
        PrivilegeTest.privilegeTab(main);
        main.getSupportActionBar().getCustomView().findViewById(R.id.btn_back).performClick();
        return current(main).getView();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** Types the text a key at a time, as the keyboard does. */
    private static void type(View root, int id, String keys) {
        // Appending a char at a time lets the field's input filters and watchers see each key as
        // typing would.
        EditText edit = root.findViewById(id);
        for (char c : keys.toCharArray()) edit.getText().append(c);
    }

    /**
     * Selects by item text; when no item matches, the selection stays as it was, and the idle
     * delivers the selection callback.
     */
    private static void select(View root, int id, String item) {
        Spinner spinner = root.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        idle();
    }

    @Test
    public void keywordOfLettersFindsPrivilegesThatOpenTheirDetail() {
        MainActivity main = startMain();
        View search = searchScreen(main);
        // Only the letters are expected to stay: the space, digit and ampersand are dropped.
        type(search, R.id.edt_s_priv_key, "noodle 1&");
        assertEquals("noodle", text(search, R.id.edt_s_priv_key));
        click(search, R.id.btn_search_pri);
        Fragment list = current(main);
        assertTrue(list instanceof PrivSearchList);
        assertEquals(Arrays.asList("Buy 1 get 1 free noodles"), PrivilegeTest.cards(list.getView()));
        PrivilegeTest.tapCard(list.getView(), "Buy 1 get 1 free noodles");
        Fragment detail = current(main);
        assertTrue(detail instanceof VipDetail);
        // The detail is opened with arguments naming the privilege and its campaign type.
        assertEquals("102", detail.getArguments().getString("vip_id"));
        assertEquals("offer", detail.getArguments().getString("campaign_type"));

        // the portal counts the results but fails to send them: an empty list instead of a crash
        main.onBackPressed();
        idle();
        main.onBackPressed();
        // With searchCode 502 the search is expected to give an empty list.
        portal.searchCode = "502";
        click(current(main).getView(), R.id.btn_search_pri);
        assertEquals(Arrays.asList(), PrivilegeTest.cards(current(main).getView()));
    }

    @Test
    public void locationTurnedOnFromTheSearchScreenThenItsPermissionIsAsked() {
        LocationManager location = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // Location is off before the main screen starts, so the search screen asks to turn it on.
        shadowOf(location).setLocationEnabled(false);
        storeAccount("demo", "demo1234");
        Robolectric.buildActivity(SplashLoad.class).setup();
        idleFor(5100);
        // The controller is kept so the test can drive the activity's lifecycle later.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        searchScreen(app.get());
        idle();
        // The positive button opens the system's location settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());

        shadowOf(location).setLocationEnabled(true);  // back from the settings
        // Pausing through resuming mimics coming back from the settings; the resumed screen then
        // asks for fine location.
        app.pause().stop().restart().resume();
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(app.get()).getLastRequestedPermission();
        assertNotNull(asked);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(asked.requestedPermissions));
    }

    @Test
    public void resultsFollowTheSpinnersAndShowOnTheMap() {
        MainActivity main = startMain();
        // A search with no keyword lists the default results.
        click(searchScreen(main), R.id.btn_search_pri);
        View list = current(main).getView();
        assertEquals(Arrays.asList("10% off all drinks", "Buy 1 get 1 free noodles", "Rooms from 990 THB", "Win a trip to Phuket",
                "Free breakfast for two", "Shopping deal 1"), PrivilegeTest.cards(list).subList(0, 6));
        PrivilegeTest.scrollToEnd(list);  // the end of the first 20 of 30
        assertEquals("Loading... ", ShadowToast.getTextOfLatestToast());
        // A second scroll loads the rest; the last card and the completion toast show the list is
        // whole.
        PrivilegeTest.scrollToEnd(list);
        assertEquals("Shopping deal 25", PrivilegeTest.last(PrivilegeTest.cards(list)));
        assertEquals("Loading data completed ", ShadowToast.getTextOfLatestToast());
        // The province spinner narrows the loaded cards to three, and Latest then reverses their
        // order.
        select(list, R.id.spin_prov, "Travel");
        assertEquals(Arrays.asList("Rooms from 990 THB", "Win a trip to Phuket", "Free breakfast for two"), PrivilegeTest.cards(list));
        select(list, R.id.spin_sort, "Latest");
        assertEquals(Arrays.asList("Free breakfast for two", "Win a trip to Phuket", "Rooms from 990 THB"), PrivilegeTest.cards(list));

        click(list, R.id.btn_priv_map);
        Fragment map = current(main);
        assertTrue(map instanceof PrivSearchMap);
        // A one-slot array carries the map out of the callback, since an anonymous class may only
        // capture effectively final locals.
        final GoogleMap[] google = new GoogleMap[1];
        ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map_container))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap m) {
                        google[0] = m;
                    }
                });
        // The idle lets getMapAsync deliver the map before its markers are read.
        idle();
        List<String> titles = new ArrayList<>();
        for (Marker marker : google[0].getMarkers()) titles.add(marker.getTitle());
        // Markers follow the list's current filtered and sorted order.
        assertEquals(Arrays.asList("Free breakfast for two", "Win a trip to Phuket", "Rooms from 990 THB"), titles);
        // An info window tap on the second marker opens that privilege's detail.
        google[0].getOnInfoWindowClickListener().onInfoWindowClick(google[0].getMarkers().get(1));
        idle();
        assertEquals("104", current(main).getArguments().getString("vip_id"));
    }

    @Test
    public void advancedSearchThenNearbyFromWhereTheMemberIs() {
        // Permission is granted and a last known fix is set before startMain, so the nearby search
        // has a location to use.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.79);  // Chiang Mai
        here.setLongitude(98.98);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainActivity main = startMain();
        click(searchScreen(main), R.id.txt_priv_adv_search);
        View adv = current(main).getView();
        // The province, category, sort and keyword together narrow the search to a single card.
        select(adv, R.id.spn_s_pri_prov, "Bangkok");
        select(adv, R.id.spn_s_priv_cat, "Food & Drink");
        select(adv, R.id.spn_s_sort, "Latest");
        type(adv, R.id.edt_s_adv_priv_key, "drinks");
        click(adv, R.id.btn_search_pri);
        assertEquals(Arrays.asList("10% off all drinks"), PrivilegeTest.cards(current(main).getView()));

        // Two backs return to the search screen for the nearby search.
        main.onBackPressed();
        idle();
        main.onBackPressed();
        View search = current(main).getView();
        click(search, R.id.btn_search_pri_near);
        View list = current(main).getView();
        // Nearby results come in a different order from the keyword search, and the list shows
        // distances such as 0.6 km.
        assertEquals(Arrays.asList("Rooms from 990 THB", "Free breakfast for two", "Buy 1 get 1 free noodles",
                "10% off all drinks", "Shopping deal 1"), PrivilegeTest.cards(list).subList(0, 5));
        assertTrue(texts(list).contains("0.6 km"));
    }
}
