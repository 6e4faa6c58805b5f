/*
 * Log severities, each carrying a short level prefix.
 */
package com.zenlatra.texter.model.types;

public enum LogType {
    /**
     * ERROR_LOG and FATAL_LOG share the "E/" prefix, so the tag alone cannot tell them apart.
     */
    ERROR_LOG("E/"),
    FATAL_LOG("E/"),
    WARNING_LOG("W/"),
    INFO_LOG("I/"),
    DEBUG_LOG("D/");

    private String tag;

    LogType(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
