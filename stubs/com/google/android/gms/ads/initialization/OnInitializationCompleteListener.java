// Stand-in for the Google Mobile Ads SDK's initialization listener. Not part of the game.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
