/*
 * Runs the Load screen against the local ApiServer and checks where it sends the user: onboarding,
 * sign-in, the bonus screen, the catalog or the main screen. It also checks what Load takes from
 * the settings answer, such as the request key, fees, view options and ad type. Further tests
 * cover fetching and saving a missing rating, posting the update notification for another server
 * version, and the dialogs for no network and no answer. Tests that change the settings edit the
 * seed data and restart the server before Load runs.
 */
package ru.gartezo.videovtope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import ru.gartezo.videovtope.tutorial.tutorial_main;

public class LoadTest extends AppTest {

    /**
     * Builds Load and returns the intent of the next screen it starts, waiting while the
     * background requests finish.
     */
    private Intent startLoad() throws Exception {
        Load load = Robolectric.buildActivity(Load.class).setup().get();
        return nextScreen(load);
    }

    @Test
    public void signedInUserGetsSettingsAndMainScreen() throws Exception {
        signIn("u1", "ivan@example.org");
        savedSettings(true, 3);
        // Cleared so that the check below proves Load took the key from the settings answer.
        Application.sKey = "";
        Load load = Robolectric.buildActivity(Load.class).setup().get();
        Intent next = nextScreen(load);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Load finishes itself, so going back does not return to it.
        assertTrue(load.isFinishing());
        assertEquals(SKEY, Application.sKey);
        assertEquals(20, Application.gcomiss_del);
        assertEquals(10, Application.min_up_price);
        // opt_view is parsed from a list of four numbers, the last being 500.
        assertEquals(4, Application.opt_view.length);
        assertEquals(500, Application.opt_view[3]);
        assertEquals(1, Application.antiSpam.adType);
        // Id 2 is the update notification; none is posted with the seed settings.
        assertNull(shadowOf(notifications()).getNotification(2));
    }

    @Test
    public void redirectFollowsTheState() throws Exception {
        // No one is signed in here. With onboarding unseen Load goes to Welcome, and once it is
        // seen Load goes to sign-in.
        savedSettings(false, 3);
        assertEquals(Welcome.class.getName(), startLoad().getComponent().getClassName());
        savedSettings(true, 3);
        assertEquals(SignInActivity.class.getName(), startLoad().getComponent().getClassName());
        // A PriceBonus extra sends Load to the bonus screen, which receives it as an int although
        // it arrived as the string "15".
        Load load = Robolectric.buildActivity(Load.class,
                new Intent().putExtra("PriceBonus", "15")).setup().get();
        Intent bonus = nextScreen(load);
        assertEquals(MsgBonusActivity.class.getName(), bonus.getComponent().getClassName());
        assertEquals(15, bonus.getExtras().getInt("PriceBonus"));
    }

    @Test
    public void missingRatingIsFetchedAndSaved() throws Exception {
        signIn("u1", "ivan@example.org");
        // A saved rating of 0 counts as missing, so Load asks the server. The seed gives 3, which
        // is kept both in memory and in preferences.
        savedSettings(true, 0);
        assertEquals(MainActivity.class.getName(), startLoad().getComponent().getClassName());
        assertEquals(3, MainActivity.grating);
        assertEquals(3, context().getSharedPreferences(Application.APP_PREFERENCES, 0).getInt("grating", 0));
        // The profile request fails for a user the seed data lacks, and the no-answer dialog is
        // shown.
        signIn("u7", "unknown@example.org");
        savedSettings(true, 0);
        Robolectric.buildActivity(Load.class).setup();
        waitForDialog("Сервер не отвечает");
    }

    @Test
    public void catalogModeOpensTheCatalogForLowRatingOnly() throws Exception {
        JSONObject data = data();
        // Catalog mode with a threshold of 4: a rating of 3 opens the catalog and a rating of 4
        // opens the main screen, so only ratings below the threshold count as low.
        data.getJSONObject("settings").put("catalog", 1).put("catalog_rating", 4);
        startServer(data);
        signIn("u1", "ivan@example.org");
        savedSettings(true, 3);
        Intent next = startLoad();
        assertEquals(tutorial_main.class.getName(), next.getComponent().getClassName());
        tutorial_main catalog = Robolectric.buildActivity(tutorial_main.class, next).setup().get();
        // The catalog layout's first child is the title text.
        View content = ((ViewGroup) catalog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(context().getString(R.string.catalog_title), ((TextView) content).getText().toString());
        savedSettings(true, 4);
        assertEquals(MainActivity.class.getName(), startLoad().getComponent().getClassName());
    }

    @Test
    public void otherServerVersionPostsTheUpdateNotification() throws Exception {
        JSONObject data = data();
        // A server version different from the seed's posts notification 2 with the update title.
        data.getJSONObject("settings").put("v", 2);
        startServer(data);
        signIn("u1", "ivan@example.org");
        savedSettings(true, 3);
        startLoad();
        assertNotNull(shadowOf(notifications()).getNotification(2));
        assertEquals(context().getString(R.string.update_title),
                shadowOf(shadowOf(notifications()).getNotification(2)).getContentTitle());
    }

    @Test
    public void noNetworkShowsTheConnectionDialog() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, checkInternetConnection is false; the dialog is checked at once,
        // without waiting for any request.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(Load.class).setup();
        assertTrue(dialogMessage().contains("Потеряна связь с интернетом"));
    }

    @Test
    public void deadServerShowsTheNoAnswerDialog() throws Exception {
        // A closed local port refuses the connection, so ServerRequest returns null and Load shows
        // the no-answer dialog.
        Application.urlSite = deadSite();
        Robolectric.buildActivity(Load.class).setup();
        waitForDialog("Сервер не отвечает");
    }

    private NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
