/*
 * Checks the withdrawal screen against the local ApiServer filled from the seed data. It covers
 * the rate and picker range shown, the charge for a chosen amount, that a repeated request is
 * refused, that a wallet of the wrong length is caught on the device, and that a sum above the
 * balance shows the server's message. Each test starts the app through Load and the main screen
 * first, so the profile values the screen reads are already set.
 */
package ru.gartezo.videovtope;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AppMoneyTest extends AppTest {

    /** The main screen loads the profile first, then the withdrawal screen opens. */
    private AppMoney open(String userId, String email) throws Exception {
        // startApp returns only once the profile's rate has arrived, which the withdrawal screen
        // displays.
        startApp(userId, email);
        return Robolectric.buildActivity(AppMoney.class,
                new Intent(context(), AppMoney.class).putExtra("UserEmail", email)).setup().get();
    }

    /** Enters the wallet, presses apply and continues in the warning dialog. */
    private void request(AppMoney money, String wallet) throws Exception {
        ((EditText) money.findViewById(R.id.editAcc)).setText(wallet);
        money.findViewById(R.id.applyMoney).performClick();
        // Waits for the warning dialog before pressing its button, because it appears only after
        // the click is handled.
        waitForDialog("Убедитесь");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void withdrawalIsAcceptedOnceAMonth() throws Exception {
        AppMoney money = open("u1", "ivan@example.org");
        assertEquals("ivan@example.org", ((EditText) money.findViewById(R.id.etUEmail)).getText().toString());
        assertEquals("1$ = 70.0 VIV", ((TextView) money.findViewById(R.id.tvCourse)).getText().toString());
        NumberPicker picker = money.findViewById(R.id.dollorPicker);
        assertEquals(3, picker.getMinValue());
        assertEquals(14, picker.getMaxValue());
        // Calls the listener directly, because setting the value does not call it; choosing 5 at a
        // rate of 70 gives 5 × 70 = 350.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 3, 5);
        assertEquals("Будет списано: 350.0 VIV", ((TextView) money.findViewById(R.id.tvPrice)).getText().toString());
        request(money, "Z12345678901");
        waitForDialog("Заявка принята");
        // The device's shared balance and the server's stored balance must agree after the charge.
        assertEquals(650, MainActivity.gbalance);
        assertEquals(650, server.user("u1").getInt("bal"));

        // A fresh screen for the same user; the refusal must leave the server's balance unchanged.
        request(open("u1", "ivan@example.org"), "Z12345678901");
        waitForDialog("Вы уже оставляли заявку");
        assertEquals(650, server.user("u1").getInt("bal"));
    }

    @Test
    public void walletOfOtherLengthIsRefused() throws Exception {
        AppMoney money = open("u1", "ivan@example.org");
        ((EditText) money.findViewById(R.id.editAcc)).setText("Z1234567890");
        money.findViewById(R.id.applyMoney).performClick();
        // Eleven characters, one fewer than the accepted wallet, is refused by a toast.
        assertEquals("Неверный № кошелька", ShadowToast.getTextOfLatestToast());
        // An empty message means no dialog is showing, so the flow never reached the warning
        // dialog.
        assertEquals("", dialogMessage());
    }

    @Test
    public void sumAboveTheBalanceShowsTheServerMessage() throws Exception {
        // The second user's seed balance of 50 is below the sum asked for, so the server's refusal
        // text is shown and the balance stays 50.
        request(open("u2", "olga@example.org"), "Z12345678901");
        waitForDialog("Недостаточно средств: на балансе 50 VIV");
        assertEquals(50, server.user("u2").getInt("bal"));
    }
}
