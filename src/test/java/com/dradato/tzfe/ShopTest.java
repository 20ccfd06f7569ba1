/*
 * Drives the shop screen the way a player reaches it, from the main screen's shop button, and
 * checks what it shows and stores. It covers the counts on screen, hearts spent on items, daily ad
 * rewards, paid products and the random item draw. Most checks compare places that must agree: the
 * ITEM table read through stored(), the counts kept on the application object, the labels on
 * screen, and the item change history. The app field is filled only when a test launches the main
 * screen, so stored() and history() work only after that.
 */
package com.dradato.tzfe;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dradato.tzfe.app.ProductShopManager;
import com.dradato.tzfe.app.dao.ItemChngHistDAO;
import com.dradato.tzfe.app.dao.ItemDAO;
import com.dradato.tzfe.app.dao.PurchaseHistDAO;
import com.dradato.tzfe.app.dao.RewardDAO;
import com.dradato.tzfe.cmon.AppApplication;
import com.dradato.tzfe.cmon.constants.Item;
import com.dradato.tzfe.cmon.db.SQLiteHelper;
import com.dradato.tzfe.cmon.module.etc.RandomModule;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ShopTest extends AppTestCase {

    /**
     * Set by openShop or at the start of a test; stored() and history() build their DAOs from it.
     */
    private AppApplication app;

    /**
     * Taps the shop button on a fresh main screen and starts the activity that tap asked for, so
     * the shop reads the state of a new player: 100 hearts and 5 of each item.
     */
    private ProductShopManager openShop() {
        MainActivity main = launch();
        app = (AppApplication) main.getApplication();
        click(main, R.id.btnMainShop);
        return (ProductShopManager) startNext(main);
    }

    /**
     * Counts come back as strings, which is why the checks compare with "100" rather than 100.
     */
    private String stored(String itemId) {
        return new ItemDAO(app).selectItemCnt(itemId).get("ITEM_CNT");
    }

    /**
     * The tests treat a null result as no history rows at all.
     */
    private List<Map<String, String>> history() {
        return new ItemChngHistDAO(app).select();
    }

    @Test
    public void shopShowsTheHeartAndItemCounts() {
        MainActivity main = launch();
        app = (AppApplication) main.getApplication();
        // Counts are put on the application before the shop opens, because the labels are filled
        // from it when the screen starts; items left alone show the starting 5.
        app.setHeartCnt(340);
        app.getItemCntMap().put(Item.DIVIDE.getId(), "7");
        click(main, R.id.btnMainShop);
        ProductShopManager shop = (ProductShopManager) startNext(main);

        assertEquals("340", text(shop, R.id.tvPrdtHeartCnt));
        assertEquals("7", text(shop, R.id.tvPrdtDivideCnt));
        assertEquals("5", text(shop, R.id.tvPrdtColumnRemoveCnt));
        assertEquals("5", text(shop, R.id.tvPrdt30DelayCnt));
    }

    @Test
    public void buyingAnItemWithHeartsTakesTheHeartsAndAddsTheItem() {
        MainActivity main = launch();
        app = (AppApplication) main.getApplication();
        // Raises the stored hearts from 100 to 300 to match the 300 set on the application next.
        // btnPrdt11 then costs 200 hearts for one multiply, so hearts go from 300 to 100 and
        // ITEM_05 goes from 5 to 6, logged hearts first.
        new ItemDAO(app).updateItemAdd(Item.HEART.getId(), "200");
        app.setHeartCnt(300);
        click(main, R.id.btnMainShop);
        ProductShopManager shop = (ProductShopManager) startNext(main);

        click(shop, R.id.btnPrdt11);

        assertEquals("100", stored(Item.HEART.getId()));
        assertEquals("6", stored(Item.MULTIPLE.getId()));
        assertEquals(100, app.getHeartCnt());
        assertEquals("6", app.getItemCntMap().get(Item.MULTIPLE.getId()));
        assertEquals("100", text(shop, R.id.tvPrdtHeartCnt));
        assertEquals("6", text(shop, R.id.tvPrdtMultiplyCnt));
        assertEquals("Purchase complete.", lastToast());
        List<Map<String, String>> history = history();
        assertEquals(2, history.size());
        assertEquals("HEART SUB 200 300 100", row(history.get(0)));
        assertEquals("ITEM_05 ADD 1 5 6", row(history.get(1)));
    }

    /**
     * Joins item id, add or subtract, amount and the counts before and after into one string, so a
     * single assert checks a whole history row.
     */
    private static String row(Map<String, String> hist) {
        return hist.get("ITEM_ID") + " " + hist.get("ADD_SUB_DIV") + " " + hist.get("CNT") + " "
                + hist.get("BF_ITEM_CNT") + " " + hist.get("AF_ITEM_CNT");
    }

    @Test
    public void tooFewHeartsBuysNothing() {
        // A new player has 100 hearts, fewer than btnPrdt07 asks, so the refusal must leave the
        // stored count, the label and the history untouched.
        ProductShopManager shop = openShop();

        click(shop, R.id.btnPrdt07);

        assertEquals("Not enough hearts.", lastToast());
        assertEquals("100", stored(Item.HEART.getId()));
        assertEquals("5", stored(Item.COLUMN_REMOVE.getId()));
        assertEquals(100, app.getHeartCnt());
        assertEquals("5", text(shop, R.id.tvPrdtColumnRemoveCnt));
        assertNull(history());
    }

    @Test
    public void heartAdsGiveTenHeartsFiveTimesADay() {
        ProductShopManager shop = openShop();

        // Each heart ad adds 10: one gives 110, and five give 150 with none left for today. That
        // disables only the heart button, because the item ad keeps its own limit.
        click(shop, R.id.btnHeartRewardAds);

        assertEquals("110", text(shop, R.id.tvPrdtHeartCnt));
        assertEquals(110, app.getHeartCnt());
        assertEquals("110", stored(Item.HEART.getId()));
        assertEquals("Left today: 4", text(shop, R.id.tvResidueHeartFree));
        assertEquals(1, new RewardDAO(app).getTodayReward("ADS_REWARD_HEART").size());

        for (int i = 0; i < 4; i++) {
            click(shop, R.id.btnHeartRewardAds);
        }
        assertEquals("150", text(shop, R.id.tvPrdtHeartCnt));
        assertEquals("Left today: 0", text(shop, R.id.tvResidueHeartFree));
        assertFalse(shop.findViewById(R.id.btnHeartRewardAds).isEnabled());
        assertTrue(shop.findViewById(R.id.btnItemRewardAds).isEnabled());
    }

    @Test
    public void itemAdGivesOneRandomItemOnceADay() {
        ProductShopManager shop = openShop();

        click(shop, R.id.btnItemRewardAds);

        List<Map<String, String>> rewards = new RewardDAO(app).getTodayReward("ADS_REWARD_ITEM");
        assertEquals(1, rewards.size());
        // The reward row names the item drawn, and only that item goes from 5 to 6, so all counts
        // together come to 41 with nothing else changed.
        String itemId = rewards.get(0).get("REWARD_ITEM_ID");
        assertEquals("6", stored(itemId));
        assertEquals("6", app.getItemCntMap().get(itemId));
        int total = 0;
        for (String cnt : app.getItemCntMap().values()) {
            total += Integer.parseInt(cnt);
        }
        assertEquals(41, total);
        assertEquals("Left today: 0", text(shop, R.id.tvResidueItemFree));
        assertFalse(shop.findViewById(R.id.btnItemRewardAds).isEnabled());
    }

    @Test
    public void moneyProductsEndUnpaidWithNothingGranted() {
        ProductShopManager shop = openShop();

        // With no product details in the billing store, both paid buttons end at the try-again
        // toast. Hearts stay at 100, ads stay on, and the remove-ads panel stays shown.
        click(shop, R.id.btnPrdt01);
        assertEquals("Something went wrong. Please try again.", lastToast());
        click(shop, R.id.btnPrdtAdsRemove);
        assertEquals("Something went wrong. Please try again.", lastToast());

        assertEquals("100", text(shop, R.id.tvPrdtHeartCnt));
        assertEquals("100", stored(Item.HEART.getId()));
        assertFalse(app.isAdsRemove());
        assertTrue(shown(shop, R.id.llPrdtAdsRemove));
        assertNull(history());
    }

    @Test
    public void randomItemsComeByRateAndRateZeroNever() {
        Map<Item, Integer> drawn = new HashMap<>();
        // 1000 draws split over five items average 200 each, so the 120 to 280 window checks for
        // roughly equal rates, and the key set checks that no other item came up.
        for (int i = 0; i < 1000; i++) {
            drawn.merge(RandomModule.getItem(), 1, Integer::sum);
        }
        assertEquals(EnumSet.of(Item.COLUMN_REMOVE, Item.ROW_REMOVE, Item.CHOICE_REMOVE, Item.MULTIPLE, Item.DIVIDE),
                drawn.keySet());
        for (int count : drawn.values()) {
            assertTrue(count > 120 && count < 280);
        }
    }

    @Test
    public void adLimitCountsOnlyTodaysRewards() {
        MainActivity main = launch();
        app = (AppApplication) main.getApplication();
        click(main, R.id.btnMainShop);
        // The item ad is used once from a first shop, so a second shop opened afterwards must read
        // the limit as used up.
        click(startNext(main), R.id.btnItemRewardAds);

        click(main, R.id.btnMainShop);
        ProductShopManager shop = (ProductShopManager) startNext(main);
        assertEquals("Left today: 0", text(shop, R.id.tvResidueItemFree));
        assertFalse(shop.findViewById(R.id.btnItemRewardAds).isEnabled());

        // Dating every reward yesterday, in the yyyyMMdd form RECV_DT holds, makes the daily count
        // skip it, so the next shop offers one ad again.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        SQLiteHelper.getInstance(app).update(" UPDATE REWARD SET RECV_DT = ? ",
                new Object[]{new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(yesterday.getTime())});
        click(main, R.id.btnMainShop);
        shop = (ProductShopManager) startNext(main);
        assertEquals("Left today: 1", text(shop, R.id.tvResidueItemFree));
        assertTrue(shop.findViewById(R.id.btnItemRewardAds).isEnabled());
    }

    @Test
    public void aPaymentWhoseSignatureFailsGrantsNothing() throws Exception {
        // The billing store gets one product, whose price the shop shows on tvPrdt01, and a
        // completed payment for it that fails the signature check. Neither hearts nor item or
        // purchase history may change.
        BillingClient.Store.skuDetails.add(new SkuDetails("{\"productId\":\"heart_0010\",\"type\":\"inapp\",\"price\":\"$0.99\"}"));
        BillingClient.Store.payments.put("heart_0010", new Purchase(
                "{\"productId\":\"heart_0010\",\"orderId\":\"GPA.1\",\"purchaseTime\":1,\"purchaseToken\":\"t1\"}", "c2lnbmVk"));
        ProductShopManager shop = openShop();
        assertEquals("$0.99", text(shop, R.id.tvPrdt01));

        click(shop, R.id.btnPrdt01);

        assertEquals("100", text(shop, R.id.tvPrdtHeartCnt));
        assertEquals(100, app.getHeartCnt());
        assertEquals("100", stored(Item.HEART.getId()));
        assertNull(history());
        assertNull(new PurchaseHistDAO(app).select());
    }
}
