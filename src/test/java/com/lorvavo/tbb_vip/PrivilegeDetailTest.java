/*
 * Checks the privilege and reward detail screens reached from the privilege tab's category pages,
 * and the history of codes got there. Each test stores a service status through start and reaches
 * the main screen. It then opens a card by title with PrivilegeTest's helpers, taps get code, and
 * reads either the latest dialog's views or the intent the app asked to start. Tests that open
 * several cards go back to the tab or start a new main screen between them. Stopping the portal
 * sends the last history test down its failing path.
 */
package com.lorvavo.tbb_vip;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorvavo.tbb_vip.activity.MainActivity;
import com.lorvavo.tbb_vip.activity.WebDetail;
import com.lorvavo.tbb_vip.fragment.NewPrivilege;
import com.lorvavo.tbb_vip.model.initModel;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** VipDetail and RewardDetail (the code, reward and web campaign paths) and the history of codes. */
@Config(qualifiers = "h2000dp")
public class PrivilegeDetailTest extends PortalTestBase {

    /** The main screen of a member whose login stored this service status (vas_active, comment). */
    private MainActivity start(String vasActive) {
        // The status map is saved before startMain so the screens read it; vas_active decides
        // whether get code goes on, and comment is the text shown when it does not, as the N test
        // shows.
        HashMap<String, String> status = new HashMap<>();
        status.put("vas_active", vasActive);
        status.put("comment", "Your service is suspended");
        initModel.SaveBCSstatus(ctx, status);
        return startMain();
    }

    /** Opens the card with this title on a category tab of the privilege tab. */
    private Fragment open(MainActivity main, int tab, String title) {
        // The tab is opened only when the privilege page is not already shown, so after a back
        // press the card is tapped in place.
        if (!(current(main) instanceof NewPrivilege)) PrivilegeTest.privilegeTab(main);
        PrivilegeTest.tapCard(PrivilegeTest.page(main, tab), title);
        return current(main);
    }

