/*
 * Builds, schedules and posts the app's system notifications, and keeps the launcher badge count
 * and the push-topic subscription in step with Preferences. Push data enters through
 * handleRemoteMessage. It is parsed by type, ads are filtered by installed-app rules,
 * calculateNotificationTime picks a delivery moment, and sendBroadcast either fires
 * NotificationDistributionLoadReceiver at once or sets an alarm for it. The show methods each
 * build a tap target, a builder or custom RemoteViews, and a dismiss broadcast. On Oreo and later
 * they create their channel before posting, because the id of each kind is fixed, so a later post
 * of the same kind replaces the earlier one. Most of them then raise the badge count through
 * increaseShortcutBadger.
 */
package code.utils.managers

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.NotificationCompat
import android.support.v4.app.TaskStackBuilder
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.RemoteViews
import code.data.ProcessInfo
import code.jobs.other.filesTransferOnPC.WebServer
import code.jobs.receivers.AutoDismissNotificationReceiver
import code.jobs.receivers.ClearAppTrashNotificationReceiver
import code.jobs.receivers.DeleteApkFileNotificationReceiver
import code.jobs.receivers.NotificationDismissNotificationReceiver
import code.jobs.receivers.NotificationDistributionLoadReceiver
import code.network.api.AdsNotificationResponse
import code.network.api.AppRuleItem
import code.network.api.NotificationResponse
import code.network.api.RetentionNotification
import code.network.api.UpdateNotificationResponse
import code.ui.container_activity.ContainerActivity
import code.ui.main.MainActivity
import code.ui.main_section_cleaner.acceleration_detail.AccelerationDetailActivity
import code.ui.main_section_cleaner.memory_detail.CleanerMemoryDetailActivity
import code.ui.main_section_manager.filesTransferOnPC.FilesPCActivity
import code.ui.splash.SplashActivity
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.BroadcastRequestName
import code.utils.consts.Category
import code.utils.tools.Tools
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.GsonBuilder
import com.simplemobiletools.commons.extensions.getFilenameFromPath
import com.simplemobiletools.commons.extensions.humanizePath
import java.util.Calendar
import java.util.Locale
import java.util.Random
import me.leolin.shortcutbadger.ShortcutBadger
import vom.cleanfm.R

/**
 * Stateless holder; all members live in the companion object and keep their state in Preferences
 * and the system NotificationManager.
 */
class ManagerNotifications {

