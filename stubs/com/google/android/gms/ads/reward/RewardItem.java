// Stand-in for the Google Mobile Ads SDK's legacy reward item. Not part of the game.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
