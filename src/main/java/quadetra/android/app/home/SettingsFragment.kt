/*
 * Shows a switch for the notification setting. On creation it sets the switch from
 * priceFormatter.notificationSetting called with false as first argument. Each toggle stores the
 * new state through the same call with true and reports it to PAEventLogger.
 */
package quadetra.android.app.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.databinding.DataBindingUtil
import quadetra.android.app.R
import quadetra.android.app.binding.FragmentSettingsBinding
import quadetra.android.app.utils.AnalyticsLogger
import privaza.android.baselib.utils.AnalyticsTracker
import ecommerce.plobalapps.shopify.common.PAEventLogger

class SettingsFragment: BaseFragment2() {

    private var binding : FragmentSettingsBinding?=null

    companion object {
        private const val logTag = "Settings-"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        AnalyticsLogger.log(logTag + "onCreateView")
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_settings, container, false)

        //get saved state of the switch for notification settings
        binding!!.notificationSwitch.isChecked=priceFormatter.notificationSetting(false,false)
        // The listener is attached after the saved state is applied, so restoring the switch does
        // not store or report a change.
        binding!!.notificationSwitch.setOnCheckedChangeListener { buttonView, isChecked -> handleNotificationToggle(buttonView,isChecked)}
        //Calling log event for screen view
        AnalyticsTracker.trackScreen(this.getString(R.string.settings), activity)
        return binding!!.root

    }

    /**
     * Saves the new state locally first, then sends the user's choice through PAEventLogger.
     */
    private fun handleNotificationToggle(buttonView: CompoundButton, isChecked: Boolean) {
        //change state locally
        priceFormatter.notificationSetting(true,isChecked)

        val eventLogger= PAEventLogger.getInstance(activity)
        eventLogger.setUsersNotification(activity,isChecked)
    }

    override fun onResume() {
        AnalyticsLogger.log(logTag + "onResume")
        super.onResume()
    }


}
