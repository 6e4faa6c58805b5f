package com.zenlatra.texter.model.types;

/**
 * List of possible REST HTTP methods.
 */
public enum HttpMethod {
    /**
     * get the requested resource
     */
    GET,
    /**
     * put the input data at specified resource
     */
    PUT,
    /**
     * post data to specified resource
     */
    POST,
    /**
     * updating only part of the resource data rather than creating an entirely new resource
     * example: update user record with new email
     */
    PATCH,
    /**
     * remove resource at specified URI
     */
    DELETE;
}
