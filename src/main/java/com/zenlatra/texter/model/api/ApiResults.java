/*
 * Plain holder for the outcome of one API call: the HTTP method, the response code, the response
 * body and an offline flag, all public and set once by the constructor.
 */
package com.zenlatra.texter.model.api;

import com.zenlatra.texter.model.types.HttpMethod;

public class ApiResults {

    public HttpMethod httpMethod;
    public int responseCode;
    public String responseBody;
    public boolean apiOffline;

    public ApiResults(HttpMethod httpMethod, int responseCode, String responseBody, boolean apiOffline) {
        this.httpMethod = httpMethod;
        this.responseCode = responseCode;
        this.responseBody = responseBody;
        this.apiOffline = apiOffline;
    }
}
