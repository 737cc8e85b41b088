package antispam;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import ru.gartezo.videovtope.Application;

/**
 * The server's anti_spam settings (adType: 1 interstitial, 0 rewarded video) and the time of
 * the last bonus, kept in the app's preferences.
 */
public class AntiSpamChecker {
    private static final String KEY_LAST_BONUS = "lastBonusTime";

    public int adType;
    public long lastBonusTime;

    public AntiSpamChecker(Context context, JSONObject settings) {
        adType = settings.optInt("adType");
        lastBonusTime = preferences(context).getLong(KEY_LAST_BONUS, 0L);
    }

    public void saveState(Context context) {
        preferences(context).edit().putLong(KEY_LAST_BONUS, lastBonusTime).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(Application.APP_PREFERENCES, Context.MODE_PRIVATE);
    }
}
