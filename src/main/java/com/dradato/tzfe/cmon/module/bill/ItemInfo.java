/*
 * Holds the string ids of eight game items, ITEM_01 to ITEM_08, and an array listing them all in
 * that order.
 */
package com.dradato.tzfe.cmon.module.bill;

public class ItemInfo {

    public static final String COLUMN_REMOVE = "ITEM_01";
    public static final String ROW_REMOVE = "ITEM_02";
    public static final String CHOICE_REMOVE = "ITEM_03";
    public static final String RANDOM_REMOVE = "ITEM_04";
    public static final String MULTIPLE = "ITEM_05";
    public static final String DIVIDE = "ITEM_06";
    public static final String TIME_10 = "ITEM_07";
    public static final String TIME_30 = "ITEM_08";

    /**
     * Array order follows the constants, so index 0 is COLUMN_REMOVE and index 7 is TIME_30.
     */
    public static final String[] ARRAY_ITEM = new String[]{COLUMN_REMOVE, ROW_REMOVE, CHOICE_REMOVE, RANDOM_REMOVE,
            MULTIPLE, DIVIDE, TIME_10, TIME_30};
}
