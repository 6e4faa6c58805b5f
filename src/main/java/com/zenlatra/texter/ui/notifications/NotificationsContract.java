/*
 * Contract of the notifications settings screen; its presenter has no typed view, and the screen
 * drives it directly through getters and setters.
 */
package com.zenlatra.texter.ui.notifications;

import android.content.Context;

import com.zenlatra.texter.ui.base.BaseContract;

public interface NotificationsContract {

    /**
     * Reads and stores the SMS and cashout notification preferences and checks notification
     * permission.
     */
    interface Presenter extends BaseContract.Presenter<Object> {
        boolean getCashoutSetting();
        /**
         * Unlike the other getters it takes a context, which checking a permission needs.
         */
        boolean getNotificationPermissions(Context context);
        boolean getSMSSetting();
        void setCashoutSetting(boolean sendNotification);
        void setSMSSetting(boolean sendNotification);
    }
}
