/*
 * Decides what happens once the terms are accepted: on Android 13 (TIRAMISU) and later it first
 * asks for optional permissions with request code 2, then for required ones with code 1; on older
 * versions it goes straight to the required ones. Permission results come back through
 * onPermissionsRequestResult, which either starts the next screen or asks the view for a rationale
 * or settings dialog, and both dialogs lead back into the required request.
 */
package com.zenlatra.texter.ui.setup.terms;

import android.app.Activity;
import android.os.Build;

import com.zenlatra.texter.model.types.TaskStatus;
import com.zenlatra.texter.model.types.TaskType;
import com.zenlatra.texter.ui.base.BasePresenter;
import com.zenlatra.texter.util.PermissionsHelper;

public class TermsPresenter extends BasePresenter<TermsContract.View> implements TermsContract.Presenter {

    /**
     * Needed by every PermissionsHelper call, for checks as well as requests.
     */
    private final Activity activity;

    public TermsPresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Check optional permissions and request them if needed. On the callback, required
     * permissions will also be requested.
     */
    private void requestOptionalPermissions() {
        if (PermissionsHelper.hasOptionalPermissions(activity)) {
            requestRequiredPermissions();

        } else {
            // Code 2 marks the result as optional in onPermissionsRequestResult.
            PermissionsHelper.requestOptionalPermissions(activity, 2);
        }
    }

    /**
     * Check required permissions and request them if needed. The `showPermissionsRationale`-
     * method will be called when permissions need to be accepted by the user.
     */
    private void requestRequiredPermissions() {
        if (PermissionsHelper.hasRequiredPermissions(activity)) {
            view.startNextActivity();

        } else if (PermissionsHelper.shouldShowRequiredRationale(activity)) {
            view.showPermissionsRationale();

        } else {
            PermissionsHelper.requestRequiredPermissions(activity, 1);
        }
    }

    @Override
    public void onClickNext() {
        view.showTermsConditionsDialog();
    }

    @Override
    public void onPermissionsRationaleResult() {
        // The user has already seen the rationale, so the request goes out without checking for a
        // rationale again.
        PermissionsHelper.requestRequiredPermissions(activity, 1);
    }

    @Override
    public void onPermissionsRequestResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsHelper.PermissionResult result = PermissionsHelper.verifyPermissions(activity, permissions, grantResults);

        // First handle optional permissions
        if (requestCode == 2) {
            // Whether optional permissions were granted does not matter; the flow always moves on
            // to the required ones.
            requestRequiredPermissions();
            return;
        }

        // For required permission, handle the result here
        switch (result) {
            case GRANTED:
                view.startNextActivity();
                break;

            case DENIED:
                view.showPermissionsRationale();
                break;

            case NEVER_ASK_AGAIN:
                // Once the system will no longer show the prompt, only the app settings screen can
                // grant the permission.
                view.showPermissionsSettings();
                break;

            default:
                break;
        }
    }

    @Override
    public void onPermissionsSettingsResult() {
        requestRequiredPermissions();
    }

    @Override
    public void onTermsAccepted() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Request all permissions
            requestOptionalPermissions();
        } else {
            requestRequiredPermissions();
        }
    }

    @Override
    public boolean processUpdate(TaskType taskType, TaskStatus status, Object data) {
        // no-op
        return false;
    }
}
