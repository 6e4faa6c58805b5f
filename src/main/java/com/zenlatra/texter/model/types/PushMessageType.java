/*
 * Kinds of push message the app distinguishes.
 */
package com.zenlatra.texter.model.types;

public enum PushMessageType {
    MESSAGE_KEY,
    MESSAGE_KEYS,
    NOTIFICATION,
    SEND_LOG_FILES;
}
