/*
 * Row model for a stage list: one stage's mode, level, size, goals and completion value, its best
 * turn and score, the clear record (time, user, nation), a reward item with its count, and an int
 * icon. Every field is set through its setter and starts null or 0, and numeric-looking values are
 * strings, so parsing and formatting fall to whoever reads the row.
 */
package com.dradato.tzfe.cmon.vo;

import com.dradato.tzfe.cmon.constants.Item;

public class StageListViewItem {
    private String gameMode;
    private String level;
    private String size;
    private String levelGoal;
    private String dispGoal;
    private String goalTurn;
    private String completeValue;

    /**
     * Both are strings, so comparing them sorts by text: "9" sorts after "10"; parse before
     * ranking.
     */
    private String minTurn;
    private String maxScore;

    /**
     * These three mirror the clear fields of Clear and World but are set here separately.
     */
    private String clearTime;
    private String clearUserId;
    private String nation;

    /**
     * Held as an Item object while its count is a separate string, so the two must be set together
     * to stay consistent.
     */
    private Item  rewardItem;
    private String rewardItemCnt;

    /**
     * Stored as an int rather than a string, and 0 until setIcon runs.
     */
    private int icon;

    public String getGameMode() {
        return gameMode;
    }

    public void setGameMode(String gameMode) {
        this.gameMode = gameMode;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getLevelGoal() {
        return levelGoal;
    }

    public void setLevelGoal(String levelGoal) {
        this.levelGoal = levelGoal;
    }

    public String getDispGoal() {
        return dispGoal;
    }

    public void setDispGoal(String dispGoal) {
        this.dispGoal = dispGoal;
    }

    public String getGoalTurn() {
        return goalTurn;
    }

    public void setGoalTurn(String goalTurn) {
        this.goalTurn = goalTurn;
    }

    public String getCompleteValue() {
        return completeValue;
    }

    public void setCompleteValue(String completeValue) {
        this.completeValue = completeValue;
    }

    public String getMinTurn() {
        return minTurn;
    }

    public void setMinTurn(String minTurn) {
        this.minTurn = minTurn;
    }

    public String getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(String maxScore) {
        this.maxScore = maxScore;
    }

    public String getClearTime() {
        return clearTime;
    }

    public void setClearTime(String clearTime) {
        this.clearTime = clearTime;
    }

    public String getClearUserId() {
        return clearUserId;
    }

    public void setClearUserId(String clearUserId) {
        this.clearUserId = clearUserId;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public Item getRewardItem() {
        return rewardItem;
    }

    public void setRewardItem(Item rewardItem) {
        this.rewardItem = rewardItem;
    }

    public String getRewardItemCnt() {
        return rewardItemCnt;
    }

    public void setRewardItemCnt(String rewardItemCnt) {
        this.rewardItemCnt = rewardItemCnt;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
