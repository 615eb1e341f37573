/* Stand-in for the channel SDK's order (sign-in and pay SDK): what the game asks it to charge. */
package com.quicksdk.entity;

/**
 * Only the order id can be read back here; the real class has getters for each value, which the
 * SDK reads to build the charge it sends on.
 */
public class OrderInfo {
    private String cpOrderID;
    private String goodsName;
    private String quantifier;
    private String goodsDesc;
    private int count;
    private double price;
    private double amount;
    private String goodsID;
    private String callbackUrl;
    private String extrasParams;

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setQuantifier(String quantifier) {
        this.quantifier = quantifier;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    @Override
    public String toString() {
        return "order " + cpOrderID + " goods " + goodsID + " " + goodsName + " " + goodsDesc + " " + count + quantifier
                + " price " + price + " amount " + amount + " callback " + callbackUrl + " extras " + extrasParams;
    }
}
