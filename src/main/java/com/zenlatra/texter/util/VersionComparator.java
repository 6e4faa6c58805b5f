/*
 * Inspects and compares dot-separated version strings. Any exception, including a null argument,
 * yields false.
 */
package com.zenlatra.texter.util;

import android.text.TextUtils;

public abstract class VersionComparator {

    /**
     * Any part containing a non-digit marks a test version. Example: "2.1.0-beta" splits into "2",
     * "1" and "0-beta", and the last part makes the result true.
     */
    public static boolean isTestVersion(String version) {
        try {
            String[] versionParts = version.split("\\.");

            boolean isTestVersion = false;
            for (String part : versionParts) {
                if (!TextUtils.isDigitsOnly(part)) {
                    isTestVersion = true;
                }
            }

            return isTestVersion;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns true only when currentVersion is higher at the first differing part, compared as
     * integers. Example: current "1.10" and new "1.9" give true, since 10 > 9. Iteration follows
     * newVersion's length, so new "1.2" against current "1.2.1" gives false. A shorter or
     * non-numeric currentVersion throws inside the loop, which is caught and returns false.
     */
    public static boolean isGreaterThan(String currentVersion, String newVersion) {
        try {
            String[] currentVersionParts = currentVersion.split("\\.");
            String[] newVersionParts = newVersion.split("\\.");

            for (int i = 0; i < newVersionParts.length; i++) {
                int currentVersionPart = Integer.parseInt(currentVersionParts[i]);
                int newVersionPart = Integer.parseInt(newVersionParts[i]);

                if (newVersionPart > currentVersionPart) {
                    return false;
                } else if (newVersionPart < currentVersionPart) {
                    return true;
                }
            }

            return false;
        } catch (Exception ex) {
            return false;
        }
    }
}
