/*
 * Callbacks, one per event, that AdRewardedHandler forwards each rewarded video event to, using
 * the older reward package's RewardItem; only the listener set on the handler receives them.
 */
package com.dradato.tzfe.cmon.admob;

import com.google.android.gms.ads.reward.RewardItem;

public interface RewardedAdListener {
    public abstract void onRewardedVideoAdLoaded();
    public abstract void onRewardedVideoAdOpened();
    public abstract void onRewardedVideoStarted();
    public abstract void onRewardedVideoAdClosed();
    public abstract void onRewardedVideoAdLeftApplication();
    public abstract void onRewardedVideoCompleted();
    public abstract void onRewarded(RewardItem rewardItem);
    public abstract void onRewardedVideoAdFailedToLoad(int i);
}