    /**
     * Returns the latest dialog's decor view whether or not the click opened a new one, so callers
     * check what it holds.
     */
    private View getCode(Fragment detail) {
        detail.getView().findViewById(R.id.btn_get_code).performClick();
        idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Idles after each click so posted work and dialogs are in place before the next read.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    @Test
    public void detailShowsItsTextsMapAndPhone() {
        MainActivity main = start("Y");
        View v = open(main, 0, "Buy 1 get 1 free noodles").getView();
        assertEquals("Buy 1 get 1 free noodles", text(v, R.id.txt_topic_vipdetail));
        assertEquals("One code per member", text(v, R.id.txt_short_promote));
        assertEquals("Noodle House (Bangkok)", text(v, R.id.txt_store_name));
        assertEquals(2, ((ViewPager) v.findViewById(R.id.view_pager_vipdetail)).getAdapter().getCount());
        // The map link is started wrapped, with the maps intent kept under EXTRA_INTENT as a
        // chooser carries it; its destination is the store's latitude and longitude.
        click(v, R.id.txt_map);
        Intent map = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://maps.google.com/maps?daddr=13.7563,100.5018", map.getDataString());
        click(v, R.id.txt_contact_tel);
        Intent dial = nextStarted();
        // ACTION_DIAL only fills in the number, which needs no call permission.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021112222", dial.getDataString());
    }

    @Test
    public void offerConfirmsThenShowsTheCodeWhichIsThenReceived() {
        MainActivity main = start("Y");
        Fragment detail = open(main, 0, "Buy 1 get 1 free noodles");
        // The offer type asks first: the confirm dialog names the privilege, and btn_done accepts.
        View confirm = getCode(detail);
        assertEquals("Get a code for Buy 1 get 1 free noodles?", text(confirm, R.id.txt_des));
        click(confirm, R.id.btn_done);

        View code = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String c = text(code, R.id.txt_code);
        // Privilege codes start with P, and the dialog names the account the code was got for.
        assertTrue(c, c.startsWith("P"));
        assertEquals(main.getString(R.string.profile_acc_no) + " 8800000001", text(code, R.id.txt_acc_rw));
        // A second of clock lets the countdown tick, so the remaining time reads 23:59 and some
        // seconds.
        idleFor(1000);
        // the code is kept a day
        assertTrue(text(code, R.id.txt_countdown).matches(main.getString(R.string.time_remain) + " 23:5\\d:\\d\\d"));
        // The QR and barcode buttons each render the code into an image view.
        click(code, R.id.button_qrcode);
        assertEquals(c, text(code, R.id.txt_show_code));
        assertNotNull(((ImageView) code.findViewById(R.id.qr_code)).getDrawable());
        click(code, R.id.button_barcode);
        assertNotNull(((ImageView) code.findViewById(R.id.barcode)).getDrawable());

        // closing reloads the page: the code is now received
        click(code, R.id.btn_done);
        View v = current(main).getView();
        // Once received, the get-code button is hidden and the bottom line gives the date.
        assertEquals(View.GONE, v.findViewById(R.id.btn_get_code).getVisibility());
        assertTrue(text(v, R.id.txt_bottom_detail).startsWith("Received on "));
    }

    @Test
    public void offerWithoutConfirmationAndMemberWithoutService() {
        // With vas_active N the tap shows the stored comment as a toast and opens no dialog, so
        // the latest dialog is still the one from before.
        MainActivity main = start("N");
        Fragment detail = open(main, 2, "Free breakfast for two");
        Dialog before = ShadowDialog.getLatestDialog();
        detail.getView().findViewById(R.id.btn_get_code).performClick();
        assertEquals("Your service is suspended", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());

        // A second main screen with the service active gets the code with no confirm step.
        main = start("Y");
        View code = getCode(open(main, 2, "Free breakfast for two"));  // "507": no confirmation
        assertTrue(text(code, R.id.txt_code).startsWith("P"));
    }

    @Test
    public void webviewAndLuckyDrawOpenTheirPage() {
        MainActivity main = start("Y");
        Fragment detail = open(main, 2, "Rooms from 990 THB");
        // Web campaign types start WebDetail with a URL whose path carries the campaign ID and the
        // account.
        click(detail.getView(), R.id.btn_get_code);
        Intent web = nextStarted();
        assertEquals(WebDetail.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url_post").endsWith("/campaign/103/8800000001/1001/android/thai"));

        main.onBackPressed();
        idle();
        detail = open(main, 2, "Win a trip to Phuket");
        // The lucky draw type relabels the button and opens its own campaign page the same way.
        assertEquals(main.getString(R.string.lucky_draw), text(detail.getView(), R.id.btn_get_code));
        click(detail.getView(), R.id.btn_get_code);
        assertTrue(nextStarted().getStringExtra("url_post").endsWith("/campaign/104/8800000001/1001/android/thai"));
    }

    @Test
    public void rewardOfEachCodeType() {
        MainActivity main = start("Y");
        // A points reward confirms with its text and point cost; the code it gives starts with R.
        View d = getCode(open(main, 3, "Cinema ticket"));
        assertEquals("Redeem 100 points for a cinema ticket?", text(d, R.id.txt_des));
        assertEquals("100", text(d, R.id.txt_pt_cf));
        click(d, R.id.btn_done);
        d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(text(d, R.id.txt_code).startsWith("R"));

        main = startMain();
        d = getCode(open(main, 3, "Coffee coupon 50 THB"));
        assertEquals("Coffee coupon 50 THB", text(d, R.id.txt_des));  // no text: the promotion
        click(d, R.id.btn_done);
        d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // After confirming, the promotion is shown together with its store.
        assertEquals("Coffee coupon 50 THB from Coffee Corner", text(d, R.id.txt_des));
        assertTrue(text(d, R.id.txt_code).startsWith("R"));

        main = startMain();
        // Donation, goods and out-of-stock rewards answer in a single dialog with a message, with
        // no confirm step.
        d = getCode(open(main, 3, "Donate 20 points"));
        assertEquals("Thank you. Your points were donated to the Green Fund.", text(d, R.id.txt_detail_descrip));
        main = startMain();
        d = getCode(open(main, 3, "Member umbrella"));
        assertEquals("Pick up your umbrella at any provider shop.", text(d, R.id.txt_detail_descrip));
        main = startMain();
        d = getCode(open(main, 3, "Smart TV 55 inch"));
        assertEquals("Sorry, this reward is out of stock", text(d, R.id.txt_detail_descrip));

        main = startMain();
        // This type goes to a web redeem page instead of a dialog.
        open(main, 3, "Online game credit").getView().findViewById(R.id.btn_get_code).performClick();
        assertTrue(nextStarted().getStringExtra("url_post").contains("/reward/redeem/"));

        main = startMain();
        // The Wi-Fi pass shows the user name first; confirming opens an SMS dialog with the
        // member's phone filled in.
        d = getCode(open(main, 3, "Public Wi-Fi pass"));
        assertEquals(main.getString(R.string.username) + " : wifi1001", text(d, R.id.txt_des1));
        click(d, R.id.btn_done);
        d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("0812345678", text(d, R.id.edtSMS));
        // The toast is noted before sending: the send closes the dialog and shows no new toast.
        String toast = ShadowToast.getTextOfLatestToast();
        Dialog sms = ShadowDialog.getLatestDialog();
        click(d, R.id.btn_send_sms);
        assertFalse(sms.isShowing());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyListsTheCodesGotAndShowsOneAgain() {
        MainActivity main = start("Y");
        // A privilege code and a reward are got first so both history tabs have rows.
        View code = getCode(open(main, 2, "Free breakfast for two"));
        String c = text(code, R.id.txt_code);
        click(code, R.id.btn_done);
        main.onBackPressed();
        idle();
        getCode(open(main, 3, "Member umbrella"));
        main.onBackPressed();
        idle();

        // History is reached from the action bar's custom view.
        View bar = main.getSupportActionBar().getCustomView();
        click(bar, R.id.btn_history);
        View h = current(main).getView();
        assertTrue(texts(h).toString(), texts(h).contains("Valid on weekdays"));
        ListView list = h.findViewById(R.id.listv_vip_normal);
        // Tapping the first row shows that code again in a dialog, with its one-day countdown
        // still running.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        View again = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(c, text(again, R.id.txt_code));
        idleFor(1000);
        assertTrue(text(again, R.id.txt_countdown).matches(".* 23:5\\d:\\d\\d"));

        click(h, R.id.button_reward_history);
        assertTrue(texts(h).toString(), texts(h).contains("Redeem for 300 points"));
    }

    @Test
    public void historyCountsDownACodeKeptDaysAndKeepsItsRowsWhileReloading() {
        MainActivity main = start("Y");
        click(getCode(open(main, 2, "Free breakfast for two")), R.id.btn_done);
        main.onBackPressed();
        idle();
        // The cinema ticket needs two btn_done taps: one to confirm, one to close the code dialog.
        click(getCode(open(main, 3, "Cinema ticket")), R.id.btn_done);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_done);
        main.onBackPressed();
        idle();
        click(main.getSupportActionBar().getCustomView(), R.id.btn_history);
        View h = current(main).getView();
        ListView list = h.findViewById(R.id.listv_vip_normal);
        // Switching to the reward tab reloads the same list view, whose first row is then the
        // cinema ticket.
        click(h, R.id.button_reward_history);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idleFor(1000);
        // the cinema ticket's code is kept three days
        View code = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // 71:59 and some seconds is three days less the second just idled.
        assertTrue(text(code, R.id.txt_countdown), text(code, R.id.txt_countdown).matches(".* 71:59:5\\d"));
        click(code, R.id.btn_done);

        // a reload that gets nothing: a tap before it shows still reads the row shown
        click(h, R.id.button_priv_history);
        // The list now holds privilege rows; the portal stops before the reload.
        portal.stop();
        // No idle follows, so the reload's empty result has not reached the list when the tap
        // lands; the code request for that row then fails and shows a toast.
        h.findViewById(R.id.button_priv_history).performClick();
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertEquals("Cannot generate code , Please try again.", ShadowToast.getTextOfLatestToast());
    }
}
