/*
 * Mutable holder for one product's fields, all kept as strings: id, name, pay division code, item
 * id, item count, amount and a use flag. It has only the implicit empty constructor, so every
 * field is null until its setter runs.
 */
package com.dradato.tzfe.cmon.vo;

public class ProductInfoVO {

    private String productId;
    private String productNm;
    private String payDivCd;
    private String itemId;
    /**
     * Count and amount are strings, so callers must parse them before any arithmetic; a null or
     * non-numeric value fails at that point, not here.
     */
    private String itemCnt;
    private String produtAmt;
    private String useYn;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductNm() {
        return productNm;
    }

    public void setProductNm(String productNm) {
        this.productNm = productNm;
    }

    public String getPayDivCd() {
        return payDivCd;
    }

    public void setPayDivCd(String payDivCd) {
        this.payDivCd = payDivCd;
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

    public String getProdutAmt() {
        return produtAmt;
    }

    public void setProdutAmt(String produtAmt) {
        this.produtAmt = produtAmt;
    }

    public String getUseYn() {
        return useYn;
    }

    public void setUseYn(String useYn) {
        this.useYn = useYn;
    }
}
