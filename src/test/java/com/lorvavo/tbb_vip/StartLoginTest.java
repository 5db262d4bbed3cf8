/*
 * Robolectric tests for the app's start and login. SplashLoad checks the network, compares the
 * portal's version and priority, and, when an account is stored, logs in with it. The login screen
 * validates its fields, logs in, switches language and opens web pages. The tests steer outcomes
 * by setting portal fields (version, priority, loginCode), stopping or redirecting it, and storing
 * accounts. loginScreen goes through SplashLoad's wait to reach the login screen exactly as a user
 * would. startedClass and classOf turn the next started intent into its activity class for
 * assertions.
 */
package com.lorvavo.tbb_vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorvavo.tbb_vip.activity.LoginActivity;
import com.lorvavo.tbb_vip.activity.MainActivity;
import com.lorvavo.tbb_vip.activity.WebDetail;
import com.lorvavo.tbb_vip.fragment.Member;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.model.initModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** SplashLoad's start checks and auto-login, and the login screen. */
public class StartLoginTest extends PortalTestBase {

    /**
     * The idle after setup lets the start checks post their results and any alerts.
     */
    private SplashLoad splash() {
        SplashLoad splash = Robolectric.buildActivity(SplashLoad.class).setup().get();
        idle();
        return splash;
    }

    /**
     * Returns the most recently shown alert, which can be one from earlier in the test.
     */
    private static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The message is read through the shadow because AlertDialog does not expose its message text.
     */
    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Idling after the click runs what the button starts, such as an activity start or finishing
     * the splash.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Returns null when nothing was started, so tests can assert that no screen opened.
     */
    private Class<?> startedClass() {
        Intent next = nextStarted();
        return next == null ? null : classOf(next);
    }

    /**
     * An unknown class name becomes an AssertionError, so the test fails instead of erroring.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The login screen as the app opens it: no stored account, SplashLoad, the 5 s splash. */
    private LoginActivity loginScreen() {
        splash();
        // 5100 ms lets the 5 s splash delay run out with a margin.
        idleFor(5100);
        Intent next = nextStarted();
        assertEquals(LoginActivity.class, classOf(next));
        // The intent SplashLoad started is used to build the login screen, so it gets the same
        // extras.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        idle();
        return login;
    }

    private void login(LoginActivity login, String user, String pass) {
        ((EditText) login.findViewById(R.id.edt_usr)).setText(user);
        ((EditText) login.findViewById(R.id.edt_pwd)).setText(pass);
        login.findViewById(R.id.btn_login).performClick();
        idle();
    }

    @Test
    public void noNetworkShowsTheNoConnectionAlert() {
        // With no active network info, SplashLoad treats the device as offline.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        splash();
        assertEquals(ctx.getString(R.string.no_internet_connection), message(alert()));
        idleFor(5100);
        // Offline, SplashLoad does not go on to any screen even after the splash delay.
        assertNull(nextStarted());
    }

