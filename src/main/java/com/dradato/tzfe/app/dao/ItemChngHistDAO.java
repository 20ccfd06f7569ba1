/*
 * Appends and lists rows of the ITEM_CHNG_HIST table, which logs changes to an item count together
 * with the counts before and after; SQLite stamps each row with the local date and time.
 */
package com.dradato.tzfe.app.dao;

import android.content.Context;

import com.dradato.tzfe.cmon.Utils;
import com.dradato.tzfe.cmon.dao.CmonDAO;

import java.util.List;
import java.util.Map;

public class ItemChngHistDAO extends CmonDAO {
    private final String INSERT_ITEM_CHNG_HIST = " INSERT INTO ITEM_CHNG_HIST (ITEM_ID, ADD_SUB_DIV, CNT, BF_ITEM_CNT, AF_ITEM_CNT, CHNG_DIV, TABLE_ID," +
            " CHNG_DTTM) VALUES (?, ?, ?, ?, ?, ?, ?, datetime('now','localtime')) ";
    private final String SEARCH_ITEM_CHNG_HIST = " SELECT ITEM_CHNG_HIST_ID, ITEM_ID, ADD_SUB_DIV, CNT, BF_ITEM_CNT, AF_ITEM_CNT, CHNG_DIV, TABLE_ID, CHNG_DTTM " +
            " FROM   ITEM_CHNG_HIST ";

    public ItemChngHistDAO(Context context) {
        super(context);
    }

    public void insert(String[] queryArgs) {
        insertData(INSERT_ITEM_CHNG_HIST, queryArgs);
    }

    /**
     * Arguments are reordered to match the insert columns, with the two counts placed before
     * chngDiv; a table id that Utils.isEmpty rejects is stored as a single space.
     */
    public void insertItemCntChngHist(String itemId, String addSubDiv, String cnt, String chngDiv, String tableId, int bfItemCnt, int afItemCnt) {
        String _tableId;

        if (Utils.isEmpty(tableId)) {
            _tableId = " ";
        } else {
            _tableId = tableId;
        }

        insert(new String[] {itemId, addSubDiv, cnt, String.valueOf(bfItemCnt), String.valueOf(afItemCnt), chngDiv, _tableId});
    }

    public List<Map<String, String>> select() {
        return selectList(SEARCH_ITEM_CHNG_HIST);
    }
}
