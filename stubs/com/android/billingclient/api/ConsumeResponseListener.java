// Stand-in for the Play Billing Library's consume listener. Not part of the game.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
