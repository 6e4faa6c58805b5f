/*
 * Runs a full offline-to-online cycle against a stored key. One message is reported while the
 * network is up, which gets the app ready. A second message then arrives offline and must be
 * reported only after the unique work "network_connection" succeeds and starts the service again.
 * Rising earnings thresholds show that each report reached the server.
 */
package com.zenlatra.texter.workers;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.zenlatra.texter.AppTestCase;
import com.zenlatra.texter.controller.AccountController;
import com.zenlatra.texter.controller.StorageController;
import com.zenlatra.texter.model.datatypes.CMSmsKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.Test;

import standin.SmsDelivery;

/** The NetworkController work, which WorkManager runs once the network is back. */
public class NetworkControllerTest extends AppTestCase {

    /** A message detected while the network is away is reported by the work once it is back. */
    @Test
    public void offlineMessageIsReportedWhenNetworkReturns() {
        signUpBehindIntegrityCheck();
        StorageController.getInstance().writeSMSKeys(app, new ArrayList<>(Collections.singletonList(new CMSmsKey("K7Q2ZX", new Date()))));
        // A first message, reported at once, has the app load what it keeps of its results.
        SmsDelivery.deliver(app, "+31655501234", "Code 1: K7Q2ZX");
        runStartedServices();
        waitFor("the first report", () -> AccountController.getInstance().getUserData(app).TotalEarnings > 0.04);
        runStartedServices();

        // The second message is delivered and its service run happens while offline, so it cannot
        // be reported then and has to be held for the work.
        setNetwork(false);
        SmsDelivery.deliver(app, "+31655501234", "Code 2: K7Q2ZX");
        runStartedServices();
        setNetwork(true);

        waitFor("the work to finish", () -> networkWork().contains(WorkInfo.State.SUCCEEDED));
        // The work started the service again for the message it holds.
        runStartedServices();
        waitFor("the second report", () -> AccountController.getInstance().getUserData(app).TotalEarnings > 0.09);
    }

    /** The states of the work the app scheduled for the network's return. */
    private List<WorkInfo.State> networkWork() {
        List<WorkInfo.State> states = new ArrayList<>();
        try {
            // get() blocks until WorkManager returns the infos. Either checked failure is rethrown
            // as an AssertionError, so a failed query fails the test instead of reading as an
            // empty list.
            for (WorkInfo work : WorkManager.getInstance(app).getWorkInfosForUniqueWork("network_connection").get()) {
                states.add(work.getState());
            }
        } catch (ExecutionException | InterruptedException e) {
            throw new AssertionError(e);
        }
        return states;
    }
}