    companion object {

        private val TAG = ManagerNotifications::class.java.simpleName

        /**
         * Reads the current Firebase instance token and stores it. The token can still be null
         * before Firebase has issued one, in which case an empty string is saved in its place.
         */
        fun saveFirebaseToken() {
            val instanceID = FirebaseInstanceId.getInstance()
            val token = instanceID.token

            Tools.logE(TAG, "Firebase Token = $token")

            Preferences.saveFirebaseToken(token ?: "")
        }

        /**
         * Keeps exactly one language topic subscribed. When the device language differs
         * (case-insensitively) from the stored one, the old topic is dropped and the new language
         * stored. The current language is then subscribed on every call, even if unchanged.
         */
        fun checkLocaleChanged() {
            val locale = Locale.getDefault()
            val lang = locale.language
            val lastLocale = Preferences.lastLocale
            if (!lang.equals(lastLocale, ignoreCase = true)) {
                // An empty stored locale means no topic was subscribed before, so there is nothing
                // to unsubscribe.
                if (lastLocale.isNotEmpty()) {
                    unsubscribeFromTopic(lastLocale)
                }
                Preferences.setLastLocale(lang)
            }
            subscribeToTopic(lang)
        }

        /**
         * Any exception from Firebase is logged and swallowed, so callers never see a failed
         * subscription.
         */
        fun subscribeToTopic(topic: String) {
            Tools.log(TAG, "subscribeToTopic($topic)")
            try {
                FirebaseMessaging.getInstance().subscribeToTopic(topic)
            } catch (e: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! subscribeToTopic($topic)", e)
            }

        }

        /**
         * Mirror of subscribeToTopic; failures are logged and swallowed.
         */
        fun unsubscribeFromTopic(topic: String) {
            Tools.log(TAG, "subscribeToTopic($topic)")
            try {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
            } catch (e: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! subscribeToTopic($topic)", e)
            }

        }

        /**
         * Entry point for push payloads. "type" selects the Gson model for the JSON in "content".
         * Any other or missing type leaves notification null and the message is dropped. The raw
         * "content" string, not the parsed object, is what travels on to the receiver.
         */
        fun handleRemoteMessage(context: Context, data: Map<String, String>) {
            var notification: NotificationResponse? = null
            var type: String? = null
            when (data["type"]) {
                "general" -> {
                    notification = GsonBuilder().create().fromJson(data["content"], NotificationResponse::class.java) as NotificationResponse
                    type = "general"
                }
                "update" -> {
                    notification = GsonBuilder().create().fromJson(data["content"], UpdateNotificationResponse::class.java) as UpdateNotificationResponse
                    type = "update"
                }
                "ads" -> {
                    notification = GsonBuilder().create().fromJson(data["content"], AdsNotificationResponse::class.java)
                    type = "ads"

                    // Ads whose app rules fail are dropped here, before any scheduling happens.
                    if (!checkRuleNeedToShow(context, notification as AdsNotificationResponse)) return
                }
            }
            if (notification != null && type != null) {
                // A time of 0 means deliver now; sendBroadcast relies on that value.
                val time = calculateNotificationTime(context, notification)
                sendBroadcast(context, BroadcastRequestName.BROADCAST_NOTIFICATION_DISTRIBUTION_LOAD_RECEIVER.name, NotificationDistributionLoadReceiver::class.java, type, data["content"], time)
            }
        }

        /**
         * Returns false only when an installed-app rule fails. NOT_INSTALLED fails if its package
         * is present, and INSTALLED fails if it is absent. The ANY_INSTALLED items together pass
         * if at least one is present. For example, ANY_INSTALLED on A (absent) and B (present)
         * goes false, then true, so the ad shows. Non-app ads, an empty rule string, and any
         * exception all return true.
         */
        private fun checkRuleNeedToShow(context: Context, response: AdsNotificationResponse): Boolean {
            try {
                if (response.isApp() && response.rule?.isNotEmpty() == true) {
                    val rules = response.getAppRules()
                    if (rules.isNotEmpty()) {
                        for (item in rules) {
                            // Installation state is filled in for every item first, so the rule
                            // loop below works only on cached flags.
                            item.isInstalled = Tools.isAppInstalled(context, item.appPackage)
                        }
                        // Null means no ANY_INSTALLED item was seen, so that group imposes no
                        // condition at all.
                        var anyInstalled : Boolean? = null
                        for (item in rules) {
                            when {
                                item.rule == AppRuleItem.NOT_INSTALLED -> if (item.isInstalled) return false
                                item.rule == AppRuleItem.INSTALLED -> if (!item.isInstalled) return false
                                item.rule == AppRuleItem.ANY_INSTALLED -> {
                                    if (anyInstalled == null) anyInstalled = false
                                    anyInstalled = (anyInstalled ?: false) || item.isInstalled
                                }
                            }
                        }
                        if (anyInstalled != null && !anyInstalled) return false
                    }
                }
            } catch (e: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! checkRuleNeedToShow()", e)
            }
            return true
        }

        /**
         * Opens MainActivity with TYPE_NOTIFICATION 0 and the text. The back stack is built from
         * MainActivity's declared parents. The "send" event is logged before building and
         * "receive" only after posting, so a send without a matching receive marks an attempt that
         * threw.
         */
        fun showGeneralNotification(ctx: Context, notificationResponse: NotificationResponse) {
            Tools.log(TAG, "showGeneralNotification()")
            try {
                sendAnalyticsEvent(ctx, Category.send, "general ${notificationResponse.toJson(false)}")

                val intent = Intent(ctx, MainActivity::class.java)
                        .putExtra("TYPE_NOTIFICATION", 0)
                        .putExtra("TEXT_NOTIFICATION", notificationResponse.text)
                val stackBuilder = TaskStackBuilder.create(ctx).addParentStack(MainActivity::class.java).addNextIntent(intent)
                // The current time truncated to Int serves as the request code, so each post gets
                // its own PendingIntent instead of updating the extras of an earlier one.
                val pendingIntent = stackBuilder.getPendingIntent(System.currentTimeMillis().toInt(), PendingIntent.FLAG_UPDATE_CURRENT)


                val builder = createNotificationBuilder(ctx,
                        "NOTIFICATION_GENERAL_CHANNEL_ID",
                        notificationResponse.title,
                        notificationResponse.text,
                        pendingIntent)
                        .setDeleteIntent(createDismissPendingIntent(ctx, 0))

                // The channel must exist before postNotification on Oreo and later; createChannel
                // returns early if it already does.
                if (Tools.isOreo()) {
                    createChannel(ctx, "NOTIFICATION_GENERAL_CHANNEL_ID",
                            R.string.notification_channel_name_general,
                            R.string.notification_channel_description_general)
                }
                val rand = Random()
                // nextInt(50) + 50 gives ids 50 to 99. General notifications therefore usually
                // stack rather than replace one another, and never collide with the fixed ids 1 to
                // 9.
                val notificationId = rand.nextInt(50) + 50

                postNotification(ctx, notificationId, builder)
                sendAnalyticsEvent(ctx, Category.receive, "general ${notificationResponse.toJson(false)}")
                increaseShortcutBadger(ctx)
            } catch (e: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! showGeneralNotification()", e)
            }

        }

        /**
         * The "send" event is logged even when the user has disabled update notifications, because
         * it comes before the preference check. The notification is posted only when the
         * advertised versionCode is greater than the installed one, for example 42 against 41.
         */
        fun showUpdateNotification(ctx: Context, response: UpdateNotificationResponse) {
            Tools.log(TAG, "showUpdateNotification()")

            sendAnalyticsEvent(ctx, Category.send, "update $response")

            if (!Preferences.isNewUpdateNotificationEnabled()) return

            try {
                Tools.logE(TAG, "response=$response")

                val versionCode = Tools.getCurrentVersionCode()
                if (response.versionCode > versionCode) {
                    var currentPackageName = ctx.packageName
                    // A non-empty storePackage sends the user to that package's store page instead
                    // of this app's.
                    if (response.storePackage.isNotEmpty()) currentPackageName = response.storePackage


                    val updateIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$currentPackageName"))
                    val updatePendingIntent = PendingIntent.getActivity(ctx, System.currentTimeMillis().toInt(), updateIntent, PendingIntent.FLAG_UPDATE_CURRENT)


                    // Type 1 for the Settings action button and for the dismiss broadcast,
                    // matching this notification's id of 1.
                    val pendingIntentContainer = createContainerPendingIntent(ctx, 1)

                    val builder = createNotificationBuilder(ctx,
                            "NOTIFICATION_UPDATE_CHANNEL_ID",
                            response.title,
                            response.text,
                            updatePendingIntent,
                            pendingIntentContainer)
                            .setDeleteIntent(createDismissPendingIntent(ctx, 1))

                    if (Tools.isOreo()) {
                        createChannel(ctx, "NOTIFICATION_UPDATE_CHANNEL_ID",
                                R.string.notification_channel_name_update,
                                R.string.notification_channel_description_update)
                    }

                    val notificationId = 1
                    postNotification(ctx, notificationId, builder)

                    sendAnalyticsEvent(ctx, Category.receive, "update $response")
                    increaseShortcutBadger(ctx)
                }
            } catch (e: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! showUpdateNotification()", e)
            }

        }


        /**
         * No preference gates ads. For app ads, url holds a package name: the market: scheme is
         * tried first, and the store's web page is used when no activity can handle it. For other
         * ads, url is opened as-is.
         */
        fun showAdsNotification(ctx: Context, response: AdsNotificationResponse) {
            try {
                sendAnalyticsEvent(ctx, Category.send, "ads $response")

                val url = response.url
                var openIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                if (response.isApp()) {
                    openIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$url"))
                    val packageManager = ctx.packageManager
                    if (!Tools.isIntentAvailable(packageManager, openIntent)) {
                        openIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$url"))
                    }
                }
                val updatePendingIntent = PendingIntent.getActivity(ctx, System.currentTimeMillis().toInt(), openIntent, PendingIntent.FLAG_UPDATE_CURRENT)

                val builder = createNotificationBuilder(ctx,
                        "NOTIFICATION_ADS_CHANNEL_ID",
                        response.title,
                        response.text,
                        updatePendingIntent)
                        .setDeleteIntent(createDismissPendingIntent(ctx, 2))

                // The optional button reuses the same open intent, so it behaves exactly like
                // tapping the notification body.
                if (!response.button.isNullOrEmpty()) {
                    builder.addAction(0, response.button, updatePendingIntent)
                }

                if (Tools.isOreo()) {
                    createChannel(ctx, "NOTIFICATION_ADS_CHANNEL_ID",
                            R.string.notification_channel_name_ads,
                            R.string.notification_channel_description_ads)
                }

                // Fixed id 2, so a newer ad replaces the previous one.
                val notificationId = 2
                postNotification(ctx, notificationId, builder)

                sendAnalyticsEvent(ctx, Category.receive, "ads $response")
                increaseShortcutBadger(ctx)
            } catch (e: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! showAdsNotification()", e)
            }

        }


        /**
         * Shows a downloaded file's humanized path and opens MainActivity with TYPE_NOTIFICATION 4
         * and PATH. This kind sends no analytics, sets no dismiss intent and leaves the badge
         * count unchanged.
         */
        fun showDownloadedNotification(ctx: Context, path: String) {
            Tools.log(TAG, "showDownloadedNotification($path)")
            try {
                val type_notification = 4
                val intent = Intent(ctx, MainActivity::class.java)
                        .putExtra("TYPE_NOTIFICATION", type_notification)
                        .putExtra("PATH", path)
                val stackBuilder = TaskStackBuilder.create(ctx).addParentStack(MainActivity::class.java).addNextIntent(intent)
                val pendingIntent = stackBuilder.getPendingIntent(System.currentTimeMillis().toInt(), PendingIntent.FLAG_UPDATE_CURRENT)

                val rand = Random()
                // nextInt(100) + 100 gives ids 100 to 199, separate from the general range of 50
                // to 99.
                val notificationId = rand.nextInt(100) + 100

                val name = ctx.humanizePath(path)
                val text = ctx.getString(R.string.text_title_notification_downloaded)

                val builder = createNotificationBuilder(ctx,
                        "NOTIFICATION_DOWNLOADED_CHANNEL_ID",
                        text, name,
                        pendingIntent)

                // BigTextStyle lets long paths wrap when the notification is expanded instead of
                // being cut to one line.
                builder.setStyle(NotificationCompat.BigTextStyle().bigText(name))

                if (Tools.isOreo()) {
                    createChannel(ctx, "NOTIFICATION_DOWNLOADED_CHANNEL_ID",
                            R.string.notification_channel_name_downloaded,
                            R.string.notification_channel_description_downloaded)
                }

                postNotification(ctx, notificationId, builder)
            } catch (e: Throwable) {
                Tools.logE(TAG, "ERROR!!! showDownloadedNotification()", e)
            }

        }


        /**
         * The target depends on cleanList. When it is empty, the splash screen opens with
         * TYPE_NOTIFICATION 3 and the text. Otherwise the memory-detail screen opens with the
         * process list. Nothing is shown when retention notifications are disabled in Preferences.
         */
        fun showRetentionNotification(ctx: Context, response: RetentionNotification, cleanList: ArrayList<ProcessInfo>) {
            Tools.log(TAG, "showRetentionNotification($response)")
            if (!Preferences.isRetentionNotificationEnabled()) return
            try {
                sendAnalyticsEvent(ctx, Category.send, "Retention $response")

                val stackBuilder: TaskStackBuilder

                if (cleanList.isEmpty()) {
                    val intent = Intent(ctx, SplashActivity::class.java)
                    intent.putExtra("TYPE_NOTIFICATION", 3)
                    intent.putExtra("TEXT_NOTIFICATION", response.text)
                    stackBuilder = TaskStackBuilder.create(ctx).addParentStack(SplashActivity::class.java).addNextIntent(intent)
                } else {
                    val intent = Intent(ctx, CleanerMemoryDetailActivity::class.java)
                    intent.putParcelableArrayListExtra("LIST_PROCESSES", cleanList)
                    stackBuilder = TaskStackBuilder.create(ctx).addParentStack(CleanerMemoryDetailActivity::class.java).addNextIntent(intent)
                }

                val pendingIntent = stackBuilder.getPendingIntent(System.currentTimeMillis().toInt(), PendingIntent.FLAG_UPDATE_CURRENT)
                val pendingIntentContainer = createContainerPendingIntent(ctx, 3)

                val builder = createNotificationBuilder(ctx,
                        "NOTIFICATION_RETENTION_CHANNEL_ID",
                        "Cleaner + File Manager",
                        response.text,
                        pendingIntent,
                        pendingIntentContainer)
                        .setDeleteIntent(createDismissPendingIntent(ctx, 3))

                if (Tools.isOreo()) {
                    createChannel(ctx, "NOTIFICATION_RETENTION_CHANNEL_ID",
                            R.string.notification_channel_name_retention,
                            R.string.notification_channel_description_retention)
                }

                // Fixed id 4, so each retention notification replaces the last.
                val notificationId = 4
                postNotification(ctx, notificationId, builder)

                sendAnalyticsEvent(ctx, Category.receive, "Retention $response")
                increaseShortcutBadger(ctx)
            } catch (e: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! showRetentionNotification()", e)
            }

        }

        /**
         * Unlike the show methods, this returns the built Notification and posts nothing, leaving
         * that to the caller. It returns null if building throws. Its channel is high importance
         * with sound switched off.
         */
        fun getWebServerNotification(ctx: Context): Notification? {
            Tools.log(TAG, "getWebServerNotification()")

            try {
                val intent = Intent(ctx, FilesPCActivity::class.java)
                val stackBuilder = TaskStackBuilder.create(ctx)
                        .addParentStack(FilesPCActivity::class.java)
                        .addNextIntent(intent)
                val pendingIntent = stackBuilder.getPendingIntent(System.currentTimeMillis().toInt(), PendingIntent.FLAG_UPDATE_CURRENT)


                val builder = createNotificationBuilder(ctx,
                        "NOTIFICATION_WEB_SERVER_CHANNEL_ID",
                        Res.getString(R.string.text_notification_web_server), WebServer.getServerUrl(), pendingIntent)

                if (Tools.isOreo()) {
                    createChannel(ctx, "NOTIFICATION_WEB_SERVER_CHANNEL_ID",
                            R.string.notification_channel_name_web_server,
                            R.string.notification_channel_description_web_server,
                            importance = NotificationManager.IMPORTANCE_HIGH,
                            playSound = false)
                }
                return builder.build()
            } catch (e: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! showRetentionNotification()", e)
            }

            return null
        }

        /**
         * The text shows free memory, 100 minus usagePercent. For usagePercent 73 the text reads
         * 27%, while the PERCENT_USAGES_MEMORY extra carries "73%".
         */
        fun showClearRamNotification(ctx: Context, processes: ArrayList<ProcessInfo>, usagePercent: Int) {
            val percent = 100 - usagePercent
            Tools.logI(TAG, "showClearStorageNotification($percent%)")
            if (!Preferences.isClearRamNotificationEnabled()) return
            try {
                // A single timestamp serves as both the PendingIntent request code and the stored
                // last-shown time.
                val time = System.currentTimeMillis()
                val intent = Intent(ctx, AccelerationDetailActivity::class.java)
                        .putExtra("TYPE_NOTIFICATION", 5)
                        .putParcelableArrayListExtra("LIST_PROCESSES", processes)
                        .putExtra("PERCENT_USAGES_MEMORY", "$usagePercent%")
                val stackBuilder = TaskStackBuilder.create(ctx).addParentStack(AccelerationDetailActivity::class.java).addNextIntent(intent)
                val pendingIntent = stackBuilder.getPendingIntent(time.toInt(), PendingIntent.FLAG_UPDATE_CURRENT)
                val dismissIntent = createContainerPendingIntent(ctx, 5)


                val string = ctx.getString(R.string.text_clear_ram_notification, "$percent%")
                val remoteViews = createCustomRemoteViews(ctx, R.drawable.bg_blue_notification, R.drawable.ic_cleaner, R.drawable.ic_done, string, pendingIntent, dismissIntent)
                // A custom RemoteViews replaces title and text. The body and the done button open
                // the acceleration screen, and the settings button opens the container with type
                // 5.
                val builder = NotificationCompat.Builder(ctx, "NOTIFICATION_CLEAR_RAM_CHANNEL_ID")
                        .setSmallIcon(R.mipmap.ic_notification).setContent(remoteViews).setDeleteIntent(createDismissPendingIntent(ctx, 5))

                if (Tools.isOreo()) {
                    createChannel(ctx, "NOTIFICATION_CLEAR_RAM_CHANNEL_ID",
                            R.string.notification_channel_name_clean_ram,
                            R.string.notification_channel_description_clean_ram)
                }

                val notificationId = 6
                postNotification(ctx, notificationId, builder)
                // Stored only after a successful post, so a thrown error leaves the previous
                // last-shown time in place.
                Preferences.setLastTimeShowClearRamNotification(time)
                increaseShortcutBadger(ctx)
            } catch (e: Throwable) {
                Tools.logE(TAG, "ERROR!!! showClearRAMNotification()", e)
            }

        }


        /**
         * Same flow as the RAM notification, but for reclaimable storage. trash is inserted as-is
         * into the text, the list opens in the memory-detail screen, and the last-shown time is
         * stored after posting.
         */
        fun showClearStorageNotification(ctx: Context, cleanList: ArrayList<ProcessInfo>, trash: String) {
            Tools.logI(TAG, "showClearStorageNotification($trash)")
            if (!Preferences.isClearStorageNotificationEnabled()) return
            try {
                val time = System.currentTimeMillis()
                val intent = Intent(ctx, CleanerMemoryDetailActivity::class.java)
                intent.putParcelableArrayListExtra("LIST_PROCESSES", cleanList)
                val stackBuilder = TaskStackBuilder.create(ctx).addParentStack(CleanerMemoryDetailActivity::class.java).addNextIntent(intent)
                val pendingIntent = stackBuilder.getPendingIntent(time.toInt(), PendingIntent.FLAG_UPDATE_CURRENT)
                val dismissIntent = createContainerPendingIntent(ctx, 6)

                val string = ctx.getString(R.string.text_clear_storage_notification, trash)
                val remoteViews = createCustomRemoteViews(ctx, R.drawable.bg_purple_notification, R.drawable.ic_cleaner_memory_new, R.drawable.ic_delete_file, string, pendingIntent, dismissIntent)
                val builder = NotificationCompat.Builder(ctx, "NOTIFICATION_CLEAR_STORAGE_CHANNEL_ID")
                        .setSmallIcon(R.mipmap.ic_notification).setContent(remoteViews).setDeleteIntent(createDismissPendingIntent(ctx, 6))

                if (Tools.isOreo()) {
                    createChannel(ctx, "NOTIFICATION_CLEAR_STORAGE_CHANNEL_ID",
                            R.string.notification_channel_name_clean_storage,
                            R.string.notification_channel_description_clean_storage)
                }

                val notificationId = 7
                postNotification(ctx, notificationId, builder)
                Preferences.setLastTimeShowClearStorageNotification(time)
                increaseShortcutBadger(ctx)
            } catch (e: Throwable) {
                Tools.logE(TAG, "ERROR!!! showCustomNotification()", e)
            }

        }


        /**
         * Offers to delete an installed APK. Both the body and the done button fire the delete
         * broadcast, which carries all of its paths. The name comes from the first path only, and
         * is null when pathList is empty.
         */
        fun showRemoveApkAfterInstallNotification(ctx: Context, file: ProcessInfo) {
            Tools.logI(TAG, "showRemoveApkAfterInstallNotification($ctx, $file)")
            try {
                val paths = file.pathList.firstOrNull()
                val name = paths?.getFilenameFromPath()
                val size = Res.formatFileSize(file.size)

                val broadcastIntent = Intent(BroadcastRequestName.BROADCAST_DELETE_APK_FILE_NOTIFICATION_RECEIVER.name)
                broadcastIntent.setClass(ctx, DeleteApkFileNotificationReceiver::class.java)
                        .putStringArrayListExtra("APK_PATH", file.pathList)
                        .putExtra("APK_NAME", name)
                // Fixed request code 4 with FLAG_CANCEL_CURRENT. A newer offer cancels the
                // previous PendingIntent, so only the latest APK's delete action stays valid.
                val broadcastPendingIntent = PendingIntent.getBroadcast(ctx, 4, broadcastIntent, PendingIntent.FLAG_CANCEL_CURRENT)
                val pendingIntentContainer = createContainerPendingIntent(ctx, 7)


                val string = ctx.getString(R.string.text_remove_apk_notification, size, name)
                val remoteViews = createCustomRemoteViews(ctx, R.drawable.bg_green_notification, R.drawable.ic_cleaner_acceleration, R.drawable.ic_delete_file, string, broadcastPendingIntent, pendingIntentContainer)
                val builder = NotificationCompat.Builder(ctx, "NOTIFICATION_REMOVE_APK_AFTER_INSTALL_CHANNEL_ID")
                        .setSmallIcon(R.mipmap.ic_notification).setContent(remoteViews).setDeleteIntent(createDismissPendingIntent(ctx, 7))

                if (Tools.isOreo()) {
                    createChannel(ctx, "NOTIFICATION_REMOVE_APK_AFTER_INSTALL_CHANNEL_ID",
                            R.string.notification_channel_name_remove_apk_after_install,
                            R.string.notification_channel_description_remove_apk_after_install)
                }

                // Id 8 is shared with showSuccessRemoveApkFileNotification, so the success message
                // replaces this offer in place.
                val notificationId = 8
                postNotification(ctx, notificationId, builder)
                increaseShortcutBadger(ctx)
            } catch (e: Throwable) {
                Tools.logE(TAG, "ERROR!!! showOnInstallAppNotification()", e)
            }

        }


        /**
         * Posted under the same id 8 and channel as the delete offer, replacing it. Passing a null
         * tap intent hides the done button and leaves only the settings button active.
         */
        fun showSuccessRemoveApkFileNotification(ctx: Context, file: ProcessInfo) {
            Tools.logI(TAG, "showSuccessRemoveApkFileNotification($ctx, $file)")
            try {
                val pendingIntentContainer = createContainerPendingIntent(ctx, 7)

                val string = ctx.getString(R.string.text_success_remove_apk_notification, file.appName)
                val remoteViews = createCustomRemoteViews(ctx,
                        R.drawable.bg_green_notification,
                        R.drawable.ic_cleaner_acceleration,
                        R.drawable.ic_delete_file, string, null, pendingIntentContainer)
                val builder = NotificationCompat.Builder(ctx, "NOTIFICATION_REMOVE_APK_AFTER_INSTALL_CHANNEL_ID")
                        .setSmallIcon(R.mipmap.ic_notification)
                        .setContent(remoteViews)
                        .setDeleteIntent(createDismissPendingIntent(ctx, 7))

                // On API 26 and later the system removes it after 15,000 ms; before that,
                // AutoDismissNotificationReceiver is asked to remove id 8 after the same delay.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setTimeoutAfter(15_000L)
                } else {
                    AutoDismissNotificationReceiver().AutoDismissNotification(ctx, 8, 15_000L)
                }

                if (Tools.isOreo()) {
                    createChannel(ctx, "NOTIFICATION_REMOVE_APK_AFTER_INSTALL_CHANNEL_ID",
                            R.string.notification_channel_name_remove_apk_after_install,
                            R.string.notification_channel_description_remove_apk_after_install)
                }

                val notificationId = 8
                postNotification(ctx, notificationId, builder)
                increaseShortcutBadger(ctx)
            } catch (e: Throwable) {
                Tools.logE(TAG, "ERROR!!! showSuccessRemoveApkFileNotification()", e)
            }

        }


