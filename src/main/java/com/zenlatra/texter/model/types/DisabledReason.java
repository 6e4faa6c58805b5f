/*
 * Reasons a feature can be disabled, looked up by constant name.
 */
package com.zenlatra.texter.model.types;

public enum DisabledReason {
    ManualTurnedOff,
    SimCardChanged,
    SimCardMissing,
    MissingAndroidPermissions,
    MissingConfigurations;

    /**
     * Exact, case-sensitive name match; unknown or null names return null instead of throwing as
     * valueOf would.
     */
    public static DisabledReason getDisabledReason(String name) {
        DisabledReason[] disabledReasons = values();
        for(DisabledReason t : disabledReasons)
        {
            if (t.name().equals(name))
                return t;
        }
        return null;
    }
}
