package com.dradato.tzfe.cmon.module.bill;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.dradato.tzfe.R;
import com.dradato.tzfe.cmon.constants.Product;

/**
 * Activity base that creates an anjlab BillingProcessor in onCreate. Its handler callbacks below
 * only log.
 */
@Deprecated
public class BillingModule extends Activity implements BillingProcessor.IBillingHandler {
    private final String TAG = this.getClass().getName();

    protected BillingProcessor mBillingProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        initBillingProcessor();
    }

    public void initBillingProcessor() {
        Log.d(TAG, "initBillingProcessor");
        mBillingProcessor = new BillingProcessor(this.getApplicationContext(), this.getString(R.string.in_app_license_key), this);
        mBillingProcessor.initialize();
    }

    /**
     * billingProcessor 초기화 후 불리는 콜백
     */
    @Override
    public void onBillingInitialized() {
        Log.d(TAG, "onBillingInitialized");
        /*
         * Called then BillingProcessor was initialized and it's ready to purchase
         */
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails transactionDetails) {
        Log.d(TAG, "BillingModule onProductPurchased : " + productId);
        /*
         * Called then requested PRODUCT ID was successfully purchased
         */
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.d(TAG, "onBillingError : " + errorCode);
        /*
         * Called then some error occurred. See Constants class for more details
         *
         * Note - this includes handling the case where the user canceled the buy dialog:
         * errorCode = Constants.BILLING_RESPONSE_RESULT_USER_CANCELED
         */
    }

    @Override
    public void onPurchaseHistoryRestored() {
        /*
         * Called then purchase history was restored and the list of all owned PRODUCT ID's
         * was loaded from Google Play
         */
    }

    public void purchaseProduct(Product product) {
        Log.d(TAG, "purchaseProduct : " + product.getId());
        // Ids are lowercased both here and in isPurchased, so every lookup uses the same key.
        // ADS_REMOVE is checked for ownership first so it is not bought twice.
        if (Product.ADS_REMOVE == product && mBillingProcessor.isPurchased(product.getId().toLowerCase())) {
            Toast.makeText(this.getApplicationContext(), R.string.product_already_buy, Toast.LENGTH_SHORT).show();
            return;
        }
        mBillingProcessor.purchase(this, product.getId().toLowerCase());
    }

    /**
     * Precondition: onCreate must have run, otherwise mBillingProcessor is null.
     */
    public boolean isPurchased(Product product) {
        return mBillingProcessor.isPurchased(product.getId().toLowerCase());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers an activity destroyed before initBillingProcessor ran.
        if (mBillingProcessor != null) {
            mBillingProcessor.release();
        }
    }
}