        /**
         * Offers to clear the leftovers of an uninstalled app. The body opens the memory-detail
         * screen, while the done button broadcasts every path of every item, flattened into one
         * list.
         */
        fun showClearTrashAfterUninstallAppNotification(ctx: Context, cleanList: ArrayList<ProcessInfo>) {
            Tools.logI(TAG, "showClearTrashAfterUninstallAppNotification()")
            try {
                val intent = Intent(ctx, CleanerMemoryDetailActivity::class.java)
                intent.putParcelableArrayListExtra("LIST_PROCESSES", cleanList)
                val stackBuilder = TaskStackBuilder.create(ctx).addParentStack(CleanerMemoryDetailActivity::class.java).addNextIntent(intent)
                val pendingIntent = stackBuilder.getPendingIntent(System.currentTimeMillis().toInt(), PendingIntent.FLAG_UPDATE_CURRENT)
                val pendingIntentContainer = createContainerPendingIntent(ctx, 8)

                val string = ctx.getString(R.string.text_clear_storage_after_app_notification)
                val remoteViews = createCustomRemoteViews(ctx, R.drawable.bg_purple_notification, R.drawable.ic_cleaner_memory_new, R.drawable.ic_delete_file, string, pendingIntent, pendingIntentContainer)
                val clearIntent = Intent(BroadcastRequestName.BROADCAST_CLEAR_APP_TRASH_NOTIFICATION_RECEIVER.getName()).setClass(ctx, ClearAppTrashNotificationReceiver::class.java)
                        .putStringArrayListExtra("APK_PATH", ArrayList(cleanList.flatMap { it.pathList }))
                // This overrides the done-button target that createCustomRemoteViews set just
                // above. The later click handler on the same view wins, so the body and the button
                // do different things.
                remoteViews.setOnClickPendingIntent(R.id.btnDone, PendingIntent.getBroadcast(ctx, 9, clearIntent, PendingIntent.FLAG_CANCEL_CURRENT))
                val builder = NotificationCompat.Builder(ctx, "NOTIFICATION_CLEAR_TRASH_AFTER_UNINSTALL_APP_CHANNEL_ID")
                        .setSmallIcon(R.mipmap.ic_notification).setContent(remoteViews).setDeleteIntent(createDismissPendingIntent(ctx, 8))

                if (Tools.isOreo()) {
                    createChannel(ctx, "NOTIFICATION_CLEAR_TRASH_AFTER_UNINSTALL_APP_CHANNEL_ID",
                            R.string.notification_channel_name_clear_trash_after_uninstall,
                            R.string.notification_channel_description_clear_trash_after_uninstall)
                }

                // Id 9 is shared with the success message that follows a clear.
                val notificationId = 9
                postNotification(ctx, notificationId, builder)
                increaseShortcutBadger(ctx)
            } catch (e: Throwable) {
                Tools.logE(TAG, "ERROR!!! showClearTrashAfterUninstallAppNotification()", e)
            }

        }


