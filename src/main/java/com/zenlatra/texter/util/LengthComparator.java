/*
 * Orders strings by length, ascending or descending as set at construction; descending puts "abcd"
 * before "ab".
 */
package com.zenlatra.texter.util;

import java.util.Comparator;

public class LengthComparator implements Comparator<String> {
    private boolean ascending;

    public LengthComparator(boolean ascending) {
        this.ascending = ascending;
    }

    public int compare(String str1, String str2) {
        return ascending ? str1.length() - str2.length() : str2.length() - str1.length();
    }
}
