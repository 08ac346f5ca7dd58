/*
 * Prints instead of asserting, so its output comes straight from the stubs: the "Unity" log lines
 * are what the game heard, and the account is the default one unless vivo.account is set.
 */
package com.jalvevel.aresvirus;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android would (here Robolectric, from the manifest) and plays the game's part: agree to the
 * terms, log in, then print what the game's scripts heard. Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The agreement handler must run before login, or the SDK stub refuses the login and
        // nothing is printed.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        activity.RequestLogin(false);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("game heard: " + item.msg);
        }
        System.out.println("GetAccountName: " + activity.GetAccountName());
        // With vivo.age unset the real-name check fails, so this prints the minor's values, false
        // and 5400.
        System.out.println("IsAdult: " + activity.IsAdult() + ", GetLimitPlayTimeSecond: " + activity.GetLimitPlayTimeSecond());
    }
}
