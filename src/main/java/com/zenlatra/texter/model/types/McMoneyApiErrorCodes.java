/*
 * Maps numeric error codes from the API to named constants, so a response code can be handled by
 * name.
 */
package com.zenlatra.texter.model.types;

public enum McMoneyApiErrorCodes {
    UnknownOperator(101),
    UnknownMcMoneyUser(102),
    BlacklistedMcMoneyUser(103),
    RequestLimitReached(104),
    NotEnoughEarnings(105),
    RequestWaitInterval(106),
    BlacklistedOperator(107),
    NumberTransferLimit(108),
    UploadFailed(201),
    DuplicateResults(202),
    ReferralCodeCantBeUsed(301),
    ReferralCodeOwnedByUser(302),
    ConsumerAlreadyAppliedToReferralProgram(303),
    ConsumerIsNotFirstInstall(304);

    private int value;

    McMoneyApiErrorCodes(int value) {
        this.value = value;
    }

    /**
     * Linear scan matching the stored code, for example 105 gives NotEnoughEarnings; any code not
     * listed, such as 0 or 999, returns null.
     */
    public static McMoneyApiErrorCodes getMcMoneyApiErrorCodes(int value) {
        McMoneyApiErrorCodes[] mcMoneyApiErrorCodes = values();
        for(McMoneyApiErrorCodes t : mcMoneyApiErrorCodes)
        {
            if (t.value == value)
                return t;
        }
        return null;
    }
}
