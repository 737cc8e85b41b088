/*
 * With the preview flag unset, Load leads to Welcome. The test presses Next through four slides,
 * checking the pager position, the four dots and the active colour of the current dot on each
 * page. Start then opens Load, finishes Welcome and saves flag_preview_settings as true, so the
 * slides are not shown again.
 */
package ru.gartezo.videovtope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeTest extends AppTest {

    @Test
    public void nextPagesThroughTheSlidesAndStartSavesTheFlag() throws Exception {
        savedSettings(false, 3);
        Intent welcomeIntent = nextScreen(Robolectric.buildActivity(Load.class).setup().get());
        Welcome welcome = Robolectric.buildActivity(Welcome.class, welcomeIntent).setup().get();
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        Button next = welcome.findViewById(R.id.btn_next);
        LinearLayout dots = welcome.findViewById(R.id.layoutDots);
        int[] active = welcome.getResources().getIntArray(R.array.array_dot_active);
        // Pages 1 to 3 take three Next clicks, which reach the last of the four slides, index 3,
        // where the label turns to start.
        for (int page = 1; page < 4; page++) {
            assertEquals(context().getString(R.string.next), next.getText().toString());
            next.performClick();
            assertEquals(page, pager.getCurrentItem());
            assertEquals(4, dots.getChildCount());
            // The dot at index page takes the colour at the same index in array_dot_active.
            assertEquals(active[page], ((TextView) dots.getChildAt(page)).getCurrentTextColor());
        }
        assertEquals(context().getString(R.string.start), next.getText().toString());
        next.performClick();
        assertEquals(Load.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // The flag is read with a default of false, so a missing key fails the check.
        assertTrue(context().getSharedPreferences(Application.APP_PREFERENCES, 0).getBoolean("flag_preview_settings", false));
    }
}
