/*
 * Tests the bonus offered through a push. Load receives the PriceBonus extra and forwards it to
 * MsgBonusActivity, which shows the price and, once the interstitial has loaded, the go button.
 * Clicking that button shows the ad dialog. Opening the ad credits the bonus on the server and
 * returns to the main screen; closing it without opening shows an error and loads a fresh ad.
 */
package ru.gartezo.videovtope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MsgBonusTest extends AppTest {

    /** A bonus push was tapped: Load passes its price on to the bonus screen, whose ad loads. */
    private MsgBonusActivity openFromPush() throws Exception {
        signIn("u1", "ivan@example.org");
        savedSettings(true, 3);
        Intent bonus = nextScreen(Robolectric.buildActivity(Load.class,
                new Intent(context(), Load.class).putExtra("PriceBonus", "15")).setup().get());
        final MsgBonusActivity activity = Robolectric.buildActivity(MsgBonusActivity.class, bonus).setup().get();
        // InterstitialAd posts onAdLoaded to the main looper, and the go button becomes visible
        // only after that, so the helper polls instead of asserting right after setup.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.go_uniq_bonuse).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("15 VIV", ((TextView) activity.findViewById(R.id.unique_price)).getText().toString());
        activity.findViewById(R.id.go_uniq_bonuse).performClick();
        assertEquals("Реклама", dialogMessage());
        return activity;
    }

    @Test
    public void openedAdCreditsTheBonus() throws Exception {
        MsgBonusActivity activity = openFromPush();
        // The positive button calls onAdLeftApplication, and the dialog's dismissal then fires
        // onAdClosed, so both callbacks run in that order.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForDialog(context().getString(R.string.bonus_dlg_desc));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // u1 starts at 1000, so reaching 1025 in MainActivity's static and on the server
                // shows the credit arrived in both places.
                return MainActivity.gbalance == 1025;
            }
        });
        assertEquals(1025, server.user("u1").getInt("bal"));
        // The read uses -1 as its default, so 0 proves the key was actually written as 0 rather
        // than missing.
        assertEquals(0L, context().getSharedPreferences(Application.APP_PREFERENCES, 0).getLong("lastBonusTime", -1));
    }

    @Test
    public void adClosedWithoutOpeningShowsTheErrorAndLoadsAnother() throws Exception {
        MsgBonusActivity activity = openFromPush();
        // show() cleared the loaded flag, so a second click before the new ad loads gives the
        // no_loaded_ads toast instead of another ad dialog.
        activity.findViewById(R.id.go_uniq_bonuse).performClick();
        assertEquals(context().getString(R.string.no_loaded_ads), ShadowToast.getTextOfLatestToast());
        // The negative button only dismisses, so onAdClosed runs without onAdLeftApplication, and
        // that is the error path.
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitForDialog(context().getString(R.string.err_uniq_click));
        assertTrue(Application.admob.interstitialAd.isLoaded());
        // The balance is still 1000, so no bonus was credited on this path.
        assertEquals(1000, server.user("u1").getInt("bal"));
    }
}
