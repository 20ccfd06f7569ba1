/*
 * Wraps the Google Play Billing client to load in-app product details, launch purchases, and
 * verify and consume completed purchases, reporting back through a Callback. The constructor only
 * builds the client with this object as its purchase listener. initialize must be called, and its
 * connection must succeed, before purchaseProduct can find any product, because skuList stays null
 * until the details query returns. Purchases from the billing flow and owned purchases found at
 * connect time both go through handlePurchase, which checks the RSA signature, starts consumption
 * and then calls onSuccess.
 */
package com.dradato.tzfe.cmon.module.bill;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dradato.tzfe.R;
import com.dradato.tzfe.cmon.Utils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    private String TAG = this.getClass().getName();

    private Context context;
    private BillingClient billingClient;
    /**
     * Product details from the last successful query in initialize; null before that, which makes
     * getSkuByProduct return null.
     */
    private List<SkuDetails> skuList;
    private List<String> productIdList;
    private Callback callback;

    private void setSku(List<SkuDetails> skuList) {
        this.skuList = skuList;
    }

    /**
     * 아래 콜백 메서드들을 사용할 때 반환되는 인터페이스입니다.
     */
    public interface Callback {
        /**
         * Receives the product details list each time the query in initialize succeeds.
         */
        public void onBillingManagerReady(List<SkuDetails> list);
        /**
         * Called once the signature check passes and consumption has been requested, not after
         * consumption finishes.
         */
        public void onSuccess(Purchase purchase);
        /**
         * Receives a BillingClient response code, with ERROR used for a bad signature.
         */
        public void onFailure(int responseCode);
    }

    public BillingManager(Context context, List<String> productIdList, BillingManager.Callback callback) {
        Log.d(TAG, "Construct");
        this.context = context;

        // This billing library requires enablePendingPurchases before build; setListener routes
        // every purchase update to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        this.productIdList = productIdList;
        this.callback = callback;
    }

    /**
     * 초기화
     */
    public void initialize() {
        Log.d(TAG, "initialize");
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Products are queried and owned purchases are checked only on OK; any other code
                // goes to onFailure and nothing else happens.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    /**
                     * The BillingClient is ready. You can query purchases here.
                     */
                    Log.d(TAG, "The BillingClient is ready. You can query purchases here.");
                    SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();

                    // Every id is queried as an INAPP product; ids that Play does not know are
                    // absent from the returned list.
                    skuDetailsParamsBuilder.setSkusList(productIdList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {
                                    Log.d(TAG, "onSkuDetailsResponse : " + billingResult.getResponseCode());
                                    Log.d(TAG, "skuDetailsList.size : " + (skuDetailsList == null ? 0 : skuDetailsList.size()));
                                    // Process the result.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                        setSku(skuDetailsList);
                                        callback.onBillingManagerReady(skuDetailsList);

                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            String sku = skuDetails.getSku();
                                            String price = skuDetails.getPrice();
                                            Log.d(TAG, "sku/price : " + sku + "/" + price);
                                        }
                                    }
                                }
                            });

                    // queryPurchases returns the purchases Play has cached for this user; owned
                    // ones that were never consumed are verified, consumed and reported here like
                    // new ones.
                    Purchase.PurchasesResult queryPurchase = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    List<Purchase> queryPurchases = queryPurchase.getPurchasesList();
                    for (Purchase purchase : queryPurchases) {
                        Log.d(TAG, purchase.toString());

                        // Only PURCHASED entries are handled; pending ones are left alone.
                        switch (purchase.getPurchaseState()) {
                            case Purchase.PurchaseState.PURCHASED:
                                handlePurchase(purchase);
                                break;
                        }
                    }
                } else {
                    Log.d(TAG, "BillingManager connect failure");
                    callback.onFailure(billingResult.getResponseCode());
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "Try to restart the connection on the next request to Google Play by calling the startConnection() method.");
            }
        });
    }

    /**
     * 구매 완료 callback
     * @param billingResult
     * @param purchases
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated : " + billingResult.getResponseCode());

        // Each purchase in the list is verified and consumed. An OK code with a null list falls
        // through to the last branch, so onFailure then receives the OK code.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            Log.d(TAG, "구매완료!");
            for (Purchase purchase : purchases) {
                Log.d(TAG, "purchase : " + purchase);
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            // 결제창 닫기 버튼을 눌렀을때 "USER_CANCELED" 일어난다
            Log.d(TAG, "사용자에 의해 결제취소");
            callback.onFailure(billingResult.getResponseCode());
        } else {
            // Handle any other error codes.
            // 결제가 안될때
            Log.d(TAG, "결제가 취소 되었습니다. 종료코드: " + billingResult.getResponseCode());
            callback.onFailure(billingResult.getResponseCode());
        }
    }

    /**
     * Shared consume listener that only logs; a failed consume is not reported to the callback,
     * and onSuccess has already been called by the time it runs.
     */
    private ConsumeResponseListener listener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String outToken) {
            Log.d(TAG, "responseCode/outToken : " + billingResult.getResponseCode() + "/" + outToken);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "결제완료 후 프로세스가 여기에 있어야 함");
            }
        }
    };

    /**
     * 거래 처리
     * 구매 소비 후 결제 완료 콜백 호출
     * @param purchase
     */
    private void handlePurchase(Purchase purchase) {
        Log.d(TAG, "handlePurchase : ");
        // Pending or unspecified purchases go to the else branch and are neither consumed nor
        // reported.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Verification comes first, so a purchase with a bad signature is never consumed and
            // is reported as ERROR.
            if (!isSignatureValid(purchase)) {
                Log.d(TAG, "purchase signature mismatch");
                callback.onFailure(BillingClient.BillingResponseCode.ERROR);
                return;
            }
            // Grant entitlement to the user.

            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            // Consuming removes ownership, so the same in-app product can be bought again; the
            // result arrives later in listener.
            billingClient.consumeAsync(consumeParams, listener);

            // 결제 완료
            callback.onSuccess(purchase);
        } else {
            purchase.getPurchaseState();
        }
    }

    /**
     * Reads the app's RSA public key from resources as Base64 X.509 data. It verifies the
     * purchase's original JSON, as UTF-8 bytes, with SHA1withRSA against the Base64-decoded
     * signature. Any exception, such as a malformed key, bad Base64 or an unknown algorithm,
     * returns false and so counts as an invalid signature.
     */
    private boolean isSignatureValid(Purchase purchase) {
        try {
            byte[] keyBytes = Base64.decode(context.getString(R.string.in_app_license_key), Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(purchase.getOriginalJson().getBytes("UTF-8"));
            return verifier.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            Log.d(TAG, "signature verification failure : " + e);
            return false;
        }
    }

    public void puchaseHistory(){
        Log.d(TAG, "puchaseHistory");
        // Fetches the in-app purchase history and only logs each record; nothing is passed to the
        // callback.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult,
                                                  List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                Log.d(TAG, "onPurchaseHistoryResponse : " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "history size : " + purchaseHistoryRecordList.size());
                    for (PurchaseHistoryRecord purchase : purchaseHistoryRecordList) {
                        Log.d(TAG, "sku : " + purchase.getSku());
                        Log.d(TAG, "record : " + purchase);
                    }
                }
            }
        });
    }

    public void purchaseProduct(String productId) {
        // The flow starts only for a product already loaded by initialize. The outcome arrives in
        // onPurchasesUpdated, while the returned BillingResult only shows whether the flow
        // started.
        SkuDetails skuDetail = getSkuByProduct(productId);
        if (skuDetail != null) {
            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetail)
                    .build();

            // The context is cast to Activity, so this manager must be built with an Activity
            // context for purchases to launch.
            BillingResult billingResult = billingClient.launchBillingFlow((Activity) context, params);
            Log.d(TAG, "responseCode : " + billingResult.getResponseCode());
            Log.d(TAG, "responseMessage : " + billingResult.getDebugMessage());
        } else {
            // Unknown ids, and any call made before the details query finishes, end up here.
            Toast.makeText(context, R.string.product_try_again, Toast.LENGTH_SHORT).show();
        }
    }

    private SkuDetails getSkuByProduct(String productId) {
        // 상품 목록 조회 전이면 null
        if (!Utils.isNull(productId) && skuList != null) {
            for(SkuDetails detail : skuList){
                if(detail.getSku().equals(productId)){
                    return detail;
                }
            }
        }
        return null;
    }

}
