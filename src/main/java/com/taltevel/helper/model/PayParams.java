/*
 * Immutable record of one purchase's six values, all strings, so numbers such as amount and
 * goodsNum travel as text and any parsing or formatting is up to the caller.
 */
package com.taltevel.helper.model;

/**
 * One purchase: the amount in yuan and the product.
 */
public class PayParams {
    private final String amount;
    private final String attach;
    private final String productName;
    private final String productId;
    private final String productDesc;
    private final String goodsNum;

    /**
     * Arguments follow field order; attach sits second, between amount and productName, which
     * makes it easy to swap by mistake.
     */
    public PayParams(String amount, String attach, String productName, String productId, String productDesc,
                     String goodsNum) {
        this.amount = amount;
        this.attach = attach;
        this.productName = productName;
        this.productId = productId;
        this.productDesc = productDesc;
        this.goodsNum = goodsNum;
    }

    public String getAmount() {
        return amount;
    }

    public String getAttach() {
        return attach;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getGoodsNum() {
        return goodsNum;
    }
}