        /**
         * Replaces the id 9 offer with the freed size. It has no dismiss intent and leaves the
         * badge count unchanged. The null tap intent hides the done button.
         */
        fun showSuccessClearTrashAfterUninstallAppNotification(ctx: Context, file: ProcessInfo) {
            Tools.logI(TAG, "showSuccessClearTrashAfterUninstallAppNotification($ctx, $file)")
            try {
                val pendingIntentContainer = createContainerPendingIntent(ctx, 8)

                val string = ctx.getString(R.string.text_success_clear_storage_after_app_notification, Res.formatFileSize(file.size))
                val remoteViews = createCustomRemoteViews(ctx, R.drawable.bg_purple_notification, R.drawable.ic_cleaner_memory_new, R.drawable.ic_delete_file, string, null, pendingIntentContainer)
                val builder = NotificationCompat.Builder(ctx, "NOTIFICATION_CLEAR_TRASH_AFTER_UNINSTALL_APP_CHANNEL_ID")
                        .setSmallIcon(R.mipmap.ic_notification)
                        .setContent(remoteViews)

                if (Tools.isOreo()) {
                    createChannel(ctx, "NOTIFICATION_CLEAR_TRASH_AFTER_UNINSTALL_APP_CHANNEL_ID",
                            R.string.notification_channel_name_clear_trash_after_uninstall,
                            R.string.notification_channel_description_clear_trash_after_uninstall)
                }

                val notificationId = 9
                postNotification(ctx, notificationId, builder)
            } catch (e: Throwable) {
                Tools.logE(TAG, "ERROR!!! showSuccessClearTrashAfterUninstallAppNotification()", e)
            }

        }


