/*
 * Defines a cycle of eight rewards, each granting a count of one Item and naming the reward type
 * that follows it. getNextReward and getReward resolve type strings by scanning the lazily filled
 * shared list, so REWARD_08 leads back to REWARD_01.
 */
package com.dradato.tzfe.cmon.constants;

import com.dradato.tzfe.cmon.Utils;

import java.util.ArrayList;
import java.util.List;

public enum Reward {
    REWARD_01("REWARD_02","REWARD_01","10",Item.HEART),
    REWARD_02("REWARD_03","REWARD_02","10",Item.HEART),
    REWARD_03("REWARD_04","REWARD_03","10",Item.HEART),
    REWARD_04("REWARD_05","REWARD_04","1",Item.MULTIPLE),
    REWARD_05("REWARD_06","REWARD_05","10",Item.HEART),
    REWARD_06("REWARD_07","REWARD_06","10",Item.HEART),
    REWARD_07("REWARD_08","REWARD_07","10",Item.HEART),
    REWARD_08("REWARD_01","REWARD_08","1",Item.CHOICE_REMOVE);

    private static List<Reward> list = new ArrayList<Reward>();
    private String nextRewardType;
    private String rewardType;
    /**
     * Held as a string such as "10" or "1", so callers must parse it before adding it to a count.
     */
    private String addItemCnt;
    private Item rewardItem;

    Reward(String nextRewardType, String rewardType, String addItemCnt, Item rewardItem){
        this.nextRewardType = nextRewardType;
        this.rewardType = rewardType;
        this.addItemCnt = addItemCnt;
        this.rewardItem = rewardItem;
    }

    /**
     * Linear search over getList: REWARD_04 has the next type "REWARD_05" and so returns
     * REWARD_05. It returns null only if no constant carries the named type.
     */
    public Reward getNextReward(){
        for (Reward reward : getList()){
            if (this.getNextRewardType().equals(reward.getRewardType())){
                return reward;
            }
        }
        return null;
    }

    public String getNextRewardType() {
        return this.nextRewardType;
    }

    public String getRewardType(){
        return rewardType;
    }

    /**
     * Returns null when Utils.isEmpty rejects the type or when no constant matches it.
     */
    public static Reward getReward(String rewardType){
        if (!Utils.isEmpty(rewardType)){
            for (Reward reward : getList()){
                if (rewardType.equals(reward.getRewardType())){
                    return reward;
                }
            }
        }
        return null;
    }

    public String getAddItemCnt() {
        return addItemCnt;
    }

    public Item getRewardItem(){
        return this.rewardItem;
    }

    public static List<Reward> getList(){
        if (list.size() == 0){
            list.add(REWARD_01);
            list.add(REWARD_02);
            list.add(REWARD_03);
            list.add(REWARD_04);
            list.add(REWARD_05);
            list.add(REWARD_06);
            list.add(REWARD_07);
            list.add(REWARD_08);
        }
        return list;
    }
}
