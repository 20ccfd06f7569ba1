/*
 * Catalogue of products: each constant links a product id and description to a payment type, the
 * Item it grants, how many it grants and a price. The cash packs grant HEART counts, the
 * HEART-paid entries grant one item each for 200, and the two ad rewards have an empty payment
 * type and a zero price. getList lazily builds a shared list of the purchasable entries.
 */
package com.dradato.tzfe.cmon.constants;

import java.util.ArrayList;
import java.util.List;

public enum Product{
    // 구매항목 , 설명 , 결제구분 , 구매아이템 , 구매아이템카운트 , 금액
    ADS_REMOVE("ADS_REMOVE" , "광고제거" , "CASH" , Item.ADS_REMOVE   , 1  , 2000  )
    , HEART_0010("HEART_0010" , "하트 +200"   , "CASH" , Item.HEART         , 200  , 1200 )
    , HEART_0055("HEART_0055" , "하트 +1100"  , "CASH" , Item.HEART         , 1100 , 6000 )
    , HEART_0120("HEART_0120" , "하트 +2400"  , "CASH" , Item.HEART         , 2400 , 12000 )
    , HEART_0250("HEART_0250" , "하트 +5000"  , "CASH" , Item.HEART         , 5000 , 24000 )
    , HEART_0650("HEART_0650" , "하트 +13000" , "CASH" , Item.HEART         , 13000 , 60000 )
    , HEART_1400("HEART_1400" , "하트 +28000" , "CASH" , Item.HEART         , 28000 , 120000 )
    , ADS_REWARD_ITEM("ADS_REWARD_ITEM" , "아이템 광고보상" , "" , Item.CHOICE_REMOVE , 1  , 0 )
    , ADS_REWARD_HEART("ADS_REWARD_HEART" , "하트 광고보상" , "" , Item.HEART , 10  , 0 )
    , COLUMN_REMOVE ("ITEM_0010" , Item.COLUMN_REMOVE.getNm() , "HEART" , Item.COLUMN_REMOVE   , 1 , 200)
    , ROW_REMOVE ("ITEM_0020" , Item.ROW_REMOVE.getNm() , "HEART" , Item.ROW_REMOVE      , 1 , 200)
    , CHOICE_REMOVE ("ITEM_0030" , Item.CHOICE_REMOVE.getNm() , "HEART" , Item.CHOICE_REMOVE   , 1 , 200)
    , RANDOM_REMOVE ("ITEM_0040" , Item.RANDOM_REMOVE.getNm() , "HEART" , Item.RANDOM_REMOVE   , 1 , 200)
    , MULTIPLE ("ITEM_0050" , Item.MULTIPLE.getNm()        , "HEART" , Item.MULTIPLE      , 1 ,200)
    , DIVIDE ("ITEM_0060" , Item.DIVIDE.getNm()          , "HEART" , Item.DIVIDE        , 1 ,200)
    , DELAY_TIME_10 ("ITEM_0070" , Item.DELAY_TIME_10.getNm() , "HEART" , Item.DELAY_TIME_10  , 1 , 200)
    , DELAY_TIME_30 ("ITEM_0080" , Item.DELAY_TIME_30.getNm() , "HEART" , Item.DELAY_TIME_30 , 1 , 200)
    ;

    /**
     * Item-backed entries pass Item.X.getNm() as desc, so their description is the item's Korean
     * name.
     */
    Product(String id, String desc, String payDivCd, Item buyItem , int buyItemCnt , int amt){
        this.id = id;
        this.desc = desc;
        this.payDivCd = payDivCd;
        this.buyItem = buyItem;
        this.buyItemCnt = buyItemCnt;
        this.amt = amt;
    }


    /**
     * Shared across callers and filled by getList only while it is empty.
     */
    private static List<Product> list = new ArrayList<Product>();
    String id;
    String desc;
    String payDivCd;
    Item buyItem;
    int buyItemCnt;
    /**
     * Price for the whole pack: HEART_0010 costs 1200 for 200 hearts, which is 6 per heart, while
     * HEART_1400 costs 120000 for 28000, about 4.29 per heart.
     */
    int amt;


    public String getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }

    public String getPayDivCd() {
        return payDivCd;
    }

    public Item getBuyItem() {
        return buyItem;
    }

    public int getBuyItemCnt(){ return  buyItemCnt;}

    public int getAmt() {
        return amt;
    }

    /**
     * Returns 15 entries in declaration order; ADS_REWARD_ITEM and ADS_REWARD_HEART are left out,
     * so callers iterating this list never see the zero-price ad rewards.
     */
    public static List<Product> getList(){

        if (list.size() == 0){

            list.add(ADS_REMOVE);
            list.add(HEART_0010);
            list.add(HEART_0055);
            list.add(HEART_0120);
            list.add(HEART_0250);
            list.add(HEART_0650);
            list.add(HEART_1400);
            list.add(COLUMN_REMOVE);
            list.add(ROW_REMOVE);
            list.add(CHOICE_REMOVE);
            list.add(RANDOM_REMOVE);
            list.add(MULTIPLE);
            list.add(DIVIDE);
            list.add(DELAY_TIME_10);
            list.add(DELAY_TIME_30);
        }

        return list;
    }
}
