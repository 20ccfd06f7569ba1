// Stand-in for the Google Mobile Ads SDK's reward item. Not part of the game.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
