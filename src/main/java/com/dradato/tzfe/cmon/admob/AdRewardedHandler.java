/*
 * Wraps the Mobile Ads rewarded video singleton so that one shared handler loads an ad, shows it
 * when ready and passes each ad event on to a single RewardedAdListener. initializeRewardedHandler
 * must run first, because it stores the Context and fetches the ad object that loading, showing
 * and lifecycle forwarding all use. Each load installs a fresh internal listener. That listener
 * logs the event, forwards it when a listener is set, and asks for a new ad after close,
 * completion or the first load failure. showRewardedAd swaps in the caller's listener, so events
 * go to whoever showed last.
 */
package com.dradato.tzfe.cmon.admob;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dradato.tzfe.R;

public class AdRewardedHandler {
    //region Variable -----------------------------------------------------------------------------
    private final String TAG = getClass().getName();
    private RewardedVideoAd rewardedVideoAd;
    private RewardedAdListener rewardedAdListener;
    /**
     * Lazily created by getInstance; every caller shares this one handler and its ad, context and
     * listener.
     */
    private static AdRewardedHandler adRewardedHandler;
    private Context context;
    /**
     * Guards the retry in onRewardedVideoAdFailedToLoad; nothing in this class clears it.
     */
    private boolean isFailedToLoad = false;
    //endregion

    //region Public Function ----------------------------------------------------------------------
    public static AdRewardedHandler getInstance() {
        if (adRewardedHandler == null) {
            adRewardedHandler = new AdRewardedHandler();
        }
        return adRewardedHandler;
    }

    /**
     * Calling it again replaces the stored context and ad object and starts another load.
     */
    public void initializeRewardedHandler(Context context) {
        this.context = context;

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        loadRewardedVideoAd();
    }

    public void setAdHandlerListener(RewardedAdListener rewardedAdListener) {
        this.rewardedAdListener = rewardedAdListener;
    }

    public boolean isAdLoaded() {
        return rewardedVideoAd != null ? rewardedVideoAd.isLoaded() : false;
    }

    /**
     * Both the ad object and the context must already be set by initializeRewardedHandler. The
     * listener is set after loadAd and replaces the one from any earlier load.
     */
    public void loadRewardedVideoAd() {
        rewardedVideoAd.loadAd(context.getString(R.string.reward_ad_unit_id),
                new AdRequest.Builder().build());
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                //region onRewardedVideoAdLoaded
                Log.i(TAG, "onRewardedVideoAdLoaded: ");
                if (rewardedAdListener != null)
                    rewardedAdListener.onRewardedVideoAdLoaded();
                //endregion
            }

            @Override
            public void onRewardedVideoAdOpened() {
                //region onRewardedVideoAdOpened
                Log.i(TAG, "onRewardedVideoAdOpened: ");
                if (rewardedAdListener != null)
                    rewardedAdListener.onRewardedVideoAdOpened();
                //endregion
            }

            @Override
            public void onRewardedVideoStarted() {
                //region onRewardedVideoStarted
                Log.i(TAG, "onRewardedVideoStarted: ");
                if (rewardedAdListener != null)
                    rewardedAdListener.onRewardedVideoStarted();
                //endregion
            }

            @Override
            public void onRewardedVideoAdClosed() {
                //region onRewardedVideoAdClosed
                Log.i(TAG, "onRewardedVideoAdClosed: ");
                // The reload after close runs only when a listener is registered; with none set,
                // no new ad is requested here.
                if (rewardedAdListener != null) {
                    rewardedAdListener.onRewardedVideoAdClosed();
                    // The isAdLoaded check keeps it from requesting another ad while one is
                    // already loaded and waiting.
                    if (!isAdLoaded())
                        loadRewardedVideoAd();
                }
                //endregion
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                //region onRewarded
                Log.i(TAG, "onRewarded: " + rewardItem.getType() + "/" + rewardItem.getAmount());
                if (rewardedAdListener != null)
                    rewardedAdListener.onRewarded(rewardItem);
                //endregion
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                //region onRewardedVideoAdLeftApplication
                Log.i(TAG, "onRewardedVideoAdLeftApplication: ");
                if (rewardedAdListener != null)
                    rewardedAdListener.onRewardedVideoAdLeftApplication();
                //endregion
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                //region onRewardedVideoAdFailedToLoad
                Log.i(TAG, "onRewardedVideoAdFailedToLoad: " + i);
                // Example: the first failure sets the flag and reloads unless an ad is loaded. A
                // second failure skips the retry. Both failures are still forwarded to the
                // listener below.
                if (!isFailedToLoad) {
                    isFailedToLoad = true;
                    if (!isAdLoaded())
                        loadRewardedVideoAd();
                }
                if (rewardedAdListener != null)
                    rewardedAdListener.onRewardedVideoAdFailedToLoad(i);
                //endregion
            }

            @Override
            public void onRewardedVideoCompleted() {
                //region onRewardedVideoCompleted
                Log.i(TAG, "onRewardedVideoCompleted: ");
                // Like close, completion triggers a reload only when a listener is set and no ad
                // is loaded.
                if (rewardedAdListener != null) {
                    rewardedAdListener.onRewardedVideoCompleted();
                    if (!isAdLoaded())
                        loadRewardedVideoAd();
                }
                //endregion
            }
        });
    }

    /**
     * Registers the listener before showing so that the open, reward and close events of this
     * showing reach it. When no ad is loaded, the call only logs and the listener gets no
     * callback. Any Throwable from show is caught and printed.
     */
    public void showRewardedAd(RewardedAdListener rewardedAdListener) {
        //region showRewardedAd
        setAdHandlerListener(rewardedAdListener);
        Log.i(TAG, "showRewardedAd: ");
        try {
            if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                rewardedVideoAd.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        //endregion
    }

    /**
     * Forwards the host's lifecycle to the ad object using the stored context; before
     * initialization this and onPause do nothing.
     */
    public void onResume() {
        //region onResume
        Log.i(TAG, "onResume: Resume Call :");
        if (rewardedVideoAd != null)
            rewardedVideoAd.resume(context);
        //endregion
    }

    public void onPause() {
        //region onPause
        Log.i(TAG, "onPause: Pause Call : ");
        if (rewardedVideoAd != null)
            rewardedVideoAd.pause(context);
        //endregion
    }

    /**
     * Only logs; the ad object and listener stay held by the singleton.
     */
    public void onDestroy() {
        //region onDestroy
        Log.i(TAG, "onDestroy: Destroy Call :");
        //endregion
    }
    //endregion
}
