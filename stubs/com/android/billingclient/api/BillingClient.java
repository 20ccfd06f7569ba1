// Stand-in for the Play Billing Library's client. There is no store here: it connects, and the
// store it talks to (BillingClient.Store) is empty, so nothing is on sale, nothing is owned and a
// purchase flow ends unpaid. Only tests fill the store. Answers come on the main thread.
// Not part of the game.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class BillingClient {
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : Store.skuDetails) {
            if (params.getSkusList().contains(details.getSku())
                    && details.getType().equals(params.getSkuType())) {
                found.add(details);
            }
        }
        post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /** Every purchase here is an in-app product. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), new ArrayList<>(Store.purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Iterator<Purchase> it = Store.purchases.iterator(); it.hasNext(); ) {
            if (it.next().getPurchaseToken().equals(token)) {
                it.remove();
                code = BillingResponseCode.OK;
                break;
            }
        }
        BillingResult billingResult = result(code);
        post(() -> responseListener.onConsumeResponse(billingResult, token));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : Store.history) {
            try {
                records.add(new PurchaseHistoryRecord(purchase.getOriginalJson()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        post(() -> responseListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records));
    }

    /**
     * The flow opens (OK). If the store holds a payment for the product, that purchase is delivered
     * and becomes owned; otherwise nothing was paid and the flow ends with ITEM_UNAVAILABLE.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase payment = Store.payments.remove(params.getSkuDetails().getSku());
        if (payment == null) {
            post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_UNAVAILABLE), null));
        } else {
            Store.purchases.add(payment);
            Store.history.add(payment);
            post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK),
                    Collections.singletonList(payment)));
        }
        return result(BillingResponseCode.OK);
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * The store behind every client in this process. Empty: only tests put anything in it.
     */
    public static final class Store {
        /** Products on sale. */
        public static final List<SkuDetails> skuDetails = new ArrayList<>();
        /** Purchases the account owns and has not consumed. */
        public static final List<Purchase> purchases = new ArrayList<>();
        /** A payment waiting for the next purchase flow of a product, by product id. */
        public static final Map<String, Purchase> payments = new HashMap<>();
        /** Every purchase the account has made. */
        public static final List<Purchase> history = new ArrayList<>();

        private Store() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }
}
