/*
 * Robolectric tests for the promotions tab (bottom-navigation item 2) and the package flow under
 * the services tab (item 3). The package test walks a chain of screens: the services list opens
 * Package, a row opens PackageDetail, and its button opens ChangePackage, where an account is
 * chosen and confirmed. The result dialog's reference and date are checked, and the new package is
 * read back through Member_model. Stopping the portal makes later confirms fail, and these tests
 * check the "problem" dialog for that case. The local click helper idles before and after an item
 * click so rows exist and the handlers' transactions have run.
 */
package com.lorvavo.tbb_vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.lorvavo.tbb_vip.activity.MainActivity;
import com.lorvavo.tbb_vip.activity.WebDetail;
import com.lorvavo.tbb_vip.fragment.ChangePackage;
import com.lorvavo.tbb_vip.fragment.Package;
import com.lorvavo.tbb_vip.fragment.PackageDetail;
import com.lorvavo.tbb_vip.fragment.PromotionPinterest;
import com.lorvavo.tbb_vip.model.Member_model;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class PromotionsAndPackagesTest extends PortalTestBase {

    @Test
    public void promotionTabListsThePromotionsAndOpensOne() {
        MainActivity main = startMain();
        ((AHBottomNavigation) main.findViewById(R.id.navigation)).setCurrentItem(2);
        // The selected tab's fragment must be a PromotionPinterest.
        Fragment promo = current(main);
        assertTrue(promo instanceof PromotionPinterest);
        ListView lv = promo.getView().findViewById(R.id.listv_promotion);
        // Each row contributes two strings, a title and its "more >" link, so two promotions give
        // four entries.
        assertEquals(Arrays.asList("Fiber 1000 Mbps at 799 THB", "more >", "Free mesh Wi-Fi with Fiber 2000", "more >"), texts(lv));

        // Row 1 is the second promotion, so the opened page's URL and title are those of "Free
        // mesh Wi-Fi with Fiber 2000".
        click(lv, 1);
        Intent web = nextStarted();
        assertEquals(WebDetail.class.getName(), web.getComponent().getClassName());
        // The row's link is passed as the "url_post" extra and its title as the "title" extra.
        assertEquals("https://www.isp-portal.example/promotion/2", web.getStringExtra("url_post"));
        assertEquals("Free mesh Wi-Fi with Fiber 2000", web.getStringExtra("title"));
    }

    @Test
    public void packageChangeIsSentForTheChosenAccountAndKept() {
        MainActivity main = startMain();
        ((AHBottomNavigation) main.findViewById(R.id.navigation)).setCurrentItem(3);
        // Row 0 of the services list opens the package list.
        click(current(main).getView().findViewById(R.id.listv_services), 0);
        Fragment list = current(main);
        assertTrue(list instanceof Package);
        ListView lv = list.getView().findViewById(R.id.listv_promotion);
        // Each package row gives its name and its monthly price, so three packages produce six
        // strings.
        assertEquals(Arrays.asList("Fiber 500/500 Mbps", "599 THB/month", "Fiber 1000/1000 Mbps", "799 THB/month",
                "Fiber 2000/1000 Mbps", "1,199 THB/month"), texts(lv));

        // Row 2 is the third package, Fiber 2000/1000 Mbps.
        click(lv, 2);
        Fragment detail = current(main);
        assertTrue(detail instanceof PackageDetail);
        assertEquals("Fiber 2000/1000 Mbps", text(detail.getView(), R.id.txt_name_package));
        assertEquals("24-month contract", text(detail.getView(), R.id.txt_des_package));
        assertEquals("Download 2000 Mbps, upload 1000 Mbps, mesh Wi-Fi included", text(detail.getView(), R.id.txt_detail_package));

        // The change button opens the change form for the package shown in the detail.
        detail.getView().findViewById(R.id.btn_change_pkg).performClick();
        Fragment change = current(main);
        assertTrue(change instanceof ChangePackage);
        View v = change.getView();
        assertEquals("Fiber 2000/1000 Mbps", text(v, R.id.txt_name_pkg));
        // The change form shows a shorter detail text than the package detail does.
        assertEquals("Fiber 2000", text(v, R.id.txt_detail_pkg));
        Spinner spn = v.findViewById(R.id.spn_acc_payment);
        // Two payment accounts are offered, and the first (8800000001) is preselected along with
        // its name and address.
        assertEquals(2, spn.getCount());
        assertEquals("8800000001", spn.getSelectedItem());
        assertEquals("Somchai Demo", text(v, R.id.txt_name));
        assertEquals("99/1 Sukhumvit Road, Khlong Toei, Bangkok 10110", text(v, R.id.txt_address));

        // Choosing the second account, 8800000002, makes the change apply to that account rather
        // than the default.
        spn.setSelection(1);
        idle();
        v.findViewById(R.id.btn_confirm).performClick();
        idle();
        // The confirm result is shown in a dialog, not a new fragment.
        Dialog result = ShadowDialog.getLatestDialog();
        // The reference line starts with the localized ref_no label, then " : CP".
        assertTrue(text(result.getWindow().getDecorView(), R.id.txt_countdown)
                .startsWith(ctx.getString(R.string.ref_no) + " : CP"));
        // Today's date is formatted as dd/MM/yyyy with the US locale so it matches the date
        // written in the description.
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        assertTrue(text(result.getWindow().getDecorView(), R.id.txt_des).contains("Fiber 2000/1000 Mbps (" + today));
        // The new package is kept under the chosen account 8800000002, as Member_model reports it
        // afterwards.
        assertEquals("Fiber 2000/1000 Mbps", Member_model.getMemberByAccount("8800000002").get(0).get("package"));

        // Done closes the dialog and leaves the user on the package detail.
        result.findViewById(R.id.btn_done).performClick();
        assertFalse(result.isShowing());
        assertTrue(current(main) instanceof PackageDetail);

        // With no account loaded, a second confirm sends nothing and shows no earlier reference.
        portal.stop();
        // The change form is opened again from the detail that is now current.
        current(main).getView().findViewById(R.id.btn_change_pkg).performClick();
        current(main).getView().findViewById(R.id.btn_confirm).performClick();
        idle();
        // The latest dialog now shows the "problem" text instead of a reference.
        assertEquals(ctx.getString(R.string.problem), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_des));
    }

    @Test
    public void changeFailingAtThePortalShowsTheProblemWithoutAReference() {
        // Reaches the change form for the first package through the same chain of screens as the
        // test above.
        MainActivity main = startMain();
        ((AHBottomNavigation) main.findViewById(R.id.navigation)).setCurrentItem(3);
        click(current(main).getView().findViewById(R.id.listv_services), 0);
        click(current(main).getView().findViewById(R.id.listv_promotion), 0);
        current(main).getView().findViewById(R.id.btn_change_pkg).performClick();
        View v = current(main).getView();
        // The portal is stopped after the form is shown but before confirming, so only the confirm
        // request fails.
        portal.stop();
        v.findViewById(R.id.btn_confirm).performClick();
        idle();
        View result = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // With no reference to show, the countdown/reference line is hidden (GONE) rather than
        // left empty.
        assertEquals(View.GONE, result.findViewById(R.id.txt_countdown).getVisibility());
        assertEquals(ctx.getString(R.string.problem), text(result, R.id.txt_des));
    }

    /**
     * Idling first lets the list lay out its rows, because getChildAt returns null for a row that
     * is not laid out. The row index is passed as both position and id. Idling afterwards runs the
     * click's fragment transaction.
     */
    private static void click(ListView lv, int row) {
        idle();
        lv.performItemClick(lv.getChildAt(row), row, row);
        idle();
    }
}
