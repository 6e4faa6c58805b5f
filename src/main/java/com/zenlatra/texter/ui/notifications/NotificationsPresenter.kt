/*
 * Passes the notification switch values between the screen and stored preferences, and checks the
 * optional permissions through PermissionsHelper.
 */
package com.zenlatra.texter.ui.notifications

import android.content.Context

import com.zenlatra.texter.model.types.TaskStatus
import com.zenlatra.texter.model.types.TaskType
import com.zenlatra.texter.ui.base.BasePresenter
import com.zenlatra.texter.util.PermissionsHelper
import com.zenlatra.texter.util.PreferencesHelper

class NotificationsPresenter : BasePresenter<Any?>(),
    NotificationsContract.Presenter {
    override fun processUpdate(type: TaskType?, status: TaskStatus?, payload: Any?): Boolean {
        return false
    }

    /**
     * Saves under the same keys that PreferencesHelper reads for getSMSSetting and
     * getCashoutSetting, so the next read returns the saved value; if nothing is saved yet, SMS
     * reads true and cashout reads false.
     */
    override fun setSMSSetting(onReceiveSms: Boolean) {
        PreferencesHelper.saveBoolean("PREF_SMS_NOTIFICATION", onReceiveSms)
    }

    override fun setCashoutSetting(onCashout: Boolean) {
        PreferencesHelper.saveBoolean("PREF_CASHOUT_NOTIFICATION", onCashout)
    }

    override fun getSMSSetting(): Boolean {
        return PreferencesHelper.notificationSettingOnReceiveSms
    }

    override fun getCashoutSetting(): Boolean {
        return PreferencesHelper.notificationSettingOnCashOut
    }

    override fun getNotificationPermissions(context: Context): Boolean {
       return  PermissionsHelper.hasOptionalPermissions(context)
    }

}
