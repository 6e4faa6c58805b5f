/*
 * Retrofit interface; Retrofit generates the implementation at runtime.
 */
package com.zenlatra.texter.services;

import com.zenlatra.texter.model.api.OtpSessionRequest;
import com.zenlatra.texter.model.api.OtpSessionResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface NonceClient {

    /**
     * Sends the request as the POST body; nothing is sent until the Call is executed or enqueued.
     */
    @POST("/mcmoney/v1/otp/session")
    Call<OtpSessionResponse> requestOtpSession(
            @Body OtpSessionRequest request);
}
