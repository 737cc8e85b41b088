package ru.gartezo.videovtope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoadTest extends AppTest {

    private Intent nextScreen(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void signedInUserGetsSettingsAndMainScreen() throws Exception {
        signIn("u1", "ivan@example.org");
        context().getSharedPreferences(Application.APP_PREFERENCES, 0).edit()
                .putBoolean("flag_preview_settings", true).putInt("grating", 3).commit();
        Load load = Robolectric.buildActivity(Load.class).setup().get();
        assertNotNull(load.findViewById(R.id.img_coin));
        Intent next = nextScreen(load);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SKEY, Application.sKey);
        assertEquals(20, Application.gcomiss_del);
        assertEquals(4, Application.opt_view.length);
        assertEquals(1, Application.antiSpam.adType);
    }
}
