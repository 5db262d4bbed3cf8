package com.lorvavo.tbb_vip;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.lorvavo.tbb_vip.activity.LoginActivity;
import com.lorvavo.tbb_vip.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app: the portal stand-in, then SplashLoad under Robolectric, and prints the screen it
 * reaches with its texts. Given -Duser=... -Dpass=..., it logs in on the login screen and prints the
 * main screen. Run with: mvn -q test -Dtest=Start [-Duser=demo -Dpass=demo1234]
 * Not part of the test suite (its name matches no test pattern).
 */
public class Start extends PortalTestBase {

    @Test
    public void start() {
        System.out.println("Portal stand-in at " + portal.url());
        Robolectric.buildActivity(SplashLoad.class).setup();
        idleFor(5100);
        Intent next = nextStarted();
        if (next == null) {
            System.out.println("SplashLoad stayed (no screen started)");
            return;
        }
        Activity screen = next.getComponent().getClassName().equals(MainActivity.class.getName())
                ? Robolectric.buildActivity(MainActivity.class, next).setup().get()
                : Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        idle();
        print(screen);
        String user = System.getProperty("user");
        String pass = System.getProperty("pass");
        if (screen instanceof LoginActivity && user != null && pass != null) {
            ((EditText) screen.findViewById(R.id.edt_usr)).setText(user);
            ((EditText) screen.findViewById(R.id.edt_pwd)).setText(pass);
            screen.findViewById(R.id.btn_login).performClick();
            idle();
            Intent main = nextStarted();
            if (main == null || !main.getComponent().getClassName().equals(MainActivity.class.getName())) {
                System.out.println("Login did not open the main screen");
                print(screen);
                return;
            }
            print(Robolectric.buildActivity(MainActivity.class, main).setup().get());
        }
    }

    private void print(Activity screen) {
        idle();
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        if (screen instanceof AppCompatActivity && ((AppCompatActivity) screen).getSupportActionBar() != null
                && ((AppCompatActivity) screen).getSupportActionBar().getCustomView() != null) {
            System.out.println("[action bar] " + texts(((AppCompatActivity) screen).getSupportActionBar().getCustomView()));
        }
        for (String t : texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + t);
        }
    }
}
