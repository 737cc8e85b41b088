/*
 * A bonus screen that pays out after the user watches an ad. The amount shown comes from the
 * PriceBonus extra. The ad button appears only after an interstitial loads while antiSpam.adType
 * is 1. When the interstitial closes, the success dialog is shown only if the ad sent the user out
 * of the app; otherwise a new ad is loaded and an error is shown. Cancelling the success dialog
 * resets and saves the anti-spam time, adds the bonus, logs analytics and opens MainActivity.
 */
package ru.gartezo.videovtope;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import ads.AdManager;
import analytics.AnalyticsLogger;

public class MsgBonusActivity extends AppCompatActivity {
    private String TAG="MsgBonusActivity";
    private ImageView unBonuse_img;
    private RewardedVideoAd rewardedVideoAd;
    private InterstitialAd interstitialAd;
    private Button btnUniqBonuse;
    private TextView txt_unique_price;
    private TextView txt_what_desc;
    private ProgressBar prg;
    /**
     * Set in onAdLeftApplication and read in onAdClosed to decide between the success dialog and
     * the error.
     */
    private Boolean isclicked_bonuse=false;
    /**
     * Stays -1 when the extra is missing or 0, and is then shown as "-1" followed by the currency.
     */
    private int PriceBonus=-1;

    /**
     * Type 1 wires the button to the interstitial and type 0 to the rewarded video; any other
     * value leaves the progress bar showing. Within this activity it is called only from
     * onAdLoaded, with adType 1.
     */
    private void InitForm(int type){
        // 1: interstitial ad
        if (type==1){
            txt_what_desc.setText(getString(R.string.desc_activity_bonuse));
            btnUniqBonuse.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        Application.onToast(getString(R.string.no_loaded_ads),MsgBonusActivity.this);
                    }
                }
            });
            ActivateInitUI();
        }
        // 0: rewarded video
        if (type==0){
            txt_what_desc.setText(getString(R.string.desc_uniqBonuse_reward));
            btnUniqBonuse.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (rewardedVideoAd.isLoaded())
                        rewardedVideoAd.show();
                    else
                        Application.onToast(getString(R.string.no_loaded_ads),MsgBonusActivity.this);
                }
            });
            ActivateInitUI();
        }
    }

    /**
     * Swaps the progress bar for the button, price and description. The price text joins the
     * number with the currency string, so PriceBonus 50 gives "50" followed by that string.
     */
    private void ActivateInitUI(){
        Application.AnimationImg(unBonuse_img,this,R.anim.shake);
        this.btnUniqBonuse.setVisibility(View.VISIBLE);
        this.txt_unique_price.setText(this.PriceBonus+getString(R.string.currency));
        this.txt_unique_price.setVisibility(View.VISIBLE);
        this.prg.setVisibility(View.GONE);
        this.txt_what_desc.setVisibility(View.VISIBLE);
    }

    /**
     * The bonus is granted only when this dialog is cancelled, not when it is shown.
     */
    private void DlgAddBonuse(){
        Dialog dlg = Application.Dialog_all(getString(R.string.bonus_dlg_title), getString(R.string.bonus_dlg_desc), "success", this);
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    // Resetting to 0 and saving before the payout makes onResume's lastBonusTime
                    // != 0 check false, so the dialog is not offered again.
                    Application.antiSpam.lastBonusTime = 0L;
                    Application.antiSpam.saveState(MsgBonusActivity.this);
                    // A fixed amount of 5 is added here, not PriceBonus.
                    BonusHelper.addBonus(5, MsgBonusActivity.this);
                    Bundle p = new Bundle();
                    p.putString("type", "success");
                    MainActivity.mFirebaseAnalytics.logEvent("uniq_bonus_activity", p);
                    Intent intent = new Intent(MsgBonusActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MsgBonusActivity.this.startActivity(intent);
                }catch (Exception ex) {
                    Log.e(TAG, "onAdClosed: " + ex.toString());
                }
            }
        });
    }

    private void GetBundleParams(){
        Bundle input = getIntent().getExtras();
        // getInt returns 0 for a missing key, so 0 is treated as absent.
        if(input!=null && input.getInt("PriceBonus")!=0) {
            PriceBonus = input.getInt("PriceBonus");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_bonus);
        AnalyticsLogger.logEvent("open_uniqueBonusesActivity");
        this.unBonuse_img = findViewById(R.id.img_bonuse);
        this.txt_unique_price =  findViewById(R.id.unique_price);
        this.txt_what_desc =  findViewById(R.id.txt_what_desc);
        this.btnUniqBonuse = findViewById(R.id.go_uniq_bonuse);
        this.prg = findViewById(R.id.prg_bonuse);
        // Set here because DlgAddBonuse logs through MainActivity.mFirebaseAnalytics.
        MainActivity.mFirebaseAnalytics =FirebaseAnalytics.getInstance(this);
        // Each creation replaces the shared Application.admob, and this screen listens on the new
        // manager's interstitial.
        Application.admob= new AdManager(this);
        interstitialAd = Application.admob.interstitialAd;
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (isclicked_bonuse) {
                    DlgAddBonuse();
                } else {
                    // A new ad is loaded so the user can try again after the error dialog.
                    Application.admob.loadInterstitial();
                    Application.Dialog_all(getString(R.string.err_title_dlg),
                            getString(R.string.err_uniq_click),"error", MsgBonusActivity.this);
                }
            }

            @Override
            public void onAdLeftApplication() {
                isclicked_bonuse=true;
            }

            @Override
            public void onAdLoaded() {
                if (Application.antiSpam.adType==1) {
                    InitForm(Application.antiSpam.adType);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        GetBundleParams();
        // Application.antiSpam must already exist; it is created in Load's config callback. A
        // nonzero lastBonusTime with a bonus available shows the dialog, a nonzero time without
        // one shows the anti-spam toast, and a zero time does nothing.
        if (Application.admob!=null && Application.antiSpam.lastBonusTime!=0L && Application.admob.isBonusAvailable()) {
            DlgAddBonuse();
        } else {
            if (Application.antiSpam.lastBonusTime!=0L) {
                Application.onToast(getString(R.string.err_antispam_time),this);
            }
        }
    }

}
