package com.zenlatra.texter.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public abstract class RegexGenerator {

    /**
     * Puts up to two non-digits between characters. For example, "1234" gives
     * "1\D{0,2}2\D{0,2}3\D{0,2}4", which also matches "12 34" or "1-2-3-4". Characters are
     * appended unescaped, and the caller passes only digit keys.
     */
    public static String generateExpression(String key) {
        StringBuilder expression = new StringBuilder();

        for (int i = 0; i < key.length(); i++) {
            char currentChar = key.charAt(i);
            if (i == 0) {
                expression.append(currentChar);
            } else {
                expression.append("\\D{0,2}");
                expression.append(currentChar);
            }
        }

        return expression.toString();
    }

    public static Pattern generatePatternForSmsKey(String key) {
        //in case of a numeric CM key, add \D{0,2} (0-2 number of non digits arbitrarily) in between each digit.
        // This makes the regex more robust since operators may or may not split their CM key's

        if(TextUtils.isDigitsOnly(key)) {
            return Pattern.compile(generateExpression(key), Pattern.CASE_INSENSITIVE);
        }
        else {
            // Non-numeric keys match only as exact literal text, ignoring case.
            return Pattern.compile(Pattern.quote(key), Pattern.CASE_INSENSITIVE);
        }
    }
}
