/*
 * Plain bean with a public no-argument constructor and a getter and setter for each field, the
 * shape Firebase's data mapper needs to read and write a coupon node.
 */
package com.dradato.tzfe.cmon.vo;

/**
 * A coupon as stored in FireBase under "coupon/<couponNo>". itemId is a PRODUCT_ID.
 */
public class CouponVO implements FireBaseVO {
    private String couponNo;
    private String itemId;
    /**
     * Held as text like every other field, so a count must be parsed before use.
     */
    private String itemCnt;
    /**
     * uuid, email and userId share their names with the fields of User.
     */
    private String uuid;
    private String email;
    private String userId;
    private String useYn;

    /**
     * Required by Firebase when it builds the object from a snapshot.
     */
    public CouponVO() {
        // Default Constructor
    }

    public String getCouponNo() {
        return couponNo;
    }
    public void setCouponNo(String couponNo) {
        this.couponNo = couponNo;
    }

    public String getItemId() {
        return itemId;
    }
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemCnt() {
        return itemCnt;
    }
    public void setItemCnt(String itemCnt) {
        this.itemCnt = itemCnt;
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

    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUseYn() {
        return useYn;
    }
    public void setUseYn(String useYn) {
        this.useYn = useYn;
    }
}
