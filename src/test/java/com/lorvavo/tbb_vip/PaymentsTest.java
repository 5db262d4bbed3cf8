/*
 * Drives the member's payment screens end to end through MainActivity, reached as startMain of the
 * base class reaches it, with the local portal server answering each request. Each test taps a
 * main-screen button or spinner. It then checks the fragment now shown, the intent the app asked
 * to start, or the latest dialog. Activities such as WebPayment or BarcodeWebview are built here
 * from the started intents, so their web view's content can be read. Stopping the portal midway
 * makes the next request fail, which is how the error states are reached.
 */
package com.lorvavo.tbb_vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.lorvavo.tbb_vip.activity.AdvPayment;
import com.lorvavo.tbb_vip.activity.BarcodeWebview;
import com.lorvavo.tbb_vip.activity.MainActivity;
import com.lorvavo.tbb_vip.activity.WebDetail;
import com.lorvavo.tbb_vip.activity.WebPayment;
import com.lorvavo.tbb_vip.fragment.HistoryPayment;
import com.lorvavo.tbb_vip.fragment.Member;
import com.lorvavo.tbb_vip.fragment.PaymentOnline;
import com.lorvavo.tbb_vip.model.PaymentDetail;
import com.lorvavo.tbb_vip.model.paymentModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

/** Paying bills, the payment history and the payment code of the member's accounts. */
public class PaymentsTest extends PortalTestBase {

    @Test
    public void payNowListsTheBillsAndPaysTheCheckedOnes() {
        MainActivity main = startMain();
        main.findViewById(R.id.button_pay_now).performClick();
        assertTrue(current(main) instanceof PaymentOnline);

        // The portal's "paynow" pop-up leads to advance payment at its page.
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.img).performClick();
        Intent adv = nextStarted();
        assertEquals(AdvPayment.class.getName(), adv.getComponent().getClassName());
        assertEquals("https://www.isp-portal.example/promotion/paynow", adv.getStringExtra("url"));

        // The first account is selected by default and both of its bills start checked, so the box
        // string reads YY.
        assertEquals("8800000001", ((Spinner) main.findViewById(R.id.spn_acc_payment)).getSelectedItem());
        ListView bills = main.findViewById(R.id.listv_outstand_detail);
        assertEquals("YY", checked(bills));
        // Each tap on a row flips its box, so two taps on row 0 turn it off and back on; the later
        // tap on row 1 is expected to leave only the second box checked.
        bills.performItemClick(null, 0, 0);
        assertEquals("NY", checked(bills));
        bills.performItemClick(null, 0, 0);
        assertEquals("YY", checked(bills));
        bills.performItemClick(null, 1, 1);
        assertEquals("NY", checked(bills));

        // Only the checked bill's ID travels to WebPayment, in the BillIDValue list.
        main.findViewById(R.id.btn_payonline).performClick();
        Intent pay = nextStarted();
        assertEquals(WebPayment.class.getName(), pay.getComponent().getClassName());
        assertEquals(Collections.singletonList("INV0001001"), pay.getSerializableExtra("BillIDValue"));
        // The activity is built from the very intent the app started; idle lets its post to the
        // portal return before the HTML it loaded with a base URL is read.
        Activity web = Robolectric.buildActivity(WebPayment.class, pay).setup().get();
        idle();
        String page = shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Payment completed") && page.contains("Amount: 599.00 THB"));
        // After paying, the model is expected to hold one bill for the account.
        assertEquals(1, paymentModel.getBillDetail("8800000001").size());

        // The boxes are unchecked through the list items rather than by taps, so no bill is chosen
        // and paying shows the choose_bill alert instead of starting a page.
        for (int i = 0; i < bills.getCount(); i++) ((PaymentDetail) bills.getItemAtPosition(i)).setCheckbox(false);
        main.findViewById(R.id.btn_payonline).performClick();
        assertEquals(ctx.getString(R.string.choose_bill), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Advance payment builds its page URL from the values stored at login and the selected
        // account.
        main.findViewById(R.id.btn_adv_pay).performClick();
        adv = nextStarted();
        Activity advPage = Robolectric.buildActivity(AdvPayment.class, adv).setup().get();
        assertEquals("https://www.netline.example/netline/advpayment/perYear/android/1001/8800000001/0/thai",
                shadowOf((WebView) advPage.findViewById(R.id.webView1)).getLastLoadedUrl());

        main.findViewById(R.id.btn_pay_another).performClick();
        assertEquals("https://member.isp.example/otherFav/1/1001/th", nextStarted().getStringExtra("url_post"));

        // A post that fails shows the error state, not a blank page.
        portal.stop();
        // The same intent is reused, so only the stopped portal differs from the first run.
        web = Robolectric.buildActivity(WebPayment.class, pay).setup().get();
        idle();
        assertTrue(texts(web.findViewById(R.id.layout_content_container)).contains("Something went wrong"));
    }

