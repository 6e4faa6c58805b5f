/*
 * Shows two notification switches, one for SMS and one for cashout, loads their saved state
 * through the presenter and saves every change back through it. onCreate binds the views and
 * attaches the presenter before anything reads from it. On Android 13 and above the screen also
 * shows whether notifications are permitted, and a button opens the app's system settings page.
 */
package com.zenlatra.texter.ui.notifications

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnCheckedChanged
import butterknife.OnClick

import com.zenlatra.texter.R
import com.zenlatra.texter.ui.base.BaseActivity
import com.zenlatra.texter.ui.base.BaseContract

class NotificationsActivity : BaseActivity<NotificationsContract.Presenter>(), BaseContract.View {
    @BindView(R.id.switch_sms)
    @JvmField
    var switchSms: SwitchCompat? = null

    @BindView(R.id.switch_cashout)
    @JvmField
    var switchCashout: SwitchCompat? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)
        ButterKnife.bind(this)
        presenter = NotificationsPresenter()
        presenter.attachView(this)

        setTvSwitch()
        // ButterKnife has already installed the checked-change listeners, so if the stored value
        // differs from the layout's default, setting isChecked here fires onSMSCheckChanged or
        // onCashoutCheckChanged, which saves that same value back.
        switchSms?.isChecked = presenter.getSMSSetting()
        switchCashout?.isChecked = presenter.getCashoutSetting()
    }


    private fun setTvSwitch() {
        val tvExplanation: TextView  =findViewById<TextView>(R.id.tv_explanation_notifications)
        val tvAllowText: TextView = findViewById<TextView>(R.id.tv_notifications_allow_text)
        val tvMcmoneyOnOff: TextView = findViewById<TextView>(R.id.tv_mcmoney_on_or_off)
        val btnSettingsLink: Button  = findViewById<Button>(R.id.btn_settings_link_notifications)

        // Runtime notification permission exists only from API 33 (TIRAMISU); on older versions
        // the explanation, status text and settings button are hidden and the switches stay
        // enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            if(presenter.getNotificationPermissions(getContext())){
                tvMcmoneyOnOff.text = getString(R.string.notifications_permissions_on)
                tvMcmoneyOnOff.setTextColor(getColor(R.color.green))
            }
            // Without the permission, both switches are greyed out and struck through but keep the
            // checked state set in onCreate.
            if(!presenter.getNotificationPermissions(getContext())){
                tvMcmoneyOnOff.text = getString(R.string.notifications_permissions_off)
                tvMcmoneyOnOff.setTextColor(getColor(R.color.red))
                markSwitchDisable(switchSms)
                markSwitchDisable(switchCashout)
            }

        } else {
            tvExplanation.visibility = View.GONE
            tvAllowText.visibility = View.GONE
            tvMcmoneyOnOff.visibility = View.GONE
            btnSettingsLink.visibility = View.GONE
        }
    }


    /**
     * Nothing in this class enables a switch again once this has run.
     */
    fun markSwitchDisable(btn: SwitchCompat?) {

        btn?.isEnabled = false
        btn?.setTextColor(ContextCompat.getColor(this, R.color.white))
        btn?.setBackgroundColor(ContextCompat.getColor(this, R.color.gray))
        btn?.let { it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG }

    }

    @OnCheckedChanged(R.id.switch_sms)
    fun onSMSCheckChanged(switchCompat: SwitchCompat, onReceiveSms: Boolean) {
        presenter.setSMSSetting(onReceiveSms)
    }

    @OnCheckedChanged(R.id.switch_cashout)
    fun onCashoutCheckChanged(switchCompat: SwitchCompat, onCashOut: Boolean) {
        presenter.setCashoutSetting(onCashOut)
    }

    @OnClick(R.id.btn_settings_link_notifications)
    fun onLinkToSettingsClicked() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // ACTION_APPLICATION_DETAILS_SETTINGS with a package: URI for this app opens its own
        // details page in the system settings.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val uri: Uri = Uri.fromParts("package", this.packageName, null)
        intent.data = uri
        startActivity(intent)
    }


}
