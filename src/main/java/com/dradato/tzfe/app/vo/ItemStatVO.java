/*
 * Carries an item ID and its count through plain getters and setters; the count is held as text
 * rather than a number, and both start null.
 */
package com.dradato.tzfe.app.vo;

import com.dradato.tzfe.cmon.vo.CommonVO;

public class ItemStatVO extends CommonVO {

    private String ITEM_ID; // 아이템ID
    private String ITEM_CNT; // 아이템개수

    public String getITEM_ID() {
        return ITEM_ID;
    }

    public void setITEM_ID(String ITEM_ID) {
        this.ITEM_ID = ITEM_ID;
    }

    public String getITEM_CNT() {
        return ITEM_CNT;
    }

    public void setITEM_CNT(String ITEM_CNT) {
        this.ITEM_CNT = ITEM_CNT;
    }
}