    @Test
    public void payNowWhenTheAccountsCannotLoadShowsTheErrorState() {
        MainActivity main = startMain();
        // The portal stops after the main screen is up, so only the payment screen's own account
        // request fails.
        portal.stop();
        main.findViewById(R.id.button_pay_now).performClick();
        assertTrue(current(main) instanceof PaymentOnline);
        assertTrue(texts(main.findViewById(R.id.layout_content_container)).contains("Something went wrong"));
    }

    @Test
    public void payNowForAnUnpaidAccountOpensThePayPage() {
        // Set before startMain so the login flow reads this status; with it, pay now starts a web
        // page and the Member fragment stays.
        portal.bcsStatus = "UNPAID";
        MainActivity main = startMain();
        main.findViewById(R.id.button_pay_now).performClick();
        Intent page = nextStarted();
        assertEquals(WebDetail.class.getName(), page.getComponent().getClassName());
        assertEquals("https://pay.provider.example/pay/8800000001", page.getStringExtra("url_post"));
        assertTrue(current(main) instanceof Member);
    }

    @Test
    public void anotherAccountInTheSpinnerOpensItsBillsAndTheLastRowThePayForAnotherPage() {
        MainActivity main = startMain();
        Spinner accounts = main.findViewById(R.id.spn_acc);
        // Index 2 opens the pay-for-another page; idleFor gives the spinner's posted selection
        // callback time to run.
        accounts.setSelection(2);
        idleFor(100);
        assertEquals("https://member.provider.example/otherFav/1/1001/th", nextStarted().getStringExtra("url_post"));

        // Index 1 switches to PaymentOnline with the second account preselected and its single
        // bill listed.
        accounts.setSelection(1);
        idleFor(100);
        assertTrue(current(main) instanceof PaymentOnline);
        assertEquals("8800000002", ((Spinner) main.findViewById(R.id.spn_acc_payment)).getSelectedItem());
        ListView bills = main.findViewById(R.id.listv_outstand_detail);
        assertEquals(1, bills.getCount());
        assertEquals("799.00", ((PaymentDetail) bills.getItemAtPosition(0)).getBalance());

        // An account whose lookup fails is told in an alert.
        portal.stop();
        ((Spinner) main.findViewById(R.id.spn_acc_payment)).setSelection(0);
        idleFor(100);
        assertEquals(ctx.getString(R.string.account_not_found2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void historyListsThePaymentsAndShowsOnesDetail() {
        MainActivity main = startMain();
        main.findViewById(R.id.button_payment_history).performClick();
        assertTrue(current(main) instanceof HistoryPayment);
        ListView history = main.findViewById(R.id.listv_history);
        // A history row shows invoice, date and amount, with the baht sign appended to the amount.
        assertEquals(2, history.getCount());
        assertEquals(Arrays.asList("INV0000912", "15/01/2024", "599.00฿"), texts(history.getAdapter().getView(0, null, history)));

        // Tapping row 1 opens a dialog whose list holds that payment's detail lines; the
        // description keeps its trailing space.
        history.performItemClick(null, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView detail = dialog.findViewById(R.id.lv_detail_his_pay);
        assertEquals(Arrays.asList("12/12/2023", "Monthly fee (Mobile banking) ", "599.00฿"),
                texts(detail.getAdapter().getView(0, null, detail)));
    }

    @Test
    public void paymentCodeShowsTheCodePageOfTheChosenAccount() {
        MainActivity main = startMain();
        // BarcodeWebview is built from the started intent to read the URL its web view loaded for
        // the selected account.
        main.findViewById(R.id.button_payment_code).performClick();
        Activity code = Robolectric.buildActivity(BarcodeWebview.class, nextStarted()).setup().get();
        assertEquals("https://pay.provider.example/barcode/8800000001/th",
                shadowOf((WebView) code.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    /** "Y" or "N" for each bill's check box as the list shows it. */
    private static String checked(ListView bills) {
        // Each row is built anew with a null convertView, so the box shows the item's current
        // state and not a recycled view's.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < bills.getCount(); i++) {
            CheckBox box = bills.getAdapter().getView(i, null, bills).findViewById(R.id.checkBox1);
            out.append(box.isChecked() ? "Y" : "N");
        }
        return out.toString();
    }
}
