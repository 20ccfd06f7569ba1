/*
 * Reads and changes item counts in the ITEM_STAT table, one row per ITEM_ID. Counts can be shifted
 * up or down inside SQL or overwritten with a given value.
 */
package com.dradato.tzfe.app.dao;

import android.content.Context;

import com.dradato.tzfe.app.vo.ItemStatVO;
import com.dradato.tzfe.cmon.dao.CmonDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemDAO extends CmonDAO {
    private final String SEARCH_ITEM_STAT_LIST = " SELECT ITEM_ID, ITEM_CNT  FROM   ITEM_STAT ";
    private final String SEARCH_ITEM_STAT = " SELECT ITEM_ID, ITEM_CNT  FROM   ITEM_STAT  WHERE  ITEM_ID = ?";
    private final String UPDATE_ADD_ITEM_STAT = " UPDATE ITEM_STAT  SET    ITEM_CNT = ITEM_CNT + ?  WHERE  ITEM_ID = ? ";
    private final String UPDATE_SUB_ITEM_STAT = " UPDATE ITEM_STAT  SET    ITEM_CNT = ITEM_CNT - ?  WHERE  ITEM_ID = ? ";

    public ItemDAO(Context context) {
        super(context);
    }

    public List<Map<String, String>> selectWholeItemCnt() {
        return selectList(SEARCH_ITEM_STAT_LIST);
    }

    public Map<String, String> selectItemCnt(String itemId) {
        return selectData(SEARCH_ITEM_STAT, new String[] {itemId});
    }

    /**
     * The increment runs inside the UPDATE, so the new count does not depend on a value read
     * earlier; the array is ordered count first to match the placeholders.
     */
    public void updateItemAdd(String itemId, String cnt) {
        updateData(UPDATE_ADD_ITEM_STAT, new String[]{cnt, itemId});
    }

    public void updateItemSub(String itemId, String cnt) {
        updateData(UPDATE_SUB_ITEM_STAT, new String[]{cnt, itemId});
    }

    /**
     * Sets the count outright, unlike updateItemAdd and updateItemSub, and returns what updateData
     * reports for the ITEM_ID row; no row is created here when none matches.
     */
    public int updateItemCnt(String itemId, String itemCnt) {
        ItemStatVO where = new ItemStatVO();
        where.setTableName("ITEM_STAT");
        where.setITEM_ID(itemId);

        Map<String, String> value = new HashMap<>();
        value.put("ITEM_CNT", itemCnt);

        return updateData(value, where);
    }
}
