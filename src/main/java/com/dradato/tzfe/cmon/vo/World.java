/*
 * Value object for a world-level clear record: size, level, clearing user, nation, time, score,
 * turn and completion value, all strings. It is marked as a FireBaseVO, and the empty constructor
 * lets it be created blank and filled through the setters.
 */
package com.dradato.tzfe.cmon.vo;

public class World implements FireBaseVO {
    private String size;
    private String level;
    private String clearUserId;
    private String nation;
    private String clearTime;
    /**
     * Score and turn are strings, so numeric comparison needs parsing first; as text, "100"
     * compares lower than "99".
     */
    private String clearScore;
    private String clearTurn;
    /**
     * The only field the seven-argument constructor leaves unset.
     */
    private String completeValue;

    public World() {
        // Default Constructor
    }

    /**
     * Sets seven of the eight fields in field order; completeValue stays null unless
     * setCompleteValue is called afterward.
     */
    public World(String size, String level, String clearUserId, String nation, String clearTime, String clearScore, String clearTurn) {
        this.size = size;
        this.level = level;
        this.clearUserId = clearUserId;
        this.nation = nation;
        this.clearTime = clearTime;
        this.clearScore = clearScore;
        this.clearTurn = clearTurn;
    }

    public String getSize() {
        return size;
    }
    public void setSize(String size) {
        this.size = size;
    }

    public String getLevel() {
        return level;
    }
    public void setLevel(String level) {
        this.level = level;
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

    public String getClearTime() {
        return clearTime;
    }
    public void setClearTime(String clearTime) {
        this.clearTime = clearTime;
    }

    public String getClearScore() {
        return clearScore;
    }
    public void setClearScore(String clearScore) {
        this.clearScore = clearScore;
    }

    public String getClearTurn() {
        return clearTurn;
    }
    public void setClearTurn(String clearTurn) {
        this.clearTurn = clearTurn;
    }

    public String getCompleteValue() {
        return completeValue;
    }

    public void setCompleteValue(String completeValue) {
        this.completeValue = completeValue;
    }
}