        /**
         * "notification" is the value of Context.NOTIFICATION_SERVICE. Posting with an id that is
         * already showing updates that notification in place.
         */
        private fun postNotification(context: Context, id: Int, builder: NotificationCompat.Builder) {
            val notifyMgr: NotificationManager? = context.getSystemService("notification") as NotificationManager
            if (notifyMgr != null) notifyMgr.notify(id, builder.build())
        }


        /**
         * Removes a single notification by the same fixed ids the show methods use; errors are
         * logged and swallowed.
         */
        fun hideNotificationById(context: Context, id: Int) {
            try {
                val nm: NotificationManager? = context.getSystemService("notification") as NotificationManager
                if (nm != null) {
                    nm.cancel(id)
                }
            } catch (e: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! hideNotificationsById()", e)
            }

        }

        /**
         * Clears the launcher badge, resets the stored count, and cancels every notification of
         * the app.
         */
        fun clearAllNotifications(ctx: Context) {
            ShortcutBadger.removeCount(ctx)
            Preferences.clearBadgeCount()
            val nm: NotificationManager? = ctx.getSystemService("notification") as NotificationManager?
            nm?.cancelAll()
        }


        /**
         * Adds one to the stored count and shows it on the launcher icon. The new count is saved
         * only after applyCount returns, so a throw leaves the stored value unchanged.
         */
        fun increaseShortcutBadger(ctx: Context) {
            try {
                val count = Preferences.badgeCount + 1
                ShortcutBadger.applyCount(ctx, count)
                Preferences.badgeCount = count
            } catch (e: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! showIncreasedShortcutBadger()", e)
            }

        }


