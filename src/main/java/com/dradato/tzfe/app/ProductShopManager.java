/*
 * Runs the in-game shop screen. It sells heart packs and ad removal through the billing manager,
 * sells game items for hearts, and grants hearts or a random item for watching a rewarded ad.
 * Every grant ends in updateItem, which changes the item table and the cached heartCnt or
 * itemCntMap, writes a change-history row, pushes the totals back to the application object and
 * redraws the counts. Billing purchases first pass processPurchaseComplete, which checks the
 * purchase state and records purchase history, while heart-paid items skip that record. Product
 * rows loaded once in initializeValue decide what each purchase grants and costs.
 */
package com.dradato.tzfe.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.dradato.tzfe.R;
import com.dradato.tzfe.app.dao.ItemChngHistDAO;
import com.dradato.tzfe.app.dao.ItemDAO;
import com.dradato.tzfe.app.dao.ProductInfoDAO;
import com.dradato.tzfe.app.dao.PurchaseHistDAO;
import com.dradato.tzfe.app.dao.RewardDAO;
import com.dradato.tzfe.cmon.AppApplication;
import com.dradato.tzfe.cmon.Config;
import com.dradato.tzfe.cmon.Utils;
import com.dradato.tzfe.cmon.admob.AdRewardedHandler;
import com.dradato.tzfe.cmon.admob.RewardAdmobManager;
import com.dradato.tzfe.cmon.constants.Item;
import com.dradato.tzfe.cmon.constants.Product;
import com.dradato.tzfe.cmon.constants.Reward;
import com.dradato.tzfe.cmon.module.bill.BillingManager;
import com.dradato.tzfe.cmon.module.etc.LanguageModule;
import com.dradato.tzfe.cmon.module.etc.RandomModule;
import com.dradato.tzfe.cmon.module.lang.ContextWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductShopManager extends Activity implements View.OnClickListener
{
    private final String TAG = getClass().getName();

    /**
     * Item id to count as decimal text, taken from the application object in initializeValue;
     * updateItem edits it and hands it back with setItemCntMap.
     */
    private Map<String, String> itemCntMap;

    /**
     * Local copy of the heart balance; purchaseItem compares prices against it and updateItem
     * changes it before storing it in the application object.
     */
    private int heartCnt;

    /**
     * Panel holding the ads-remove offer; setAdsRemoveInactive hides it once the application
     * reports ads removed.
     */
    private LinearLayout llPrdtAdsRemove;

    private Button btnGotoHome;

    private ImageButton btnPrdtAdsRemove;
    private ImageButton btnItemRewardAds;
    private ImageButton btnHeartRewardAds;

    /**
     * Set only by onUserEarnedReward and cleared when an ad opens, so onRewardedAdClosed grants a
     * reward only if the user earned it during that showing.
     */
    private boolean rewardYn = false;

    /**
     * Buttons 01 to 06 start billing for heart packs and 07 to 14 buy items with hearts; the
     * mapping lives in onClick.
     */
    private ImageButton btnPrdt01;
    private ImageButton btnPrdt02;
    private ImageButton btnPrdt03;
    private ImageButton btnPrdt04;
    private ImageButton btnPrdt05;
    private ImageButton btnPrdt06;
    private ImageButton btnPrdt07;
    private ImageButton btnPrdt08;
    private ImageButton btnPrdt09;
    private ImageButton btnPrdt10;
    private ImageButton btnPrdt11;
    private ImageButton btnPrdt12;
    private ImageButton btnPrdt13;
    private ImageButton btnPrdt14;

    private ItemDAO itemDAO;
    private ProductInfoDAO productDAO;
    private RewardDAO rewardDAO;
    private PurchaseHistDAO purchaseHistDAO;
    private ItemChngHistDAO itemChngHistDAO;

    /**
     * Rows from the product table keyed by column name, such as PRODUCT_ID, ITEM_ID, ITEM_CNT,
     * PAY_DIV_CD and PRODUCT_AMT; getProductMap searches them.
     */
    private List<Map<String, String>> productInfoList;
    /**
     * Store listings handed over by the billing manager; may be null, in which case
     * setProductPrice leaves the price labels alone.
     */
    private List<SkuDetails> skuDetailsList;

    /**
     * Given to RewardAdmobManager on each initializeAdmob call; a finished load redraws the
     * remaining-count labels and reward buttons.
     */
    RewardedAdLoadCallback mRewardedAdLoadCallback = new RewardedAdLoadCallback()
    {
        @Override
        public void onRewardedAdLoaded()
        {
            Log.d(TAG, "onRewardedAdLoaded");
            initializeRewardButton();
        }

        @Override
        public void onRewardedAdFailedToLoad(int errorCode)
        {
            Log.d(TAG, "onRewardedAdFailedToLoad : " + errorCode);

            String message;

            // Picks a log message per error code, with a generic text for unknown codes; nothing
            // is shown to the user and the reward buttons keep their state.
            switch ( errorCode)
            {
                // internal error
                case AdRequest.ERROR_CODE_INTERNAL_ERROR :
                    message = "\uad11\uace0 \uc11c\ubc84\uc5d0\uc11c \uc798\ubabb\ub41c \uc751\ub2f5\uc744 \ubc1b\ub294 \ub4f1 \ub0b4\ubd80\uc801\uc73c\ub85c \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\ub2e4\ub294 \uc758\ubbf8\uc785\ub2c8\ub2e4";
                    break;
                // invalid request
                case AdRequest.ERROR_CODE_INVALID_REQUEST :
                    message = "\uad11\uace0 \ub2e8\uc704 ID\uac00 \uc798\ubabb\ub41c \uacbd\uc6b0\ucc98\ub7fc \uad11\uace0 \uc694\uccad\uc774 \uc798\ubabb\ub418\uc5c8\ub2e4\ub294 \uc758\ubbf8\uc785\ub2c8\ub2e4";
                    break;
                // network error
                case AdRequest.ERROR_CODE_NETWORK_ERROR :
                    message = "\ub124\ud2b8\uc6cc\ud06c \uc5f0\uacb0\ub85c \uc778\ud574 \uad11\uace0 \uc694\uccad\uc5d0 \uc131\uacf5\ud558\uc9c0 \ubabb\ud588\ub2e4\ub294 \uc758\ubbf8\uc785\ub2c8\ub2e4";
                    break;
                // no fill
                case AdRequest.ERROR_CODE_NO_FILL :
                    message = "\uad11\uace0 \uc694\uccad\uc5d0\ub294 \uc131\uacf5\ud588\uc9c0\ub9cc \uad11\uace0 \uc778\ubca4\ud1a0\ub9ac\uc758 \ubd80\uc871\uc73c\ub85c \uad11\uace0\uac00 \ubc18\ud658\ub418\uc9c0 \uc54a\uc558\ub2e4\ub294 \uc758\ubbf8\uc785\ub2c8\ub2e4";
                    break;

                default :

                    message = "Unexpected value: " + errorCode;
            }

            Log.d(TAG, "onRewardedAdFailedToLoad Message : " + message);

        }
    };

    private BillingManager mBillingManager;

    /**
     * Receives billing events from the BillingManager created in initializeComponent.
     */
    private BillingManager.Callback billingManagerCallback = new BillingManager.Callback()
    {
        @Override
        public void onBillingManagerReady(List<SkuDetails> skuDetails)
        {
            // Stores the listings first because setProductPrice reads skuDetailsList rather than
            // an argument.
            getPurchaseListingDetails(skuDetails);

            setAdsRemoveInactive();

            setProductPrice();
        }

        @Override
        public void onSuccess(Purchase purchase)
        {
            Log.d(TAG, "\uad6c\ub9e4\uc131\uacf5!!");
            Log.d(TAG, purchase.getSku() + "/" + purchase.getOrderId() + "/" + purchase.getPurchaseState());
            Log.d(TAG, purchase.toString());

            // The SKU arrives lowercased; processPurchaseComplete upper-cases it to find the
            // product row.
            processPurchaseComplete(purchase.getSku(), purchase, "PRODUCT");

            Toast.makeText(getApplicationContext(), getString(R.string.product_purchase_complete), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(int errorCode)
        {
            Log.d(TAG, "\uac01\uc885 \uc2e4\ud328 : " + errorCode);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product);

        initialize();
    }

    private void initialize()
    {
        // Runs first because it creates rewardDAO and finds the reward buttons and labels that
        // initializeRewardButton uses.
        initializeComponent();
        initializeAdmob();
        // Draws the remaining ad-reward counts right away; they are drawn again whenever an ad
        // finishes loading.
        initializeRewardButton();
        initializeValue();
    }

    private void initializeComponent()
    {
        // SKUs are the product ids lowercased; purchaseProduct and setProductPrice lowercase them
        // the same way so they match.
        List<String> skuList = new ArrayList<>();
        skuList.add(Product.ADS_REMOVE.getId().toLowerCase());
        skuList.add(Product.HEART_0010.getId().toLowerCase());
        skuList.add(Product.HEART_0055.getId().toLowerCase());
        skuList.add(Product.HEART_0120.getId().toLowerCase());
        skuList.add(Product.HEART_0250.getId().toLowerCase());
        skuList.add(Product.HEART_0650.getId().toLowerCase());
        skuList.add(Product.HEART_1400.getId().toLowerCase());

        // Billing results reach billingManagerCallback, whose ready event fills in the prices and
        // the ads-remove panel.
        mBillingManager = new BillingManager(this, skuList, billingManagerCallback);
        mBillingManager.initialize();

        btnGotoHome = findViewById(R.id.btnGotoHome);

        llPrdtAdsRemove = findViewById(R.id.llPrdtAdsRemove);

        btnPrdtAdsRemove = findViewById(R.id.btnPrdtAdsRemove);
        btnItemRewardAds = findViewById(R.id.btnItemRewardAds);
        btnHeartRewardAds = findViewById(R.id.btnHeartRewardAds);

        btnPrdt01 = findViewById(R.id.btnPrdt01);
        btnPrdt02 = findViewById(R.id.btnPrdt02);
        btnPrdt03 = findViewById(R.id.btnPrdt03);
        btnPrdt04 = findViewById(R.id.btnPrdt04);
        btnPrdt05 = findViewById(R.id.btnPrdt05);
        btnPrdt06 = findViewById(R.id.btnPrdt06);
        btnPrdt07 = findViewById(R.id.btnPrdt07);
        btnPrdt08 = findViewById(R.id.btnPrdt08);
        btnPrdt09 = findViewById(R.id.btnPrdt09);
        btnPrdt10 = findViewById(R.id.btnPrdt10);
        btnPrdt11 = findViewById(R.id.btnPrdt11);
        btnPrdt12 = findViewById(R.id.btnPrdt12);
        btnPrdt13 = findViewById(R.id.btnPrdt13);
        btnPrdt14 = findViewById(R.id.btnPrdt14);

        // The home button gets its own listener below; every other shop button routes through
        // onClick.
        btnPrdtAdsRemove.setOnClickListener(this);
        btnItemRewardAds.setOnClickListener(this);
        btnHeartRewardAds.setOnClickListener(this);
        btnPrdt01.setOnClickListener(this);
        btnPrdt02.setOnClickListener(this);
        btnPrdt03.setOnClickListener(this);
        btnPrdt04.setOnClickListener(this);
        btnPrdt05.setOnClickListener(this);
        btnPrdt06.setOnClickListener(this);
        btnPrdt07.setOnClickListener(this);
        btnPrdt08.setOnClickListener(this);
        btnPrdt09.setOnClickListener(this);
        btnPrdt10.setOnClickListener(this);
        btnPrdt11.setOnClickListener(this);
        btnPrdt12.setOnClickListener(this);
        btnPrdt13.setOnClickListener(this);
        btnPrdt14.setOnClickListener(this);

        itemDAO = new ItemDAO(this);
        rewardDAO = new RewardDAO(this);
        productDAO = new ProductInfoDAO(this);
        purchaseHistDAO = new PurchaseHistDAO(this);
        itemChngHistDAO = new ItemChngHistDAO(this);

        btnGotoHome.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    private void initializeAdmob()
    {
        // Passing the callback means each finished load calls initializeRewardButton again.
        RewardAdmobManager.getInstance().initialize(this, mRewardedAdLoadCallback);
    }

    private void initializeRewardButton()
    {
        changeActiveAdsRewardButton(Product.ADS_REWARD_HEART.getId(), Config.FREE_ADS_REWARD_HEART_LIMIT_CNT);
        changeActiveAdsRewardButton(Product.ADS_REWARD_ITEM.getId(), Config.FREE_ADS_REWARD_ITEM_LIMIT_CNT);
    }

    /**
     * Shows how many ad rewards are left today and enables the button while any remain.
     */
    private void changeActiveAdsRewardButton(String rewardId, int maxCount)
    {
        Log.d(TAG, "changeActiveAdsRewardButton");

        TextView tvHeartResidue = findViewById(R.id.tvResidueHeartFree);
        TextView tvItemResidue = findViewById(R.id.tvResidueItemFree);

        int residueCnt;

        // Counts today's reward history rows for this reward id; a null list counts as zero.
        List<Map<String, String>> rewardList = rewardDAO.getTodayReward(rewardId);

        Utils.print(TAG, rewardList);

        // For example, with a limit of 5 and 2 rows today the label ends in 3 and the button stays
        // enabled; at 5 rows it reads 0 and is disabled. More rows than the limit give a negative
        // count, which also disables it.
        residueCnt = maxCount - (rewardList != null ? rewardList.size() : 0);

        Log.d(TAG, "residueCnt : " + residueCnt);

        String residueCntStr = getString(R.string.product_ads_residue) + residueCnt;

        // Any id other than the heart reward updates the item reward label and button.
        if( Product.ADS_REWARD_HEART.getId().equals(rewardId) )
        {
            tvHeartResidue.setText(residueCntStr);

            if( residueCnt > 0 )
            {
                btnHeartRewardAds.setEnabled(true);
            }
            else
            {
                btnHeartRewardAds.setEnabled(false);
            }
        }
        else
        {
            tvItemResidue.setText(residueCntStr);

            if( residueCnt > 0 )
            {
                btnItemRewardAds.setEnabled(true);
            }
            else
            {
                btnItemRewardAds.setEnabled(false);
            }
        }
    }

    private void initializeValue()
    {
        Log.d(TAG, "initializeValue");

        // Loaded once per screen; later purchases do not reload it.
        productInfoList = productDAO.select();
        // Both values come from the application object, so the shop starts from the same balances
        // as the rest of the game.
        heartCnt = ((AppApplication) getApplication()).getHeartCnt();
        itemCntMap = ((AppApplication) getApplication()).getItemCntMap();

        setItemCnt();
    }

    private void setItemCnt()
    {
        TextView tvPrdtHeartCnt = findViewById(R.id.tvPrdtHeartCnt);
        TextView tvPrdtColumnRemoveCnt = findViewById(R.id.tvPrdtColumnRemoveCnt);
        TextView tvPrdtRowRemoveCnt = findViewById(R.id.tvPrdtRowRemoveCnt);
        TextView tvPrdtChoiceRemoveCnt = findViewById(R.id.tvPrdtChoiceRemoveCnt);
        TextView tvPrdtRandomRemoveCnt = findViewById(R.id.tvPrdtRandomRemoveCnt);
        TextView tvPrdtMultiplyCnt = findViewById(R.id.tvPrdtMultiplyCnt);
        TextView tvPrdtDivideCnt = findViewById(R.id.tvPrdtDivideCnt);
        TextView tvPrdt10DelayCnt = findViewById(R.id.tvPrdt10DelayCnt);
        TextView tvPrdt30DelayCnt = findViewById(R.id.tvPrdt30DelayCnt);

        tvPrdtHeartCnt.setText(String.valueOf(heartCnt));

        for( Item item : Item.getList() )
        {
            String itemId = item.getId();

            // Items missing from the map show as zero through nullToZero.
            String itemCnt = Utils.nullToZero(itemCntMap.get(itemId));

            // Ids with no label among these eight are skipped.
            if( itemId.equals(Item.COLUMN_REMOVE.getId()) )
            {
                tvPrdtColumnRemoveCnt.setText(itemCnt);
            }
            else if( itemId.equals(Item.ROW_REMOVE.getId()) )
            {
                tvPrdtRowRemoveCnt.setText(itemCnt);
            }
            else if( itemId.equals(Item.CHOICE_REMOVE.getId()) )
            {
                tvPrdtChoiceRemoveCnt.setText(itemCnt);
            }
            else if( itemId.equals(Item.RANDOM_REMOVE.getId()) )
            {
                tvPrdtRandomRemoveCnt.setText(itemCnt);
            }
            else if( itemId.equals(Item.MULTIPLE.getId()) )
            {
                tvPrdtMultiplyCnt.setText(itemCnt);
            }
            else if( itemId.equals(Item.DIVIDE.getId()) )
            {
                tvPrdtDivideCnt.setText(itemCnt);
            }
            else if( itemId.equals(Item.DELAY_TIME_10.getId()) )
            {
                tvPrdt10DelayCnt.setText(itemCnt);
            }
            else if( itemId.equals(Item.DELAY_TIME_30.getId()) )
            {
                tvPrdt30DelayCnt.setText(itemCnt);
            }
        }
    }

    private Map<String, String> getProductMap(String id)
    {
        Log.d(TAG, id + "/" + productInfoList.toString());

        // Case-sensitive linear search on PRODUCT_ID; returns the first matching row, or null when
        // no row has the id.
        for( Map<String, String> pdtInfo : productInfoList )
        {
            if( id.equals(pdtInfo.get("PRODUCT_ID")) )
            {
                return pdtInfo;
            }
        }

        return null;
    }

    @Override
    public void onClick(View v)
    {
        // View ids not listed here fall through and do nothing.
        switch( v.getId() )
        {
            case R.id.btnPrdt01:
            {
                purchaseProduct(Product.HEART_0010);
                break;
            }
            case R.id.btnPrdt02:
            {
                purchaseProduct(Product.HEART_0055);
                break;
            }
            case R.id.btnPrdt03:
            {
                purchaseProduct(Product.HEART_0120);
                break;
            }
            case R.id.btnPrdt04:
            {
                purchaseProduct(Product.HEART_0250);
                break;
            }
            case R.id.btnPrdt05:
            {
                purchaseProduct(Product.HEART_0650);
                break;
            }
            case R.id.btnPrdt06:
            {
                purchaseProduct(Product.HEART_1400);
                break;
            }
            case R.id.btnPrdt07:
            {
                purchaseItem(Product.COLUMN_REMOVE);
                break;
            }
            case R.id.btnPrdt08:
            {
                purchaseItem(Product.ROW_REMOVE);
                break;
            }
            case R.id.btnPrdt09:
            {
                purchaseItem(Product.CHOICE_REMOVE);
                break;
            }
            case R.id.btnPrdt10:
            {
                purchaseItem(Product.RANDOM_REMOVE);
                break;
            }
            case R.id.btnPrdt11:
            {
                purchaseItem(Product.MULTIPLE);
                break;
            }
            case R.id.btnPrdt12:
            {
                purchaseItem(Product.DIVIDE);
                break;
            }
            case R.id.btnPrdt13:
            {
                purchaseItem(Product.DELAY_TIME_10);
                break;
            }
            case R.id.btnPrdt14:
            {
                purchaseItem(Product.DELAY_TIME_30);
                break;
            }
            case R.id.btnPrdtAdsRemove:
            {
                purchaseProduct(Product.ADS_REMOVE);
                break;
            }
            case R.id.btnHeartRewardAds:
            {
                purchaseItemRewardAd(Product.ADS_REWARD_HEART);
                break;
            }
            case R.id.btnItemRewardAds:
            {
                purchaseItemRewardAd(Product.ADS_REWARD_ITEM);
                break;
            }
        }
    }

    private void purchaseProduct(Product product)
    {
        Log.d(TAG, "purchaseItem productId : " + product.getId());

        // Ad removal is refused locally once bought, while heart packs can be bought again. The id
        // is lowercased to match the SKU list given to BillingManager.
        if( (Product.ADS_REMOVE == product) && ((AppApplication) getApplication()).isAdsRemove() )
        {
            Toast.makeText(getApplicationContext(), R.string.product_already_buy, Toast.LENGTH_SHORT).show();
        }
        else
        {
            mBillingManager.purchaseProduct(product.getId().toLowerCase());
        }
    }

    private void purchaseItem(Product product)
    {
        Log.d(TAG, "purchaseItem productId : " + product.getId());

        // Item prices and contents come from the product table, not from the store.
        Map<String, String> productMap = getProductMap(product.getId());

        Log.d(TAG, String.valueOf(productMap));

        if( productMap != null )
        {
            // Only hearts are accepted as payment here; any other pay code gets the strange-info
            // message.
            if( "HEART".equals(productMap.get("PAY_DIV_CD")) )
            {
                // PRODUCT_AMT must be decimal text, or parseInt throws.
                int payAmt = Integer.parseInt(productMap.get("PRODUCT_AMT"));

                // The check uses the cached balance: with 30 hearts and a price of 20 the purchase
                // goes through, with 15 it shows the not-enough-hearts message.
                if( heartCnt >= payAmt )
                {
                    // A heart payment has no Purchase object, hence null together with the ITEM
                    // division.
                    processPurchaseComplete(product.getId(), null, "ITEM");
                }
                else
                {
                    Toast.makeText(this, getString(R.string.product_few_heart), Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(this, getString(R.string.product_info_strange), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.product_no_info), Toast.LENGTH_SHORT).show();
        }
    }

    private void processPurchaseComplete(String productId, Purchase purchase, String div)
    {
        // div must be PRODUCT for billing purchases or ITEM for heart-paid items; anything else,
        // empty included, ends with the try-again message and no change.
        if( !Utils.isEmpty(div) )
        {
            String purchaseHistId = "";

            if( "PRODUCT".equals(div) )
            {
                // A billing success must carry a purchase in the PURCHASED state; a null purchase,
                // or a pending or other state, changes nothing.
                if( purchase == null )
                {
                    Toast.makeText(this, R.string.product_try_again, Toast.LENGTH_SHORT).show();

                    return;
                }

                if( purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED )
                {
                    Log.w(TAG, "purchaseState : " + purchase.getPurchaseState());

                    Toast.makeText(this, R.string.product_try_again, Toast.LENGTH_SHORT).show();

                    return;
                }

                // The history id is passed to every updateItem call below, linking each item
                // change to this purchase.
                purchaseHistId = purchaseHistDAO.insert(purchase.getSku(), purchase.getOrderId(), purchase.getPurchaseTime(), purchase.getPurchaseToken());
            }
            else if( "ITEM".equals(div) )
            {
                // items bought with hearts have no purchase history
            }
            else
            {
                Toast.makeText(this, R.string.product_try_again, Toast.LENGTH_SHORT).show();

                return;
            }

            Log.d(TAG, "purchaseHistId : " + purchaseHistId);

            // A billing purchase whose history row was not saved stops here, before any item is
            // granted; heart-paid items carry an empty id and go on.
            if( "PRODUCT".equals(div) && Utils.isEmpty(purchaseHistId) )
            {

                Log.w(TAG, "\uad6c\ub9e4\uc774\ub825\uc815\ubcf4\uac00 \ub4f1\ub85d\ub418\uc9c0 \uc54a\uc74c");

                return;
            }

            // Billing SKUs were lowercased for the store, so the id is upper-cased before matching
            // PRODUCT_ID; for ITEM the id comes straight from the Product constant.
            Map<String, String> product = getProductMap(productId.toUpperCase());

            if( product != null )
            {
                String itemId = product.get("ITEM_ID");

                // Ad removal and heart packs only add ITEM_CNT of their own item; both branches
                // make the same call.
                if( Item.ADS_REMOVE.getId().equals(itemId) )
                {
                    updateItem(itemId, product.get("ITEM_CNT"), "ADD", "PURCHASE", purchaseHistId);
                }
                else if( Item.HEART.getId().equals(itemId) )
                {
                    updateItem(itemId, product.get("ITEM_CNT"), "ADD", "PURCHASE", purchaseHistId);
                }
                else if( itemId.startsWith("ITEM") )
                {
                    // pay for the item, then add it
                    updateItem(product.get("PAY_DIV_CD"), product.get("PRODUCT_AMT"), "SUB", "PURCHASE", purchaseHistId);

                    updateItem(itemId, product.get("ITEM_CNT"), "ADD", "PURCHASE", purchaseHistId);
                }
            }
            else
            {
                // A missing product row logs the id and returns without the success message.
                Log.e(TAG, "\uc81c\ud488\uc815\ubcf4\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.[" + productId + "]");
                return;
            }

            Toast.makeText(this, getString(R.string.product_purchase_complete), Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(this, R.string.product_try_again, Toast.LENGTH_SHORT).show();
        }
    }

    private void updateItem(String itemId, String itemCnt, String type, String method, String purchaseHistId)
    {
        Log.d(TAG, "updateItem : " + itemId + "/" + itemCnt + "/" + type + "/" + method + "/" + purchaseHistId + "**");

        // The before and after counts exist only for the change-history row.
        int beforeCnt = 0;
        int afterCnt = 0;

        if( "ADD".equals(type) )
        {
            // The table is updated before the cached values, whatever the id.
            itemDAO.updateItemAdd(itemId, itemCnt);

            if( Item.HEART.getId().equals(itemId) )
            {
                beforeCnt = heartCnt;
                // For example, a 55-heart pack with 30 hearts cached records 30 before and 85
                // after.
                heartCnt = heartCnt + Integer.parseInt(itemCnt);
                afterCnt = heartCnt;
            }
            else if( Item.ADS_REMOVE.getId().equals(itemId) )
            {
                // Ad removal sets the count to itemCnt instead of adding to it, and needs the map
                // to hold a numeric entry for the id already.
                beforeCnt = Integer.parseInt(itemCntMap.get(itemId));

                itemCntMap.put(itemId, String.valueOf(itemCnt));

                afterCnt = Integer.parseInt(itemCntMap.get(itemId));
            }
            else
            {
                // Other items need a numeric entry in itemCntMap, or parseInt throws; with 2 held
                // and itemCnt "1" the map gets "3".
                beforeCnt = Integer.parseInt(itemCntMap.get(itemId));

                afterCnt = beforeCnt + Integer.parseInt(itemCnt);

                itemCntMap.put(itemId, String.valueOf(afterCnt));
            }
        }
        else if( "SUB".equals(type) )
        {
            itemDAO.updateItemSub(itemId, itemCnt);

            if( Item.HEART.getId().equals(itemId) )
            {
                beforeCnt = heartCnt;
                // No floor is applied here; purchaseItem checks the balance before a deduction is
                // requested.
                heartCnt = heartCnt - Integer.parseInt(itemCnt);
                afterCnt = heartCnt;
            }
            else
            {
                beforeCnt = Integer.parseInt(itemCntMap.get(itemId));

                afterCnt = beforeCnt - Integer.parseInt(itemCnt);

                itemCntMap.put(itemId, String.valueOf(afterCnt));
            }
        }
        else
        {
            // An unknown type returns before any history row, application update or redraw.
            Log.e(TAG, "\uc544\uc774\ud15c \ucd94\uac00/\ucc28\uac10 \uad6c\ubd84\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.");
            return;
        }

        // method is PURCHASE for shop buys or the ad product id for rewards, and purchaseHistId
        // holds the purchase or reward history id to match.
        itemChngHistDAO.insertItemCntChngHist(itemId, type, itemCnt, method, purchaseHistId, beforeCnt, afterCnt);

        // The new totals go back to the application object so other screens see them; ad removal
        // also hides its shop panel.
        if( Item.ADS_REMOVE.getId().equals(itemId) )
        {
            ((AppApplication) getApplication()).setAdsRemove(true);
        
            setAdsRemoveInactive();
        }
        else if( Item.HEART.getId().equals(itemId) )
        {
            ((AppApplication) getApplication()).setHeartCnt(heartCnt);
        }
        else
        {
            ((AppApplication) getApplication()).setItemCntMap(itemCntMap);
        }

        // Redraws every count label from heartCnt and itemCntMap.
        setItemCnt();
    }

    private void purchaseItemRewardAd(Product product)
    {
        Log.d(TAG, "purchaseItemRewardAd : "+product.getId());

        // Other products are ignored here.
        if( (Product.ADS_REWARD_ITEM == product) || (Product.ADS_REWARD_HEART == product) )
        {
            // Without a loaded ad the user is asked to try again and nothing is shown.
            if( RewardAdmobManager.getInstance().isAdLoaded() )
            {
                RewardAdmobManager.getInstance().showAd(new RewardedAdCallback()
                {
                    @Override
                    public void onRewardedAdOpened()
                    {
                        Log.d(TAG, "onRewardedAdOpened : "+rewardYn);

                        // Cleared at open so a reward flag from an earlier showing can't carry
                        // over.
                        rewardYn = false;
                    }

                    @Override
                    public void onRewardedAdClosed()
                    {
                        Log.d(TAG, "onRewardedAdClosed :"+rewardYn);

                        if( rewardYn )
                        {
                            // Granting happens on close, after the user has dismissed the ad, and
                            // only if onUserEarnedReward fired in between.
                            earnReward(product);
                        }

                        // A shown rewarded ad can't be shown again, so when none is loaded a new
                        // one is requested and the counts are redrawn, which also picks up the
                        // reward just recorded.
                        if( !RewardAdmobManager.getInstance().isAdLoaded() )
                        {
                            initializeAdmob();
                            initializeRewardButton();
                        }
                    }

                    @Override
                    public void onUserEarnedReward(RewardItem reward)
                    {
                        Log.d(TAG, "onUserEarnedReward : "+reward.getType() + "/" + reward.getAmount());

                        rewardYn = true;
                    }

                    @Override
                    public void onRewardedAdFailedToShow(int errorCode)
                    {
                        Log.d(TAG, "onRewardedAdFailedToShow : " + errorCode);

                        // A new ad is requested before the message is chosen, so a later tap has a
                        // fresh ad to show.
                        initializeAdmob();

                        String message;

                        switch( errorCode)
                        {
                            case RewardedAdCallback.ERROR_CODE_INTERNAL_ERROR :
                                message = "\ub0b4\ubd80\uc801\uc73c\ub85c \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\ub2e4\ub294 \uc758\ubbf8\uc785\ub2c8\ub2e4";

                                break;
                            case RewardedAdCallback.ERROR_CODE_AD_REUSED :
                                message = "\ubcf4\uc0c1\ud615 \uad11\uace0\uac00 \uc774\ubbf8 \uac8c\uc7ac\ub418\uc5c8\uc2b5\ub2c8\ub2e4. RewardedAd \uac1d\uccb4\ub294 \uc77c\ud68c\uc6a9 \uac1d\uccb4\ub85c \ud55c \ubc88\ub9cc \uac8c\uc7ac\ub420 \uc218 \uc788\uc2b5\ub2c8\ub2e4. \uc0c8 \uad11\uace0\ub97c \ud45c\uc2dc\ud558\ub824\uba74 \uc0c8 RewardedAd\ub97c \uc778\uc2a4\ud134\uc2a4\ud654\ud558\uc5ec \ub85c\ub4dc\ud558\uc138\uc694";

                                break;
                            case RewardedAdCallback.ERROR_CODE_NOT_READY :
                                message = "\uad11\uace0\uac00 \uc131\uacf5\uc801\uc73c\ub85c \ub85c\ub4dc\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4";

                                break;
                            case RewardedAdCallback.ERROR_CODE_APP_NOT_FOREGROUND :
                                message = "\uc571\uc774 \ud3ec\uadf8\ub77c\uc6b4\ub4dc\uc5d0 \uc788\uc9c0 \uc54a\uc740 \uacbd\uc6b0 \uad11\uace0\ub97c \uac8c\uc7ac\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4";

                                break;

                            default :

                                throw new IllegalStateException("Unexpected value: " + errorCode);
                        }

                        Log.d(TAG, "onRewardedAdFailedToShow Message : " + message);
                    }
                });
            }
            else
            {
                Toast.makeText(this, getString(R.string.product_try_again), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void earnReward(Product product)
    {
        Log.d(TAG, "earnReward : "+product.getId());

        // These defaults stay if product matches neither branch: an empty item id and reward type
        // with a count of one.
        String buyItemId = "";
        String buyItemCnt = "1";
        String rewardType = "";

        if( Product.ADS_REWARD_HEART == product )
        {
            // Heart rewards use the item and count set on the Product constant and a fixed reward
            // type.
            buyItemId = product.getBuyItem().getId();
            buyItemCnt = String.valueOf(product.getBuyItemCnt());

            rewardType = Reward.REWARD_08.getRewardType();
        }
        else if( Product.ADS_REWARD_ITEM == product )
        {
            // one random item
            Item item = RandomModule.getItem();

            buyItemId = item.getId();
            buyItemCnt = "1";

            // The reward type comes from the first Reward whose reward item matches the random
            // item; with no match it stays empty.
            for( Reward reward : Reward.getList() )
            {
                if( buyItemId.equals(reward.getRewardItem().getId()) )
                {
                    rewardType = reward.getRewardType();

                    break;
                }
            }
        }

        // The reward history row is written first; it is what getTodayReward counts, and its id
        // links the item change to it.
        String rewardHistId = rewardDAO.insert(product.getId(), buyItemId, buyItemCnt, rewardType);

        updateItem(buyItemId, buyItemCnt, "ADD", product.getId(), rewardHistId);
    }

    @Override
    public void onResume()
    {
        // The ad handler is told before the superclass call, here and in onPause.
        AdRewardedHandler.getInstance().onResume();

        super.onResume();
    }

    @Override
    public void onPause()
    {
        AdRewardedHandler.getInstance().onPause();

        super.onPause();
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        // Wraps the base context with the chosen language so this screen's resources use it.
        super.attachBaseContext(ContextWrapper.wrap(base, LanguageModule.getLanguage()));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    public void getPurchaseListingDetails(List<SkuDetails> skuDetails)
    {
        Log.d(TAG, "getPurchaseListingDetails");

        // Stored even when null; setProductPrice checks for that.
        skuDetailsList = skuDetails;

        if( skuDetails != null )
        {
            for(SkuDetails sku: skuDetails)
            {
                Log.d(TAG, "sku : "+sku.toString());
            }
        }
        else
        {
            Log.w(TAG, "\uc0c1\ud488\uc815\ubcf4\uac00 \uc5c6\ub2e4\uace0~~");
        }
    }

    /**
     * Hides the ads-remove product once it has been bought.
     */
    private void setAdsRemoveInactive()
    {
        Log.d(TAG, "setAdsRemoveInactive");

        // Driven only by the application flag, so it reflects both earlier purchases and one
        // granted on this screen.
        if( ((AppApplication) getApplication()).isAdsRemove() )
        {
            llPrdtAdsRemove.setVisibility(View.GONE);
        }
        else
        {
            llPrdtAdsRemove.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the store prices of the billing products.
     */
    private void setProductPrice()
    {
        Log.d(TAG, "setProductPrice");

        if( skuDetailsList != null )
        {
            TextView tvPrdtAdsRemove = findViewById(R.id.tvPrdtAdsRemove);
            TextView tvPrdt01 = findViewById(R.id.tvPrdt01);
            TextView tvPrdt02 = findViewById(R.id.tvPrdt02);
            TextView tvPrdt03 = findViewById(R.id.tvPrdt03);
            TextView tvPrdt04 = findViewById(R.id.tvPrdt04);
            TextView tvPrdt05 = findViewById(R.id.tvPrdt05);
            TextView tvPrdt06 = findViewById(R.id.tvPrdt06);

            // Each SKU is compared with a lowercased product id; SKUs with no label are skipped,
            // and labels with no matching SKU keep their current text.
            for( SkuDetails sku : skuDetailsList )
            {
                Log.d(TAG, "SkuDetails : " + sku.getSku() + "/" + sku.getPrice());

                if( Product.ADS_REMOVE.getId().toLowerCase().equals(sku.getSku()) )
                {
                    tvPrdtAdsRemove.setText(sku.getPrice());
                }
                else if( Product.HEART_0010.getId().toLowerCase().equals(sku.getSku()) )
                {
                    tvPrdt01.setText(sku.getPrice());
                }
                else if( Product.HEART_0055.getId().toLowerCase().equals(sku.getSku()) )
                {
                    tvPrdt02.setText(sku.getPrice());
                }
                else if( Product.HEART_0120.getId().toLowerCase().equals(sku.getSku()) )
                {
                    tvPrdt03.setText(sku.getPrice());
                }
                else if( Product.HEART_0250.getId().toLowerCase().equals(sku.getSku()) )
                {
                    tvPrdt04.setText(sku.getPrice());
                }
                else if( Product.HEART_0650.getId().toLowerCase().equals(sku.getSku()) )
                {
                    tvPrdt05.setText(sku.getPrice());
                }
                else if( Product.HEART_1400.getId().toLowerCase().equals(sku.getSku()) )
                {
                    tvPrdt06.setText(sku.getPrice());
                }
            }
        }
        else
        {
            Log.w(TAG, "\uc0c1\ud488\uc815\ubcf4\uac00 \uc5c6\ub2e4\uad6c~~~");
        }
    }
}
