/*
 * Builds notification channel descriptions from string resources and, on Android O and later,
 * registers the settings channel with the system notification manager as soon as the object is
 * constructed. The notification manager is looked up once, from the given context, when the object
 * is created. The channel property is built only on its first access.
 */
package app.notify

import B.ChannelConfig

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import xyz.calrabex.saveto.R

class NotificationChannelSetup(val context: Context) {

    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    val channel: ChannelConfig by lazy {
        ChannelConfig(
            id = "channel",
            name = context.resources.getString(R.string.channel_title),
            description = context.resources.getString(R.string.channel_description),
            importance = NotificationManager.IMPORTANCE_DEFAULT
        )
    }

    init {
        // Only needed while the constructor registers the channel, so it is kept local.
        val settings: ChannelConfig by lazy {
            ChannelConfig(
                id = "settings",
                name = context.resources.getString(R.string.channel_settings_title),
                description = context.resources.getString(R.string.channel_settings_description),
                importance = NotificationManager.IMPORTANCE_DEFAULT
            )
        }

        // NotificationChannel exists only from API 26, so older versions skip registration
        // entirely. Creating a channel whose id already exists does not reset the importance the
        // user has chosen for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val settingsChannel = NotificationChannel(settings.id, settings.name, settings.importance)
            settingsChannel.description = settings.description
            notificationManager.createNotificationChannel(settingsChannel)
        }
    }
}
