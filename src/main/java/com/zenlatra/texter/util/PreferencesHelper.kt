/*
 * Reads and writes app settings in the default SharedPreferences. Each read-only property maps one
 * fixed key to a default value, and saveBoolean and saveString write any key. Callers must use the
 * same key strings the getters read, as NotificationsPresenter does.
 */
package com.zenlatra.texter.util

import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import com.zenlatra.texter.MyApplication

object PreferencesHelper {
    /**
     * Created when the object is first used, so MyApplication's context must be available by then.
     */
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(
        MyApplication.getAppContext()
    )

//getters


    @JvmStatic
    val number: String?
        get() = getString("PREF_NUMBER", null)

    @JvmStatic
    val authorizationToken: String?
        get() = getString("PREF_AUTHORIZATION_TOKEN", null)

    @JvmStatic
    val notificationTriggerOnReceiveSms: Boolean
        get() = getBoolean("PREF_SMS_NOTIFICATION_TRIGGER", false)
    @JvmStatic
    val notificationTriggerOnCashOut: Boolean
        get() = getBoolean("PREF_CASHOUT_NOTIFICATION_ALREADY_SHOWN", false)

    /**
     * Keys that are absent give the default: SMS notifications read as on, cashout as off, so on a
     * fresh install the SMS switch starts checked.
     */
    @JvmStatic
    val notificationSettingOnReceiveSms: Boolean
        get() = getBoolean("PREF_SMS_NOTIFICATION", true)
    @JvmStatic
    val notificationSettingOnCashOut: Boolean
        get() = getBoolean("PREF_CASHOUT_NOTIFICATION", false)

    @JvmStatic
    val userSettingReferralNotificationShown: Boolean
        get() = getBoolean("PREF_REFERRAL_NOTIFICATION_SHOWN", false)

    @JvmStatic
    val userSettingReferralScreenSeen: Boolean
        get() = getBoolean("PREF_REFERRAL_SCREEN_SEEN", false)

    @JvmStatic
    val userSettingAppAsTestNode: Boolean
        get() = getBoolean("pref_check_app_as_testnode", true)

    @JvmStatic
    val firebaseToken: String?
        get() = getString("firebase_token", null)

    @JvmStatic
    val userSettingSimCardChanged: Boolean
        get() = getBoolean("sim_card_change", false)

    @JvmStatic
    val userSettingSimCardMissing: Boolean
        get() = getBoolean("sim_card_missing", false)

// helpers
    @JvmStatic
    fun saveBoolean(key: String, value: Boolean) {
        // apply() updates the in-memory values at once, so the getters see the new value
        // immediately, while the write to disk happens in the background and reports no failure.
        val editor = prefs.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    @JvmStatic
    fun saveString(key: String, value: String) {
        val editor = prefs.edit()
        editor.putString(key, value)
        editor.apply()
    }

    /**
     * Returns defaultValue when the key is missing; SharedPreferences throws ClassCastException if
     * the key holds a value that is not a boolean.
     */
    @JvmStatic
    private fun getBoolean(key: String?, defaultValue: Boolean): Boolean {
        return prefs.getBoolean(key, defaultValue)
    }

    @JvmStatic
    private fun getString(key: String?, defaultValue: String?): String? {
        return prefs.getString(key, defaultValue)
    }
}
