/*
 * Robolectric tests of the main screen after sign-in. Each test signs a user in and builds
 * MainActivity, then waits for the asynchronous profile load before checking the balance text, the
 * static fields MainActivity fills from the profile, and which screens its two buttons start. A
 * user the server does not know ends on the error dialog, and the balance stays at zero.
 */
package ru.gartezo.videovtope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void profileFillsTheStaticsAndTheBalanceShows() throws Exception {
        signIn("u1", "ivan@example.org");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView balance = main.findViewById(R.id.tv_balance);
        // The balance view is filled only after the profile answer arrives, so the test polls
        // until it is non-empty; asserting straight after setup would see an empty view.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return balance.getText().length() > 0;
            }
        });
        assertEquals(context().getString(R.string.balance, 1000), balance.getText().toString());
        // For u1 the profile gives balance 1000, rating 3, no VIP and a rate of 70, read here from
        // MainActivity's statics rather than from the views.
        assertEquals(1000, MainActivity.gbalance);
        assertEquals(3, MainActivity.grating);
        assertFalse(MainActivity.IsVip);
        assertEquals(70.0, MainActivity.kCourse, 0);
        assertNotNull(Application.admob);
    }

    @Test
    public void buttonsOpenTheWithdrawalWithTheEmailAndMyTasks() throws Exception {
        MainActivity main = startApp("u1", "ivan@example.org");
        main.findViewById(R.id.btn_app_money).performClick();
        // getNextStartedActivity takes the oldest started intent off the queue, so each call after
        // a click returns the screen that click opened.
        Intent money = shadowOf(main).getNextStartedActivity();
        assertEquals(AppMoney.class.getName(), money.getComponent().getClassName());
        assertEquals("ivan@example.org", money.getStringExtra("UserEmail"));
        main.findViewById(R.id.btn_mytask).performClick();
        assertEquals(Mytask.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownUserGetsTheErrorDialog() throws Exception {
        signIn("nobody", "nobody@example.org");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForDialog(context().getString(R.string.tst_pay_err_transact));
        // The dialog wait comes first, so the failed load has finished before the balance static
        // is checked at 0.
        assertEquals(0, MainActivity.gbalance);
    }
}