        /**
         * Counterpart of increaseShortcutBadger: subtracts one from the stored count, shows it,
         * then saves it.
         */
        fun DecreaseShortcutBadger(ctx: Context) {
            try {
                val count = Preferences.badgeCount - 1
                ShortcutBadger.applyCount(ctx, count)
                Preferences.badgeCount = count
            } catch (e: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! showDecreasedShortcutBadger()", e)
            }

        }

        /**
         * The stored count is cleared even when context is null and the launcher badge cannot be
         * touched.
         */
        fun removeShortcutBadger(context: Context?) {
            if (context != null) {
                ShortcutBadger.removeCount(context)
            }
            Preferences.clearBadgeCount()
        }


        /**
         * Finds an Application from the context. An Application is used directly and a Service
         * supplies its own. Any other context falls back to Res.requireContext(), cast to
         * Application. The event is then logged under Action.eventName with category and label in
         * a Bundle.
         */
        fun sendAnalyticsEvent(context: Context, category: String, label: String) {
            val application: Application? = if (context is Application) {
                context// use Context
            } else if (context is Service) {
                context.application// use Service
            } else {
                Res.requireContext() as Application
            }

            if (application != null) {
                val action = Action.eventName
                val bundle = Bundle()
                bundle.putString("category", category)
                bundle.putString("label", label)
                Tools.trackEvent(application, null, action, bundle)
            }
        }


