/*
 * Defines game items with a string id, a Korean name and a float rate, and maps them to Android
 * string and drawable resources. getList lazily fills a shared static list with the eight usable
 * items, leaving out HEART and ADS_REMOVE, and the lookup methods compare ids in fixed if-else
 * chains that fall back to null or -1.
 */
package com.dradato.tzfe.cmon.constants;

import com.dradato.tzfe.R;
import com.dradato.tzfe.cmon.Utils;

import java.util.ArrayList;
import java.util.List;

public enum Item {
    HEART( "HEART" , "하트" , 0 )
    , ADS_REMOVE("ADS_REMOVE" , "광고제거" , 0 )
    , COLUMN_REMOVE("ITEM_01" , "열제거" , 20 )
    , ROW_REMOVE("ITEM_02" , "행제거" , 20 )
    , CHOICE_REMOVE("ITEM_03" , "선택제거" , 20 )
    , RANDOM_REMOVE("ITEM_04" , "랜덤제거" , 0 )
    , MULTIPLE("ITEM_05" , "곱하기" , 20 )
    , DIVIDE("ITEM_06" , "나누기" , 20 )
    , DELAY_TIME_10("ITEM_07" , "10초연장" , 0 )
    , DELAY_TIME_30("ITEM_08" , "30초연장" , 0 );

    /**
     * Public, mutable and shared by every caller; getList only refills it while it is empty, so
     * entries added or removed elsewhere persist across calls.
     */
    public static List<Item> itemList = new ArrayList<>();

    private String id;
    private String nm;
    /**
     * Either 20 or 0 in the constants, and only read through getRate here.
     */
    private float rate;

    Item(String id,String nm , float rate){
        this.id = id;
        this.nm = nm;
        this.rate = rate;
    }

    /**
     * Returns the same list instance on each call, holding the items in declaration order from
     * COLUMN_REMOVE to DELAY_TIME_30.
     */
    public static List<Item> getList(){

        if (itemList.size() == 0){
            itemList.add(COLUMN_REMOVE);
            itemList.add(ROW_REMOVE);
            itemList.add(CHOICE_REMOVE);
            itemList.add(RANDOM_REMOVE);
            itemList.add(MULTIPLE);
            itemList.add(DIVIDE);
            itemList.add(DELAY_TIME_10);
            itemList.add(DELAY_TIME_30);
        }
        return itemList;
    }

    public String getId(){
        return id;
    }

    public String getNm(){
        return nm;
    }

    /**
     * Returns null when Utils.isEmpty rejects the id or nothing matches; ADS_REMOVE has no branch,
     * so "ADS_REMOVE" also yields null, while "ITEM_05" yields MULTIPLE.
     */
    public static Item getItemById(String id) {
        if (!Utils.isEmpty(id)) {
            if (id.equals(Item.HEART.getId())) {
                return Item.HEART;
            }else if (id.equals(Item.COLUMN_REMOVE.getId())) {
                return Item.COLUMN_REMOVE;
            }else if (id.equals(Item.ROW_REMOVE.getId())){
                return Item.ROW_REMOVE;
            }else if (id.equals(Item.CHOICE_REMOVE.getId())){
                return Item.CHOICE_REMOVE;
            }else if (id.equals(Item.RANDOM_REMOVE.getId())){
                return Item.RANDOM_REMOVE;
            }else if (id.equals(Item.MULTIPLE.getId())){
                return Item.MULTIPLE;
            }else if (id.equals(Item.DIVIDE.getId())){
                return Item.DIVIDE;
            }else if (id.equals(Item.DELAY_TIME_10.getId())){
                return Item.DELAY_TIME_10;
            }else if (id.equals(Item.DELAY_TIME_30.getId())){
                return Item.DELAY_TIME_30;
            }
        }
        return null;
    }

    /**
     * Only six constants have a case here; RANDOM_REMOVE, ADS_REMOVE and both time items fall
     * through to -1, so callers must check the result before using it as a resource id.
     */
    public static int getNameResource(Item item){
        switch (item){
            case HEART: return R.string.heart;
            case COLUMN_REMOVE: return R.string.column_remove;
            case ROW_REMOVE : return R.string.row_remove;
            case CHOICE_REMOVE : return R.string.choice_remove;
            case MULTIPLE : return R.string.multiply;
            case DIVIDE : return R.string.divide;
        }

        return -1;
    }

    /**
     * Covers more ids than the Item overload: "ITEM_04" yields R.string.random_remove here, while
     * the enum overload returns -1 for RANDOM_REMOVE. An empty or unknown id gives -1.
     */
    public static int getNameResource(String id){

        if (!Utils.isEmpty(id)){
            if (id.equals(HEART.getId())){
                return R.string.heart;
            }else if (id.equals(COLUMN_REMOVE.getId())){
                return R.string.column_remove;
            }else if (id.equals(ROW_REMOVE.getId())){
                return R.string.row_remove;
            }else if (id.equals(CHOICE_REMOVE.getId())){
                return R.string.choice_remove;
            }else if (id.equals(RANDOM_REMOVE.getId())){
                return R.string.random_remove;
            }else if (id.equals(MULTIPLE.getId())){
                return R.string.multiply;
            }else if (id.equals(DIVIDE.getId())){
                return R.string.divide;
            }else if (id.equals(DELAY_TIME_10.getId())){
                return R.string.delay_time_10s;
            }else if (id.equals(DELAY_TIME_30.getId())){
                return R.string.delay_time_30s;
            }
        }

        return -1;
    }

    /**
     * Has the same six cases as getNameResource(Item), and every other item returns -1.
     */
    public static int getIconResource(Item item){
        switch (item){
            case HEART: return R.drawable.icon_heart_04;
            case COLUMN_REMOVE: return R.drawable.item_column_remove_01;
            case ROW_REMOVE : return R.drawable.item_row_remove_01;
            case CHOICE_REMOVE : return R.drawable.item_choice_remove_01;
            case MULTIPLE : return R.drawable.item_multiply_01;
            case DIVIDE : return R.drawable.item_divide_01;
        }

        return -1;
    }

    public float getRate(){
        return this.rate;
    }

}
