/*
 * Records purchases in PURCHASE_HIST and reads them back. Inserting a purchase also looks up the
 * newest row for the same product to hand its generated id to the caller.
 */
package com.dradato.tzfe.app.dao;

import android.content.Context;

import com.dradato.tzfe.cmon.Utils;
import com.dradato.tzfe.cmon.dao.CmonDAO;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class PurchaseHistDAO extends CmonDAO {
    private final String INSERT_PURCHASE_HIST = " INSERT INTO PURCHASE_HIST (PRODUCT_ID, ORDER_ID, PURCHASE_TIME, PURCHASE_TOKEN, BUY_DTTM)" +
            " VALUES (?, ?, ?, ?, datetime('now','localtime')) ";
    private final String SEARCH_PURCHASE_HIST = " SELECT PURCHASE_HIST_ID, PRODUCT_ID, ORDER_ID, PURCHASE_TIME, PURCHASE_TOKEN, BUY_DTTM " +
            " FROM   PURCHASE_HIST ";
    private final String SEARCH_LAST_PURCHASE_HIST = " SELECT PURCHASE_HIST_ID" +
            "   FROM   PURCHASE_HIST" +
            "   WHERE  PRODUCT_ID = ?" +
            "  ORDER BY PURCHASE_HIST_ID DESC LIMIT 1 ";

    public PurchaseHistDAO(Context context) {
        super(context);
    }

    /**
     * purchaseTime is read as milliseconds since the epoch, as java.util.Date expects, and stored
     * as the Utils date string followed directly by the Utils time string; BUY_DTTM is filled by
     * SQLite with local time.
     */
    public String insert(String productId, String orderId, long purchaseTime, String purchaseToken) {
        Date purchasedTime = new Date(purchaseTime);
        String purchasedDate = Utils.getUTCCurrDate(purchasedTime);
        String purchasedHHmmss = Utils.getUTCCurrTime(purchasedTime);

        insertData(INSERT_PURCHASE_HIST,
                new String[]{
                        productId,
                        orderId,
                        purchasedDate + purchasedHHmmss,
                        purchaseToken
                });

        List<Map<String, String>> purchaseHistList = selectList(SEARCH_LAST_PURCHASE_HIST,
                new String[]{ productId });

        String purchaseHistId;

        // The highest PURCHASE_HIST_ID for this product is taken as the new row; a null list or
        // anything other than exactly one result yields an empty string.
        if (purchaseHistList == null || purchaseHistList.size() != 1) {
            purchaseHistId = "";
        } else {
            purchaseHistId = purchaseHistList.get(0).get("PURCHASE_HIST_ID");
        }

        return purchaseHistId;
    }

    public List<Map<String, String>> select() {
        return selectList(SEARCH_PURCHASE_HIST);
    }
}