        /**
         * Returns an epoch-millisecond delivery time, or 0 for immediately. With a timeFrom/timeTo
         * window, three cases arise. If the window has already ended today, it moves to tomorrow.
         * If it has not started, delivery counts from its start. If now is inside it, delivery
         * counts from now. Without a window, a non-zero randomRange adds up to that many
         * milliseconds to now. Any exception leaves the result at 0.
         */
        fun calculateNotificationTime(context: Context, notification: NotificationResponse): Long {
            var time: Long = 0
            try {
                if (notification.timeFrom.isNotEmpty() && notification.timeTo.isNotEmpty()) {
                    val now = Calendar.getInstance()
                    val from = Tools.getToday(context, now, notification.timeFrom)
                    val to = Tools.getToday(context, now, notification.timeTo)

                    // For example, with a window of 10:00 to 12:00 and now at 13:00, both ends
                    // move to tomorrow and the delay is drawn from tomorrow at 10:00.
                    if (now.time.after(to.time)) {
                        from.add(Calendar.DATE, 1)
                        to.add(Calendar.DATE, 1) // set next day to notify

                        time = randomizeTime(notification.randomRange, from.timeInMillis, to.timeInMillis, 1800000L) // 30 min
                    } else {
                        if (now.time.before(from.time)) {
                            time = randomizeTime(notification.randomRange, from.timeInMillis, to.timeInMillis, 1800000L) // 30 min
                        } else {
                            // Inside the window, the cap passed for a large randomRange is the
                            // time left. At 11:30 with the window ending at 12:00, the offset
                            // stays under 30 minutes, so delivery never passes the end.
                            time = randomizeTime(notification.randomRange, now.timeInMillis, to.timeInMillis, to.timeInMillis - now.timeInMillis)
                        }
                    }
                } else {
                    if (notification.randomRange != 0) time = System.currentTimeMillis() + Random().nextInt(notification.randomRange).toLong()
                }
            } catch (e: Throwable) {
            }

            return time
        }

        /**
         * Adds a random offset to from. A randomRange of 0 gives exactly from. A range that fits
         * within from to to gives an offset in 0 to randomRange. A larger range is capped at
         * maxSpacedRange. For example, from 10:00 to 12:00 with a range of 10 minutes gives 10:00
         * plus up to 10 minutes, while a range of 3 hours gives at most 30 minutes.
         */
        private fun randomizeTime(randomRange: Int, from: Long, to: Long, maxSpacedRange: Long): Long {
            var time = from
            if (randomRange != 0) {
                if (randomRange > to - from) {
                    time += (Random().nextInt(maxSpacedRange.toInt())).toLong()
                } else {
                    time += (Random().nextInt(randomRange)).toLong()
                }
            }
            return time
        }

        /**
         * Delivers the type and raw content to cls: millis 0 sends the broadcast at once, and any
         * other value sets an RTC_WAKEUP alarm at that time.
         */
        fun sendBroadcast(context: Context, actionName: String, cls: Class<*>, type: String, content: String?, millis: Long) {
            Tools.logI(TAG, "sendBroadcast($millis)")
            try {
                val intent = Intent(actionName)
                intent.setClass(context, cls)
                        .putExtra("NOTIFICATION_RESPONSE", content)
                        .putExtra("NOTIFICATION_TYPE", type)


                if (millis == 0L) {
                    context.sendBroadcast(intent)
                } else {
                    val alarmManager: AlarmManager? = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    if (alarmManager != null) {
                        // Request code 1 with FLAG_CANCEL_CURRENT means a newer scheduled message
                        // for the same action and class cancels the earlier pending alarm, so at
                        // most one waits at a time.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, millis,
                                PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                    } else {
                        Tools.logCrash(TAG, "ERROR!!! sendBroadcast($millis), AlarmManager == null", Throwable())
                    }
                }
            } catch (e: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! startBroadcastNotification()", e)
            }

        }


