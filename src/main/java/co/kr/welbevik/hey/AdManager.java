/*
 * Keeps one interstitial ad in a static field shared by every instance. The first construction
 * creates it with the intro ad unit id and starts loading it, and getAd returns it.
 */
package co.kr.welbevik.hey;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {
    private static InterstitialAd interstitialAd = null;
    private Context context = null;

    public AdManager(Context context)  {
        this.context = context;
        createAd();
    }

    public void createAd() {

        // Later instances skip this block, so the ad keeps the first instance's context.
        if( interstitialAd == null ) {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(context.getResources().getString(R.string.ad_id_intro));

            AdRequest.Builder adBuider = new AdRequest.Builder();

            interstitialAd.loadAd(adBuider.build());
        }

    }

    public InterstitialAd getAd() {
        return interstitialAd;
    }
}
