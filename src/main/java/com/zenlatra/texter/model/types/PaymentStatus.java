/*
 * Payment states, each paired with a numeric id used for lookup.
 */
package com.zenlatra.texter.model.types;

public enum PaymentStatus {
    Request(0),
    Paid(1),
    Failed(2),
    Canceled(3),
    Processing(4),
    Unclaimed(5);

    private int id;

    PaymentStatus(int id) {
        this.id = id;
    }

    /**
     * Ids run 0 to 5 in declaration order; getPaymentStatus(6) or a negative id finds no match and
     * returns null.
     */
    public static PaymentStatus getPaymentStatus(int id) {
        PaymentStatus[] paymentStatus = values();
        for(PaymentStatus t : paymentStatus)
        {
            if (t.id == id)
                return t;
        }
        return null;
    }

    public int getId() {
        return id;
    }
}
