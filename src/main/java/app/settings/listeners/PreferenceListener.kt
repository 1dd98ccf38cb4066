/*
 * Handles settings preference changes and clicks, choosing behaviour by the integer kind given at
 * construction rather than by the preference passed in. Change events turn a boolean switch value
 * into a component enabled state and apply it through AppPreferences to one of the share
 * activities, so toggling a setting switches that entry point on or off. The direct and manual
 * share cases also ask the fragment to refresh afterwards. Click events either report whether both
 * share activities are enabled or open a store listing.
 */
package app.settings.listeners

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast

import androidx.preference.Preference

import app.saveto.core.preferences.AppPreferences

import xyz.calrabex.saveto.R
import xyz.calrabex.saveto.ui.settings.SettingsActivity
import xyz.calrabex.saveto.ui.share.direct.DirectShareActivity
import xyz.calrabex.saveto.ui.share.fake.ActionViewActivity
import xyz.calrabex.saveto.ui.share.fake.AttachDataActivity
import xyz.calrabex.saveto.ui.share.manual.ManualShareActivity

class PreferenceListener(
    val fragment: SettingsActivity.SettingsFragment,
    val kind: Int
) : Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Returning true lets the preference store the new value. Returning false, as when the
     * fragment has no context, leaves the stored value unchanged.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val host = fragment
        when (kind) {
            0 -> {
                // newValue is cast to Boolean, so any other type throws here. For kind 0, true
                // maps to the explicit ENABLED state. The other kinds map true to DEFAULT, which
                // falls back to whatever the manifest declares for that component.
                val value = when (newValue as Boolean) {
                    true -> PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    false -> PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                }
                AppPreferences.setComponentState(value, host.requireActivity().applicationContext, ActionViewActivity::class.java.name)
                return true
            }
            2 -> {
                val value = when (newValue as Boolean) {
                    true -> PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    false -> PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                }
                AppPreferences.setComponentState(value, host.requireActivity().applicationContext, AttachDataActivity::class.java.name)
                return true
            }
            5 -> {
                // When the fragment is detached, kind 5 returns false before changing anything, so
                // the switch keeps its old value.
                val context = host.context ?: return false
                if (context.applicationContext == null) return false

                var valueL = when (newValue as Boolean) {
                    true -> PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    false -> PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                }

                // Turning direct sharing off forgets every granted folder access.
                if (valueL == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    AppPreferences.putAccessUri("saveto.intent.ACTION_GET_ACCESS_FOR_DOCUMENTS", null)
                    AppPreferences.putAccessUri("saveto.intent.ACTION_GET_ACCESS_FOR_ARCHIVES", null)
                    AppPreferences.putAccessUri("saveto.intent.ACTION_GET_ACCESS_FOR_IMAGES", null)
                    AppPreferences.putAccessUri("saveto.intent.ACTION_GET_ACCESS_FOR_VIDEOS", null)
                }

                // refreshSettings runs only after the component state is written, so anything it
                // reads sees the new state.
                AppPreferences.setComponentState(valueL, host.context?.applicationContext!!, DirectShareActivity::class.java.name)
                host.refreshSettings()
                return true
            }
            else -> {
                val context = host.context ?: return false
                if (context.applicationContext == null) return false

                var valueL = when (newValue as Boolean) {
                    true -> PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    false -> PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                }

                AppPreferences.setComponentState(valueL, host.context?.applicationContext!!, ManualShareActivity::class.java.name)
                host.refreshSettings()
                return true
            }
        }
    }

    /**
     * Returning true marks the click as handled. Returning false lets the preference carry on with
     * its default click handling.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        val host = fragment
        when (kind) {
            // Kinds 1 and 3 both count the click as handled only when the direct and manual share
            // activities are both enabled. Kind 1 additionally requires a non-null preference
            // manager.
            1 -> {
                if (host.preferenceManager != null && AppPreferences.isComponentEnabled(host.requireActivity().applicationContext, DirectShareActivity::class.java.name) && AppPreferences.isComponentEnabled(host.requireActivity().applicationContext, ManualShareActivity::class.java.name)) {
                    return true
                }
                return false
            }
            3 -> {
                if (AppPreferences.isComponentEnabled(host.requireActivity().applicationContext, DirectShareActivity::class.java.name) && AppPreferences.isComponentEnabled(host.requireActivity().applicationContext, ManualShareActivity::class.java.name)) {
                    return true
                }
                return false
            }
            else -> {
                // Every other kind opens a store listing through ACTION_VIEW. startActivity throws
                // ActivityNotFoundException when no app handles the market scheme; the exception
                // is caught and shown as a long toast, and the method then returns false.
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("market://details?id=com.example.downloader")
                    host.startActivity(intent)
                    return true
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(host.requireActivity(), R.string.google_play_not_installed, Toast.LENGTH_LONG).show()
                }
                return false
            }
        }
    }
}
