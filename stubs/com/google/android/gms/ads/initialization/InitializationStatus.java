// Stand-in for the Google Mobile Ads SDK's initialization status (no adapters here). Not part of the game.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
