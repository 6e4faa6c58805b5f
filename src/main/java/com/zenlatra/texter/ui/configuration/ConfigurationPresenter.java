/*
 * Runs the three-step check of push registration, push delivery and SMS reading, and turns every
 * outcome into a fresh list of three rows for the view. startCheck checks the network, marks every
 * row pending, fetches a push token, sends a push request, and arms a 30-second timeout that
 * reports the push as failed. processUpdate receives the asynchronous outcomes, either a refused
 * request or an arrived push, and cancels that timeout before reporting. A main-looper handler
 * holds the timeout and the posted results, and cancelCheck clears it. attachView must run before
 * any call, because every path reads view.getContext().
 */
package com.zenlatra.texter.ui.configuration;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.zenlatra.texter.R;
import com.zenlatra.texter.controller.AccountController;
import com.zenlatra.texter.controller.NetworkController;
import com.zenlatra.texter.controller.PushController;
import com.zenlatra.texter.model.datatypes.Configuration;
import com.zenlatra.texter.model.datatypes.UserData;
import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.services.PushMessageService;
import com.zenlatra.texter.ui.base.BaseActivity;
import com.zenlatra.texter.ui.base.BasePresenter;
import com.zenlatra.texter.util.DeviceReader;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationPresenter extends BasePresenter<ConfigurationContract.View> implements ConfigurationContract.Presenter {

    private AccountController accountController;
    private PushController pushController;
    /**
     * Removing everything from this handler with removeCallbacksAndMessages(null) drops the
     * timeout and any queued result at once.
     */
    private Handler handler;

    public ConfigurationPresenter() {
        accountController = AccountController.getInstance();
        pushController = PushController.getInstance();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void startCheck() {
        // When offline, every row becomes UNKNOWN and no token or push request is attempted.
        if (!NetworkController.isNetworkAvailable(view.getContext())) {
            view.showErrorNoConnection(createConfigurations(Configuration.Status.UNKNOWN, Configuration.Status.UNKNOWN, Configuration.Status.UNKNOWN));
            return;
        }
        view.showPending(createConfigurations(Configuration.Status.PENDING, Configuration.Status.PENDING, Configuration.Status.PENDING));
        // The listener runs when the token task finishes. A failed task or a null token marks all
        // three rows FAILED, which brings up the FAQ link.
        PushMessageService.startTokenTask(view.getContext())
            .addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                        view.showResult(createConfigurations(Configuration.Status.FAILED, Configuration.Status.FAILED, Configuration.Status.FAILED), true);
                        return;
                    }
                    String token = task.getResult();
                    if (token == null) {
                        view.showResult(createConfigurations(Configuration.Status.FAILED, Configuration.Status.FAILED, Configuration.Status.FAILED), true);
                        return;
                    }
                    // With a token in hand, the first row becomes VERIFIED while push and SMS stay
                    // PENDING, which keeps the button disabled until the push result or the
                    // timeout arrives.
                    view.showResult(createConfigurations(Configuration.Status.VERIFIED, Configuration.Status.PENDING, Configuration.Status.PENDING), true);
                    boolean result = pushController.sendPushRequest(view.getContext());
                    if (result) {
                        // view.getContext() must be a BaseActivity here or the cast throws. The
                        // timeout posted next reports the push as failed unless processUpdate
                        // removes it first.
                        pushController.setCheckingPushVerification((BaseActivity) view.getContext(), true);
                        // Handle timeout of 30 seconds waiting for push
                        handler.postDelayed(() -> processPushResult(false), 30 * 1000);
                    } else {
                        view.showErrorNoConnection(createConfigurations(Configuration.Status.UNKNOWN, Configuration.Status.UNKNOWN, Configuration.Status.UNKNOWN));
                    }
                }
            });
    }

    @Override
    public void cancelCheck() {
        // Passing a null activity together with false clears the verification flag, and removing
        // every handler post stops both the timeout and any queued result.
        pushController.setCheckingPushVerification(null, false);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public List<Configuration> getConfigurations() {
        // When no user data is loaded yet, a read is started and every row shows PENDING. The
        // READING_USERDATA completion in processUpdate then calls this method again to show the
        // stored values.
        if (accountController.isUserDataEmpty()) {
            accountController.readUserData(view.getContext());
            return createConfigurations(Configuration.Status.PENDING, Configuration.Status.PENDING, Configuration.Status.PENDING);
        } else {
            UserData userData = accountController.getUserData(view.getContext());
            // The first row reflects whether a push token exists right now. The other two rows
            // come from the stored user data.
            return createConfigurations(isPushRegistered(), userData.PushVerified, userData.SmsDetectionVerified);
        }
    }

    private boolean isPushRegistered() {
        String token = PushMessageService.getFirebaseToken(view.getContext());
        // A null token counts as not registered.
        return (token != null);
    }

    @Override
    public boolean processUpdate(TaskType type, TaskStatus status, Object data) {
        switch (type) {
            case API_POST_PUSH_REQUEST:
                // A false payload cancels the timeout and shows the server as unreachable. A true
                // payload leaves the timeout running while the push message is awaited. The cast
                // requires data to be a Boolean.
                if (!(boolean)data) {
                    handler.removeCallbacksAndMessages(null);
                    handler.post(() -> {
                        if (isViewAttached()) {
                            view.showErrorServerUnreachable(createConfigurations(Configuration.Status.UNKNOWN, Configuration.Status.UNKNOWN, Configuration.Status.UNKNOWN));
                        }
                    });
                }
                return true;
            case PUSH_MESSAGE_RECEIVED:
                // Only a Boolean true counts as a received push. The timeout is removed first so
                // that the result is not reported twice.
                if ((data instanceof Boolean) && (boolean)data) {
                    handler.removeCallbacksAndMessages(null);
                    handler.post(() -> processPushResult(true));
                }
                return true;
            case READING_USERDATA:
                // Other statuses of the read are ignored; only completion refreshes the list.
                if (status == TaskStatus.COMPLETED) {
                    if (isViewAttached()) {
                        view.showResult(getConfigurations(), false);
                    }
                }
                return true;
        }
        return false;
    }

    private void processPushResult(boolean pushSucceeded) {
        // Stores the outcome through AccountController first and updates the screen only while the
        // view is still attached. The SMS status is read fresh from DeviceReader.
        boolean isPushRegistered = isPushRegistered();
        accountController.updateConfigurations(view.getContext(), isPushRegistered, pushSucceeded);
        if (isViewAttached()) {
            view.showResult(createConfigurations(isPushRegistered, pushSucceeded, DeviceReader.canReadSms()), true);
        }
    }

    private List<Configuration> createConfigurations(boolean isPushRegistered, boolean isPushVerified, boolean isSmsVerified) {
        // Each flag is converted to a status by Configuration.Status.from.
        Configuration.Status googleStatus = Configuration.Status.from(isPushRegistered);
        Configuration.Status pushStatus = Configuration.Status.from(isPushVerified);
        Configuration.Status smsStatus = Configuration.Status.from(isSmsVerified);
        return createConfigurations(googleStatus, pushStatus, smsStatus);
    }

    private List<Configuration> createConfigurations(Configuration.Status googleStatus, Configuration.Status pushStatus, Configuration.Status smsStatus) {
        List<Configuration> configurations = new ArrayList<>();
        // The IDs 0, 1 and 2 stay fixed for the push-registration, push and SMS rows, so the
        // adapter's DiffCallback matches each row from one list to the next.
        configurations.add(new Configuration(0, view.getContext().getString(R.string.configuration_item_google), googleStatus));
        configurations.add(new Configuration(1, view.getContext().getString(R.string.configuration_item_push), pushStatus));
        configurations.add(new Configuration(2, view.getContext().getString(R.string.configuration_item_sms), smsStatus));
        return configurations;
    }

}
