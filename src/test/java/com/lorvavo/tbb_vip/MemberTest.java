/*
 * Covers the member tab on the main screen. Each profile field shows its value and repeats it in a
 * detail dialog when tapped; the tests also check the account spinner, the balance, the unread
 * badge and editing the mobile number. A service opens its installed app, or its store page when
 * it cannot be launched, or a web page. Some services first show an offer dialog fetched from the
 * portal. An app is registered through the package manager shadow so the launch branch can be
 * taken.
 */
package com.lorvavo.tbb_vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvavo.tbb_vip.activity.MainActivity;
import com.lorvavo.tbb_vip.activity.WebDetail;
import com.lorvavo.tbb_vip.fragment.Member;
import com.lorvavo.tbb_vip.model.Member_model;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The member tab: the profile, the mobile number and the member's services. */
public class MemberTest extends PortalTestBase {

    @Test
    public void profileShowsTheMemberTheirAccountsAndUnreadCount() {
        MainActivity main = startMain();
        assertTrue(current(main) instanceof Member);
        // Ids and expected values are paired by index, and each field's value must also appear in
        // the dialog its tap opens.
        int[] ids = {R.id.txt_name, R.id.txt_address, R.id.txt_mobile, R.id.txt_pkg};
        String[] values = {"Somchai Demo", "99/1 Sukhumvit Road, Khlong Toei, Bangkok 10110", "0812345678", "Fiber 500/500 Mbps"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(values[i], text(main, ids[i]));
            main.findViewById(ids[i]).performClick();
            assertEquals(values[i], dialogText());
        }
        assertEquals("1250", text(main, R.id.txt_point));
        main.findViewById(R.id.btn_point_det).performClick();
        // The point detail dialog joins the expire label, a date, the expiring points and the
        // points label with single spaces.
        assertEquals(ctx.getString(R.string.expire) + " 31/12/2025 200 " + ctx.getString(R.string.profile_point), dialogText());

        Spinner accounts = main.findViewById(R.id.spn_acc);
        // The spinner has three entries: the member's two accounts and a final item for paying
        // another account. The first account is selected, and its balance is shown with grouping
        // and two decimals.
        assertEquals(3, accounts.getCount());
        assertEquals("8800000002", accounts.getItemAtPosition(1));
        assertEquals(ctx.getString(R.string.pay_for_another_acc), accounts.getItemAtPosition(2));
        assertEquals("8800000001", accounts.getSelectedItem());
        assertEquals("1,198.00", text(main, R.id.txt_balance));

        TextView unread = main.getSupportActionBar().getCustomView().findViewById(R.id.c_mess);
        // The unread count of 3 matches the model's starting total and makes the badge visible.
        assertEquals("3", unread.getText().toString());
        assertEquals(View.VISIBLE, unread.getVisibility());
    }

    @Test
    public void editMobileChecksTheNumberAndSendsItWithTheCurrentOne() {
        MainActivity main = startMain();
        main.findViewById(R.id.mobile_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText mobile = dialog.findViewById(R.id.edtMobile);
        // Five digits fail the ten-digit check, which sets an error on the field instead of
        // sending.
        mobile.setText("08123");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("Please input 10 digits mobile number", String.valueOf(mobile.getError()));

        // The portal takes the change only with the member's current number.
        mobile.setText("0898765432");
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
        assertEquals("Successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals("0898765432", text(main, R.id.txt_mobile));
        // The saved number is read back from the portal by member id, showing the change reached
        // the data layer and not only the screen.
        assertEquals("0898765432", Member_model.getMemberProfile("1001").get(0).get("mobile"));
    }

    @Test
    public void servicesOpenTheAppItsStorePageOrTheirPageAfterTheSeparator() {
        MainActivity main = startMain();
        ListView services = main.findViewById(R.id.listv_myservice);
        assertEquals(4, services.getAdapter().getCount());

        // Rows are clicked with a null view, so the click relies on the position alone.
        services.performItemClick(null, 0, 0);
        // With the app not installed, the first row opens its store page by package id.
        assertEquals("market://details?id=com.example.fibertv", nextStarted().getDataString());
        ShadowPackageManager pm = shadowOf(ctx.getPackageManager());
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.fibertv";
        // The package is installed and given a main launcher activity, so the same row can find an
        // entry point and start the app directly.
        pm.installPackage(app);
        ComponentName launcher = new ComponentName("com.example.fibertv", "com.example.fibertv.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addActivityIfNotPresent(launcher);
        pm.addIntentFilterForActivity(launcher, filter);
        services.performItemClick(null, 0, 0);
        assertEquals(launcher, nextStarted().getComponent());

        services.performItemClick(null, 1, 1);
        assertWebPage(nextStarted(), "https://www.isp-portal.example/service/cloud", "Cloud Storage");

        // A separator offer comes first, then its button opens the service.
        services.performItemClick(null, 2, 2);
        idle();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Music Plus", text(offer.getWindow().getDecorView(), R.id.tv_separate_title));
        // No page opens until the offer's button is pressed.
        assertNull(nextStarted());
        offer.findViewById(R.id.btn_spr_go).performClick();
        assertWebPage(nextStarted(), "https://www.isp-portal.example/service/music", "Music Plus");

        // With no offer from the portal the service opens at once.
        services.performItemClick(null, 3, 3);
        idle();
        assertWebPage(nextStarted(), "https://www.isp-portal.example/service/game", "Game Pass");
    }

    private static String dialogText() {
        // Reads the description text of the most recent dialog, as used by the profile field and
        // point dialogs.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_des);
    }

    private static void assertWebPage(Intent intent, String url, String title) {
        assertEquals(WebDetail.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url_post"));
        assertEquals(title, intent.getStringExtra("title"));
    }
}
