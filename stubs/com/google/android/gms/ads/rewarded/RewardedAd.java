// Stand-in for the Google Mobile Ads SDK's one-shot rewarded ad: loads at once; a show opens it,
// earns the reward (type "reward", amount 1) and closes it. Callbacks run on the main thread.
// Not part of the game.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public final class RewardedAd {
    private final String adUnitId;
    private boolean loaded;
    private boolean shown;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            callback.onRewardedAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows once; a second show reports AD_REUSED, a show before loading NOT_READY. */
    public void show(Activity activity, RewardedAdCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (shown) {
            main.post(() -> callback.onRewardedAdFailedToShow(RewardedAdCallback.ERROR_CODE_AD_REUSED));
            return;
        }
        if (!loaded) {
            main.post(() -> callback.onRewardedAdFailedToShow(RewardedAdCallback.ERROR_CODE_NOT_READY));
            return;
        }
        shown = true;
        loaded = false;
        RewardItem item = new RewardItem() {
            @Override
            public String getType() {
                return "reward";
            }

            @Override
            public int getAmount() {
                return 1;
            }
        };
        main.post(() -> {
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(item);
            callback.onRewardedAdClosed();
        });
    }
}