    @Test
    public void anotherVersionOffersUpdateOrCancelWhichGoesOnToLogin() {
        // A portal version that differs from the app's own triggers the update alert.
        portal.version = "2.0";
        SplashLoad splash = splash();
        AlertDialog dialog = alert();
        assertTrue(message(dialog).contains("(2.0)"));
        // At normal priority the negative button reads "Cancel" and the app carries on.
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        idleFor(5100);
        assertEquals(LoginActivity.class, startedClass());
        // Cancel leads on to the login screen and finishes the splash.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void highPriorityUpdateOffersExitAndUpdateOpensTheStore() {
        // With "high" priority the negative button becomes "Exit" and closes the app without
        // opening another screen.
        portal.version = "2.0";
        portal.priority = "high";
        SplashLoad splash = splash();
        assertEquals("Exit", alert().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(alert(), AlertDialog.BUTTON_NEGATIVE);
        idleFor(5100);
        assertTrue(splash.isFinishing());
        assertNull(nextStarted());

        // A second SplashLoad in the same test gets a new alert, and its positive button opens the
        // store.
        splash = splash();
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the app's package id.
        assertEquals("market://details?id=com.lorvavo.tbb_vip", store.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void acceptedStoredAccountSavesTokenAndCredentialsAndOpensMain() {
        storeAccount("demo", "demo1234");
        splash();
        idleFor(5100);
        assertEquals(MainActivity.class, startedClass());
        String token = FirebaseInstanceId.getInstance().getToken();
        // The saved token entry starts with the account number, "/android/" and the Firebase
        // token.
        assertTrue(portal.savedTokens.get(0).startsWith("8800000001/android/" + token));
        SharedPreferences prefs = ctx.getSharedPreferences("share.inc.tbb", Context.MODE_PRIVATE);
        // The preferences hold AESEncode outputs, so the test compares them against fresh
        // encodings of the same inputs.
        assertEquals(initModel.AESEncode("demo"), prefs.getString("user_account", null));
        assertEquals(initModel.AESEncode("demo1234"), prefs.getString("pwd_account", null));
    }

    @Test
    public void refusedStoredAccountIsRemovedButKeptOn502() {
        storeAccount("demo", "old-password");
        splash();
        idleFor(5100);
        // A refused password removes the stored account and shows pass_wrong, and OK goes on to
        // the login screen.
        assertEquals(0, accounts().length);
        assertEquals(ctx.getString(R.string.pass_wrong), message(alert()));
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class, startedClass());

        // With login code "502" the stored account is kept and the portal's own message is shown.
        portal.loginCode = "502";
        storeAccount("demo", "demo1234");
        splash();
        idleFor(5100);
        assertEquals(1, accounts().length);
        assertEquals("Service unavailable", message(alert()));
    }

    @Test
    public void unreachablePortalWarnsAndKeepsTheAccount() {
        storeAccount("demo", "demo1234");
        // Port 1 on localhost is pointed at so that connections to the portal fail.
        System.setProperty("portal.url", "http://127.0.0.1:1");
        splash();
        // The first alert is the general "problem" text. After the splash delay, not_con_server
        // replaces it, and the stored account is kept.
        assertEquals(ctx.getString(R.string.problem), message(alert()));
        idleFor(5100);
        assertEquals(ctx.getString(R.string.not_con_server), message(alert()));
        assertEquals(1, accounts().length);
    }

    @Test
    public void emptyFieldShowsItsError() {
        LoginActivity login = loginScreen();
        // A user name of only a space counts as empty, so only that field gets an error.
        login(login, " ", "demo1234");
        EditText user = login.findViewById(R.id.edt_usr);
        // The error text is the field's hint, a space and the localized "invalid" word.
        assertEquals(user.getHint() + " " + login.getString(R.string.invalid), user.getError().toString());
        assertNull(((EditText) login.findViewById(R.id.edt_pwd)).getError());
        assertNull(nextStarted());
    }

    @Test
    public void wrongPasswordShowsTheAlert() {
        LoginActivity login = loginScreen();
        login(login, "demo", "nope");
        assertEquals(login.getString(R.string.pass_wrong), message(alert()));
        // A refused login on this screen stores no account and opens nothing.
        assertEquals(0, accounts().length);
        assertNull(nextStarted());
    }

    @Test
    public void rightLoginStoresAccountAndOpensMainOnMemberTab() {
        LoginActivity login = loginScreen();
        // The space in "de mo" is dropped: the account is stored under the name "demo".
        login(login, "de mo", "demo1234");
        assertEquals(1, accounts().length);
        AccountManager am = AccountManager.get(ctx);
        assertEquals("demo", accounts()[0].name);
        // member_id and account_num from the login are kept as the account's user data.
        assertEquals("1001", am.getUserData(accounts()[0], "member_id"));
        assertEquals("8800000001", am.getUserData(accounts()[0], "account_num"));
        assertTrue(portal.savedTokens.get(0).startsWith("8800000001/android/" + FirebaseInstanceId.getInstance().getToken()));
        // The login also saves the loaded status, here with vas_active "Y".
        assertEquals("Y", initModel.LoadBCSstatus(ctx).get("vas_active"));
        Intent main = nextStarted();
        assertEquals(MainActivity.class, classOf(main));
        assertTrue(login.isFinishing());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // MainActivity opens with the Member fragment current.
        assertTrue(current(activity) instanceof Member);
    }

    @Test
    public void registerAndForgotPasswordOpenWebDetail() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.register).performClick();
        Intent register = nextStarted();
        assertEquals(WebDetail.class, classOf(register));
        // The register link is fixed to "en" in this check, while the recovery link below appends
        // Constant.CUR_LANG.
        assertEquals("https://www.provider.example/portal/register/newcus/1/android/en", register.getStringExtra("url_post"));
        assertEquals(login.getString(R.string.register), register.getStringExtra("title"));

        login.findViewById(R.id.forgot_pwd).performClick();
        Intent forgot = nextStarted();
        assertEquals(WebDetail.class, classOf(forgot));
        assertEquals("https://www.provider.example/portal/accounts/recovery/" + Constant.CUR_LANG, forgot.getStringExtra("url_post"));
        assertEquals(login.getString(R.string.title_forgot_pwd), forgot.getStringExtra("title"));
    }

    @Test
    public void languageButtonSwitchesBetweenThaiAndEnglish() {
        LoginActivity login = loginScreen();
        assertEquals("Register", text(login, R.id.register));
        // The language button shows the code of the language it switches to, not the current one.
        assertEquals("th", text(login, R.id.lang));
        login.findViewById(R.id.lang).performClick();
        assertEquals("สมัครสมาชิก", text(login, R.id.register));
        // Hints change as well as labels, so the switch reloads the whole screen's texts.
        assertEquals("รหัสผ่าน", ((EditText) login.findViewById(R.id.edt_pwd)).getHint().toString());
        assertEquals("en", text(login, R.id.lang));
        // A second press switches back, which shows the switch toggles between the two languages.
        login.findViewById(R.id.lang).performClick();
        assertEquals("Register", text(login, R.id.register));
        assertEquals("th", text(login, R.id.lang));
    }
}
