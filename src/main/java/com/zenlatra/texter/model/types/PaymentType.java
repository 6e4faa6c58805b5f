/*
 * Payment methods, each pairing a numeric id with the kind of account detail it needs.
 */
package com.zenlatra.texter.model.types;

public enum PaymentType {
    /**
     * Both methods currently take an email-type account.
     */
    PayPal(0, PaymentAccountType.Email),
    Unicef(1, PaymentAccountType.Email);

    private int id;
    private PaymentAccountType accountType;

    PaymentType(int id, PaymentAccountType accountType) {
        this.id = id;
        this.accountType = accountType;
    }

    /**
     * Looks up by exact constant name, not by id; a non-matching or null name returns null.
     */
    public static PaymentType getPaymentType(String name) {
        PaymentType[] paymentTypes = values();
        for(PaymentType t : paymentTypes)
        {
            if (t.name().equals(name))
                return t;
        }
        return null;
    }
}
