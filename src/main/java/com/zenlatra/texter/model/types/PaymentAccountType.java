/*
 * Kinds of account detail a payment can be sent to.
 */
package com.zenlatra.texter.model.types;

public enum PaymentAccountType {
    Email(0),
    ID(1),
    Coupon(2),
    Address(3);

    private int id;

    PaymentAccountType(int id) {
        this.id = id;
    }
}