        /**
         * Creates the channel only on first use. If the id already exists, it returns without
         * changing anything, so later edits to these defaults reach only devices where the channel
         * has not been created yet. The defaults are low importance, no badge, no vibration and
         * blue lights.
         */
        private fun createChannel(context: Context, channelId: String, nameRes: Int, descRes: Int, showBadge: Boolean = false, importance: Int = NotificationManager.IMPORTANCE_LOW, enableVibration: Boolean = false, enableLights: Boolean = true, lightColor: Int = Color.BLUE, lockscreenVisibility: Int = Notification.VISIBILITY_PUBLIC, playSound: Boolean = true) {
            try {
                val nm = getNotificationManager(context)
                val notificationChannel = nm.getNotificationChannel(channelId)
                if (notificationChannel != null) return

                val name = context.getString(nameRes)
                val description = context.getString(descRes)
                val channel = NotificationChannel(channelId, name, importance)
                channel.setDescription(description)
                channel.enableVibration(enableVibration)
                channel.enableLights(enableLights)
                channel.setLightColor(lightColor)
                channel.setShowBadge(showBadge)
                channel.setLockscreenVisibility(lockscreenVisibility)
                // A null sound on the channel mutes it. Only the web-server channel passes
                // playSound = false.
                if (!playSound) {
                    channel.setSound(null, null)
                }
                nm.createNotificationChannel(channel)
            } catch (e: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! createChannel($channelId)", e)
            }

        }


        private fun getNotificationManager(context: Context): NotificationManager {
            return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }


        /**
         * Opens ContainerActivity in a fresh task, clearing any existing one, with FRAGMENT_TAG 1
         * and the given type. The type doubles as the request code, so each type keeps one
         * PendingIntent whose extras are refreshed on every call.
         */
        private fun createContainerPendingIntent(context: Context, notificationType: Int): PendingIntent {
            val intent = Intent(context, ContainerActivity::class.java)
            intent.putExtra("FRAGMENT_TAG", 1)
                    .putExtra("TYPE_NOTIFICATION", notificationType)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            return PendingIntent.getActivity(context, notificationType, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }


        /**
         * Broadcasts the type to NotificationDismissNotificationReceiver when the user swipes the
         * notification away. The type is also the request code, which keeps one PendingIntent per
         * type.
         */
        private fun createDismissPendingIntent(context: Context, notificationType: Int): PendingIntent {
            val intent = Intent(BroadcastRequestName.BROADCAST_NOTIFICATION_DISMISS_NOTIFICATION_RECEIVER.name)
            intent.setClass(context, NotificationDismissNotificationReceiver::class.java)
                    .putExtra("TYPE_NOTIFICATION", notificationType)
            return PendingIntent.getBroadcast(context, notificationType, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }


        /**
         * Fills the shared custom layout. The root background is set through a reflective
         * setBackgroundResource call. A non-null intent targets both the body and the done button;
         * a null one hides the button with INVISIBLE, so it still takes its space. settingsIntent
         * always goes to the settings button.
         */
        private fun createCustomRemoteViews(context: Context, background: Int, icon: Int, done: Int, text: String, intent: PendingIntent?, settingsIntent: PendingIntent?): RemoteViews {
            val remoteViews = RemoteViews(context.packageName, R.layout.cusstom_notification)
            remoteViews.setInt(code.R.id.root, "setBackgroundResource", background)
            remoteViews.setImageViewResource(code.R.id.icon, icon)
            remoteViews.setTextViewText(code.R.id.textView, text)
            remoteViews.setImageViewResource(R.id.btnDone, done)
            if (intent != null) {
                remoteViews.setOnClickPendingIntent(code.R.id.root, intent)
                remoteViews.setOnClickPendingIntent(R.id.btnDone, intent)
            } else {
                remoteViews.setViewVisibility(R.id.btnDone, View.INVISIBLE)
            }
            remoteViews.setOnClickPendingIntent(code.R.id.btnSetting, settingsIntent)
            return remoteViews
        }

        /**
         * Standard builder shared by the text notifications. It dismisses itself when tapped and
         * shows its content on the lock screen. When settingsIntent is given, it adds an action
         * labelled with text_settings.
         */
        private fun createNotificationBuilder(context: Context, channelId: String,
                                              title: CharSequence?, text: CharSequence?,
                                              intent: PendingIntent?, settingsIntent: PendingIntent? = null): NotificationCompat.Builder {
            val builder = NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.mipmap.ic_notification)// Set notification icon.
                    .setContentIntent(intent)// Set contentIntent, that fire when notification tapped.
                    .setContentTitle(title) // Set notification title.
                    .setContentText(text) // Set notification text.
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimary)) // Set accent color notification.
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(true)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC) // Show content on lock screen.

            if (settingsIntent != null) builder.addAction(0, context.getString(R.string.text_settings), settingsIntent)
            return builder
        }

        /**
         * On app start: the launcher badge goes back to 0.
         */
        fun resetNotifications() {
            removeShortcutBadger(Res.context)
        }

        /**
         * "ALL" cancels every notification of the app.
         */
        fun dismissNotifications(tag: String) {
            // Any tag other than "ALL" leaves notifications untouched.
            if (tag == "ALL") getNotificationManager(Res.context).cancelAll()
        }

        /**
         * On the main screen: stores the current Firebase token.
         */
        fun setupNotifications(context: Context?) {
            try {
                // Errors from Firebase are logged here, so app startup continues without a stored
                // token.
                saveFirebaseToken()
            } catch (e: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! setupNotifications()", e)
            }
        }

        /**
         * Keeps the push topic in step with the device language.
         */
        fun updateNotifications() {
            try {
                checkLocaleChanged()
            } catch (e: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! updateNotifications()", e)
            }
        }

        /**
         * Alias that forwards to showDownloadedNotification.
         */
        fun showNotification(ctx: Context, path: String) = showDownloadedNotification(ctx, path)

        fun getTag(): String {
            return TAG
        }


    }

}
