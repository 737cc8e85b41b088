package ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import ru.gartezo.videovtope.Application;

/** The interstitial ad of a screen: loads one at once and shows it when it is ready. */
public class AdManager {
    public InterstitialAd interstitialAd;

    public AdManager(Activity activity) {
        interstitialAd = new InterstitialAd(activity);
        loadInterstitial();
    }

    public void loadInterstitial() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /** True once the settings' ad time (time_ads, in seconds) has passed since the last bonus. */
    public boolean isBonusAvailable() {
        return System.currentTimeMillis() - Application.antiSpam.lastBonusTime >= Application.Ad_time * 1000L;
    }
}
