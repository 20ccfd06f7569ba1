/*
 * Plain value object for one clear record: board size, rank, user id, nation, clear time and uuid,
 * all strings except the long rank. It is marked as a FireBaseVO, and the empty constructor lets
 * it be created blank and filled through the setters.
 */
package com.dradato.tzfe.cmon.vo;

public class Clear implements FireBaseVO {
    private String size;
    private long rank;
    private String nation;
    private String clearUserId;
    private String clearTime;
    private String uuid;

    public Clear() {
        // Default Constructor
    }

    /**
     * Argument order differs from field order: clearUserId comes before nation, and both are
     * strings, so swapping them at a call site compiles without error.
     */
    public Clear(String size, long rank, String clearUserId, String nation, String clearTime, String uuid ) {
        this.size = size;
        this.rank = rank;
        this.nation = nation;
        this.clearUserId = clearUserId;
        this.clearTime = clearTime;
        this.uuid = uuid;
    }

    public String getSize() {
        return size;
    }
    public void setSize(String size) {
        this.size = size;
    }

    public long getRank() {
        return rank;
    }
    public void setRank(long rank) {
        this.rank = rank;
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

    public String getUuid() {
        return uuid;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


}
