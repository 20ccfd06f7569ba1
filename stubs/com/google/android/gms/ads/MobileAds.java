// Stand-in for the Google Mobile Ads SDK entry point. Not part of the game.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class MobileAds {
    private static RewardedVideoAd rewardedVideoAd;

    private MobileAds() {
    }

    /**
     * Only posts completion to the main thread, with a status that carries nothing. The SDK starts
     * its mediation adapters first.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onInitializationComplete(new InitializationStatus() { }));
    }

    /** Nothing needs setting up here. */
    public static void initialize(Context context, String appId) {
    }

    /** One legacy rewarded video ad per process, as in the SDK. */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new LegacyRewardedVideoAd();
        }
        return rewardedVideoAd;
    }

    /** Loads at once; a show opens, starts, completes, rewards (type "reward", amount 1) and closes. */
    private static final class LegacyRewardedVideoAd implements RewardedVideoAd {
        private RewardedVideoAdListener listener;
        private boolean loaded;

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            // The ad unit id and request are ignored, and loading always succeeds on the next
            // main-thread turn. The SDK fetches an ad for the unit and can call
            // onRewardedVideoAdFailedToLoad instead.
            new Handler(Looper.getMainLooper()).post(() -> {
                loaded = true;
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            });
        }

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void show() {
            if (!loaded) {
                return;
            }
            loaded = false;
            // The reward is fixed here, while the SDK takes it from the ad unit's settings.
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
            // The listener is read before each event, so one set meanwhile gets the rest.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onRewardedVideoAdOpened();
                }
                if (listener != null) {
                    listener.onRewardedVideoStarted();
                }
                if (listener != null) {
                    listener.onRewardedVideoCompleted();
                }
                if (listener != null) {
                    listener.onRewarded(item);
                }
                if (listener != null) {
                    listener.onRewardedVideoAdClosed();
                }
            });
        }

        /**
         * Both lifecycle calls do nothing in this stub, unlike the SDK's ad, which resumes and
         * pauses with the activity.
         */
        @Override
        public void resume(Context context) {
        }

        @Override
        public void pause(Context context) {
        }
    }
}
