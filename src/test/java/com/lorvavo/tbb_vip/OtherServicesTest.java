/*
 * Drives the Other tab's services list: the value-added products screen, the FAQ page whose
 * address ends with the app language, and the call-centre row that opens the dialler. A product
 * opens its installed app if it can be launched, otherwise its store page, or a web page when it
 * is a web product.
 */
package com.lorvavo.tbb_vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.lorvavo.tbb_vip.activity.MainActivity;
import com.lorvavo.tbb_vip.activity.WebDetail;
import com.lorvavo.tbb_vip.fragment.VASProduct;

import org.junit.Test;

import java.util.Arrays;

public class OtherServicesTest extends PortalTestBase {

    @Test
    public void vasProductsOpenTheAppItsStorePageOrTheirWebPage() {
        MainActivity main = startMain();
        // Row 1 of the services list opens the product screen.
        click(services(main), 1);
        Fragment vas = current(main);
        assertTrue(vas instanceof VASProduct);
        ListView lv = vas.getView().findViewById(R.id.listv_promotion);
        // Titles and subtitles are read in row order, two lines per product.
        assertEquals(Arrays.asList("Fiber TV app", "Live TV on your phone", "Cloud Storage", "100 GB for members"), texts(lv));

        click(lv, 0);
        // With no app installed, the first product opens its store page by package id.
        assertEquals("market://details?id=com.example.fibertv", nextStarted().getDataString());

        ComponentName tv = new ComponentName("com.example.fibertv", "com.example.fibertv.Main");
        // Registering an activity with a main launcher filter for the package makes the same
        // product open the app instead of the store.
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(tv);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(tv, launcher);
        click(lv, 0);
        assertEquals(tv, nextStarted().getComponent());

        click(lv, 1);
        Intent web = nextStarted();
        assertEquals(WebDetail.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.isp-portal.example/vas/cloud", web.getStringExtra("url_post"));
        assertEquals("Cloud Storage", web.getStringExtra("title"));
    }

    @Test
    public void faqOpensInTheAppsLanguageAndCallCenterDials() {
        MainActivity main = startMain();
        ListView services = services(main);
        click(services, 3);
        Intent faq = nextStarted();
        assertEquals(WebDetail.class.getName(), faq.getComponent().getClassName());
        // Under the default language the FAQ address ends in "thai".
        assertEquals("https://www.isp-support.example/help/faq/all/thai", faq.getStringExtra("url_post"));
        assertEquals(ctx.getString(R.string.list_faq), faq.getStringExtra("title"));

        // Writing "en" to the language preferences changes the suffix on the next click, without a
        // restart.
        ctx.getSharedPreferences("language", 0).edit().putString("lang", "en").commit();
        click(services, 3);
        assertEquals("https://www.isp-support.example/help/faq/all/en", nextStarted().getStringExtra("url_post"));

        click(services, 4);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Row 4 only opens the dialler with the number and places no call.
        assertEquals("tel:5550100", dial.getDataString());
    }

    private static ListView services(MainActivity main) {
        ((AHBottomNavigation) main.findViewById(R.id.navigation)).setCurrentItem(3);
        return current(main).getView().findViewById(R.id.listv_services);
    }

    private static void click(ListView lv, int row) {
        idle();
        // getChildAt returns only laid-out rows, so the index must be a visible row; the idle
        // before it lets the list finish laying out after the tab switch.
        lv.performItemClick(lv.getChildAt(row), row, row);
        idle();
    }
}
