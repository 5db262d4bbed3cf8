/*
 * Checks that the advance-payment screen loads a page built from the member id and account in its
 * launch intent, ending in a suffix taken from the app language. It also checks that the toolbar
 * shows the advance-payment title.
 */
package com.lorvavo.tbb_vip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lorvavo.tbb_vip.activity.AdvPayment;
import com.lorvavo.tbb_vip.model.changeLanguage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AdvPaymentTest extends PortalTestBase {

    private String openedUrl(String lang) {
        ActivityController<AdvPayment> probe = Robolectric.buildActivity(AdvPayment.class,
                new Intent().putExtra("acc", "8800000001").putExtra("member_id", "1001"));
        // The language is set on the built but not yet created activity, so it is already in force
        // when setup loads the page.
        changeLanguage.changeLang(lang, probe.get());
        AdvPayment activity = probe.setup().get();
        assertEquals(activity.getString(R.string.button_adv_pay), text(activity, R.id.toolbar_title));
        return shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    @Test
    public void opensTheAdvancePaymentPageForTheAccountInTheAppLanguage() {
        String base = "https://www.netline.example/netline/advpayment/perYear/android/1001/8800000001/0/";
        // Language code "th" yields the suffix "thai", while "en" is used unchanged.
        assertEquals(base + "thai", openedUrl("th"));
        assertEquals(base + "en", openedUrl("en"));
    }
}
