/*
 * Fixed set of categories used to group FAQ entries.
 */
package com.zenlatra.texter.model.types;

public enum FaqCategory {
    GENERAL,
    DEVICE_ISSUES,
    MESSAGES,
    REGISTRATION,
    CONFIGURATION,
    REFERRAL,
    PAYMENTS;
}
