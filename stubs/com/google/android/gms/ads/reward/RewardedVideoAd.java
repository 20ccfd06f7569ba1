// Stand-in for the Google Mobile Ads SDK's legacy rewarded video ad (made by MobileAds). Not part of the game.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    void loadAd(String adUnitId, AdRequest request);

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    boolean isLoaded();

    void show();

    void resume(Context context);

    void pause(Context context);
}
