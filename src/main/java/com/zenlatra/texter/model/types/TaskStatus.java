package com.zenlatra.texter.model.types;

/**
 * These are the possible statuses that a task can have.
 */
public enum TaskStatus {
    /**
     * COMPLETED is the only success value; every other status is a failure variant.
     */
    COMPLETED,
    FAILED,
    FAILED_INVALID_DATA,
    FAILED_NOT_ENOUGH_EARNINGS,
    FAILED_REQUEST_LIMIT_REACHED,
    FAILED_NO_CONNECTION,
    FAILED_API_OFFLINE,
    FAILED_SENDING,
    FAILED_NOT_AUTHORIZED,
    FAILED_BY_ERROR,
    FAILED_ALREADY_RECEIVED
}
