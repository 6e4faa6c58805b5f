/*
 * Requests a Play Integrity token for a caller-supplied nonce, tagged with the Cloud project
 * number held by the instance; the result comes back as an asynchronous Task the caller must
 * listen to.
 */
package com.zenlatra.texter.tasks;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

public class IntegrityHandler {
    private final long projectNumber;

    public IntegrityHandler() {
        // Google Cloud project number placeholder
        this.projectNumber = 0L;
    }

    /**
     * Creates a fresh IntegrityManager for the given context on each call, and no token is cached
     * here.
     */
    public Task<IntegrityTokenResponse> getIntegrityTokenResponse(Context context, String nonce){
        IntegrityManager integrityManager = IntegrityManagerFactory.create(context);

        Task<IntegrityTokenResponse> integrityTokenResponse = integrityManager.requestIntegrityToken(
                IntegrityTokenRequest.builder().setCloudProjectNumber(projectNumber).setNonce(nonce).build());
        return integrityTokenResponse;
    }
}
