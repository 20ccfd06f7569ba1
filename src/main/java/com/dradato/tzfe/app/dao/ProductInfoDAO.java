/*
 * Lists the products in PRODUCT_INFO whose USE_YN flag is 'Y', each row as a map from column name
 * to string value, using the query helper inherited from CmonDAO.
 */
package com.dradato.tzfe.app.dao;

import android.content.Context;

import com.dradato.tzfe.cmon.dao.CmonDAO;

import java.util.List;
import java.util.Map;

public class ProductInfoDAO extends CmonDAO {
    private final String SEARCH_PRODUCT_INFO_LIST = " SELECT PRODUCT_ID, PRODUCT_NM, PAY_DIV_CD, ITEM_ID, ITEM_CNT, PRODUCT_AMT, USE_YN " +
            " FROM   PRODUCT_INFO " +
            " WHERE  USE_YN = 'Y' ";

    public ProductInfoDAO(Context context) {
        super(context);
    }

    public List<Map<String, String>> select() {
        return selectList(SEARCH_PRODUCT_INFO_LIST);
    }
}
