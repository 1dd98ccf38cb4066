package app.saveto.core.preferences

import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri

import androidx.preference.PreferenceManager

/**
 * The app's one preference store over its default SharedPreferences, set up by the Application.
 * A granted folder is kept as its tree Uri under the saveto.intent.ACTION_GET_ACCESS_FOR_* key of
 * its category.
 */
object AppPreferences {
    @JvmField
    var defaultPrefs: SharedPreferences? = null

    /**
     * One editor serves every caller, so values put through separate calls reach the same apply().
     */
    lateinit var editor: SharedPreferences.Editor
        private set

    fun init(context: Context) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        defaultPrefs = prefs
        editor = prefs.edit()
    }

    fun getAccessUri(key: String): Uri? = defaultPrefs?.getString(key, null)?.let(Uri::parse)

    fun putAccessUri(key: String, uri: Uri?) {
        editor.putString(key, uri?.toString()).apply()
    }

    fun getDocumentsUri() = getAccessUri("saveto.intent.ACTION_GET_ACCESS_FOR_DOCUMENTS")

    fun getImagesAccessUri() = getAccessUri("saveto.intent.ACTION_GET_ACCESS_FOR_IMAGES")

    fun getVideosAccessUri() = getAccessUri("saveto.intent.ACTION_GET_ACCESS_FOR_VIDEOS")

    fun getArchivesUri() = getAccessUri("saveto.intent.ACTION_GET_ACCESS_FOR_ARCHIVES")

    fun setComponentState(state: Int, context: Context, className: String) {
        context.packageManager.setComponentEnabledSetting(
            ComponentName(context, className), state, PackageManager.DONT_KILL_APP
        )
    }

    /**
     * Every activity is declared enabled in the manifest, so the default state counts as enabled.
     */
    fun isComponentEnabled(context: Context, className: String): Boolean =
        when (context.packageManager.getComponentEnabledSetting(ComponentName(context, className))) {
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT -> true
            else -> false
        }
}
