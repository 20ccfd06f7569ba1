/*
 * Bean that Firebase fills from a users node and writes back field by field through the getters
 * and setters.
 */
package com.dradato.tzfe.cmon.vo;

/**
 * A player as stored in FireBase under "users"; the node key is the uuid.
 */
public class User implements FireBaseVO {
    private long idx;
    private String userId;
    /**
     * Readers set it from the node key, as AppTestCase.users does.
     */
    private String uuid;
    private String email;
    private String nation;

    /**
     * Needed by DataSnapshot.getValue(User.class) to build the object.
     */
    public User() {
        // Default Constructor
    }

    public long getIdx() {
        return idx;
    }
    public void setIdx(long idx) {
        this.idx = idx;
    }

    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUuid() {
        return uuid;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }

    public String getNation() {
        return nation;
    }
    public void setNation(String nation) {
        this.nation = nation;
    }
}
