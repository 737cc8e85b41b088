/*
 * Tests the sign-in screen reached from Load when no user is signed in. signInWith clicks the
 * button, checks that flying shapes were started and that Google's sign-in intent went out, then
 * feeds back a chosen result. Known users go to MainActivity. New users get a promo-code dialog
 * whose code sets the start balance: 150 with a valid code, 100 without one. Failures show toasts,
 * and a destroyed screen stops adding shapes.
 */
package ru.gartezo.videovtope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cipherthinkers.shapeflyer.ShapeFlyer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

    /** Start-up without a user leads here; the button starts Google's sign-in, whose result comes back. */
    private SignInActivity signInWith(Intent result) throws Exception {
        savedSettings(true, 3);
        Intent signInIntent = nextScreen(Robolectric.buildActivity(Load.class).setup().get());
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class, signInIntent).setup().get();
        activity.findViewById(R.id.sign_in_button).performClick();
        // ShapeFlyer.a adds an ImageView for each shape, so at least one child proves the click
        // started the animation.
        assertTrue(((ShapeFlyer) activity.findViewById(R.id.sign_flyer)).getChildCount() > 0);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", chooser.intent.getAction());
        // The result is passed through as given; failedSignInShowsItsToast uses a null result for
        // the connection-error case.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, result);
        return activity;
    }

    private static Intent account(String id, String email) {
        // The token joins the id and the email with a colon. An empty token, as in
        // failedSignInShowsItsToast, yields err_sign instead.
        return new Intent().putExtra("id", id).putExtra("id_token", id + ":" + email);
    }

    private void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast is compared, so a matching toast that a newer one has
                // already replaced does not end the wait.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private void waitForPromoDialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The promo dialog is recognised by its edt_promo field, so any other dialog that
                // is latest does not end the wait.
                return d != null && d.findViewById(R.id.edt_promo) != null;
            }
        });
    }

    @Test
    public void knownUserGoesToTheMainScreen() throws Exception {
        SignInActivity activity = signInWith(account("u1", "ivan@example.org"));
        assertEquals(MainActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        assertEquals("ivan@example.org", Application.mFirebaseUser.getEmail());
    }

    @Test
    public void newUserTriesAWrongThenAValidPromoCode() throws Exception {
        final SignInActivity activity = signInWith(account("u9", "new@example.org"));
        waitForPromoDialog();
        Dialog promo = ShadowDialog.getLatestDialog();
        EditText code = promo.findViewById(R.id.edt_promo);
        TextView check = promo.findViewById(R.id.check_promo);
        String site = Application.urlSite;
        // Pointing urlSite at a dead site makes the promo check fail to connect and show the
        // connection toast. The old value is restored before the real checks.
        Application.urlSite = deadSite();
        check.performClick();
        waitForToast(context().getString(R.string.tst_err_connection));
        Application.urlSite = site;
        code.setText("WRONG1");
        // After text is entered, the check label shows colorTitle. This is asserted before the
        // click that sends the wrong code.
        assertEquals(activity.getResources().getColor(R.color.colorTitle), check.getCurrentTextColor());
        check.performClick();
        waitForToast(context().getString(R.string.Error_promo_code));
        code.setText("BONUS7");
        check.performClick();
        // A valid code starts the balance at 150, and the server record confirms it below; without
        // a code the same dialog shows 100.
        AlertDialog bonus = (AlertDialog) waitForDialog(String.format(context().getString(R.string.dlg_begin), 150));
        bonus.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        assertEquals(150, server.user("u9").getInt("bal"));
    }

    @Test
    public void newUserWithoutCodeGetsTheStartBalance() throws Exception {
        signInWith(account("u8", "other@example.org"));
        waitForPromoDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the positive button with an empty code still creates the account, at the start
        // balance of 100.
        waitForDialog(String.format(context().getString(R.string.dlg_begin), 100));
    }

    @Test
    public void failedSignInShowsItsToast() throws Exception {
        signInWith(null);
        waitForToast(context().getString(R.string.tst_err_connection));
        // A second sign-in in the same test: the id is known, but the empty token gives err_sign
        // instead of the connection toast.
        signInWith(new Intent().putExtra("id", "u1").putExtra("id_token", ""));
        waitForToast(context().getString(R.string.err_sign));
    }

    @Test
    public void leftScreenStopsItsFlyingShapes() throws Exception {
        // The activity is taken through destroy before the shapes are counted.
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().pause().stop().destroy().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShapeFlyer flyer = activity.findViewById(R.id.sign_flyer);
        int shapes = flyer.getChildCount();
        // After 1.5 s and an idle main looper, the child count must not change; shapes still being
        // added after destroy would raise it.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shapes, flyer.getChildCount());
    }

    @Test
    public void privacyTextOpensItsPage() throws Exception {
        SignInActivity activity = signInWith(null);
        activity.findViewById(R.id.tv_private_police).performClick();
        // The privacy text starts a view intent for the site's private_police page.
        assertEquals("https://app.example/private_police.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
