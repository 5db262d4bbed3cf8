/*
 * Exercises the settings list on the Other tab, where row 0 is language, row 1 is about and row 2
 * is logout. The language chooser restarts the main screen in the chosen locale, and the about row
 * shows the version. Logout asks for confirmation before removing the stored account and opening
 * login.
 */
package com.lorvavo.tbb_vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.lorvavo.tbb_vip.activity.LoginActivity;
import com.lorvavo.tbb_vip.activity.MainActivity;
import com.lorvavo.tbb_vip.model.changeLanguage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The settings list of the Other tab: language, about, logout. */
public class OtherSettingsTest extends PortalTestBase {

    /** The Other tab's settings list on the main screen. */
    private static ListView settings(MainActivity main) {
        ((AHBottomNavigation) main.findViewById(R.id.navigation)).setCurrentItem(3);
        return current(main).getView().findViewById(R.id.listv_setting);
    }

    private static void click(ListView list, int position) {
        // A fresh row view is made from the adapter, so the click does not depend on the list
        // having laid out its children.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Chooses a language (0 Thai, 1 English) and returns the restarted main screen. */
    private MainActivity chooseLanguage(MainActivity main, int item) {
        click(settings(main), 0);
        // Choosing an item in the dialog applies the language, after which the main screen
        // finishes and starts a new copy of itself.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
        assertTrue(main.isFinishing());
        Intent restart = nextStarted();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent is built into a new activity so its title is drawn under the new
        // locale.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        idle();
        return restarted;
    }

    private static String title(MainActivity main) {
        return text(main.getSupportActionBar().getCustomView(), R.id.action_bar_title);
    }

    @Test
    public void languageRestartsMainInTheChosenLanguage() {
        // Item 1 stores "en", and the member tab title then reads "Member".
        MainActivity english = chooseLanguage(startMain(), 1);
        assertEquals("en", changeLanguage.getLocale(ctx));
        assertEquals("Member", title(english));
        // Choosing item 0 from the English screen switches back to "th" and the Thai title.
        MainActivity thai = chooseLanguage(english, 0);
        assertEquals("th", changeLanguage.getLocale(ctx));
        assertEquals("สมาชิก", title(thai));
    }

    @Test
    public void aboutShowsTheVersion() {
        ListView settings = settings(startMain());
        // The about row shows the short version 1.0, while its dialog shows the full 1.0.1.
        assertEquals("1.0", text(settings.getAdapter().getView(1, null, settings), R.id.lang));
        click(settings, 1);
        assertEquals("version 1.0.1", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_des));
    }

    @Test
    public void logoutAsksThenRemovesTheAccountAndOpensLogin() {
        MainActivity main = startMain();
        ListView settings = settings(main);
        click(settings, 2);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.exit), text(ask.getWindow().getDecorView(), R.id.txt_des));
        // Cancel closes the dialog, keeps the single stored account and starts nothing.
        ask.findViewById(R.id.btn_cancel).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertEquals(1, accounts().length);
        assertNull(nextStarted());

        click(settings, 2);
        // Confirming removes the account, starts login and finishes the main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        idle();
        assertEquals(0, accounts().length);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
