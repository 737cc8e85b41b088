package analytics;

import android.util.Log;

import ru.gartezo.videovtope.MainActivity;

/** Sends an event to the analytics of the main screen, or to the log before there is one. */
public class AnalyticsLogger {

    public static void logEvent(String name) {
        if (MainActivity.mFirebaseAnalytics != null) {
            MainActivity.mFirebaseAnalytics.logEvent(name, null);
        } else {
            Log.i("AnalyticsLogger", name);
        }
    }
}
