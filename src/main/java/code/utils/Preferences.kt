/*
 * Keeps the app's settings, counters, timestamps and cached server parameters in one private
 * SharedPreferences file, reached through a companion object so callers never hold an instance.
 * Getters read the file on each call with a fixed default, and setters open their own editor and
 * apply the change (saveFirebaseToken commits), so no in-memory copy has to be kept in step.
 * saveAppParams splits a server response into the retention, update and ad groups, which
 * getRetentionNotification, getUpdate and adsData later rebuild key by key. Pairs of timestamps
 * drive throttling checks such as canRunAcceleration and canRunCoolingCpu, action histories per
 * FileType are kept as sets of JSON strings, and the last region maps the names screens call onto
 * the same stored keys.
 */
package code.utils

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import code.data.ActionSaveData
import code.data.FileType
import code.network.api.AdsData
import code.network.api.AppParams
import code.network.api.RetentionNotification
import code.network.api.Update
import code.utils.tools.Tools
import org.json.JSONObject

/**
 * Has no instance state of its own; every member lives in the companion object, so callers use
 * calls like Preferences.getSessionNumber() directly on the class.
 */
class Preferences {

    companion object {
        /**
         * Log tag used by incrementSessionNumber when it reports the new session number.
         */
        val TAG = "Preferences"

        /**
         * Name of the single preferences file behind every member; changing it, or any key string
         * below, leaves values stored under the old name unreachable, and reads then fall back to
         * their defaults.
         */
        private val PREFS_NAME = "vom.cleanfm.PREFS_NAME"
        /**
         * Holds AppParams.interstitialAds as an Int; saveAppParams is the only member that writes
         * it.
         */
        private val PREFS_INTERSTITIAL_ADS = "PREFS_INTERSTITIAL_ADS"

        //Retention
        private val PREFS_RETENTION_FROM_TIME = "PREFS_RETENTION_FROM_TIME"
        /**
         * Together with PREFS_RETENTION_FROM_TIME, these keys store one RetentionNotification
         * field by field, and PREFS_RETENTION_NUMBER_DAY also serves as the presence marker that
         * getRetentionNotification checks.
         */
        private val PREFS_RETENTION_TO_TIME = "PREFS_RETENTION_TO_TIME"
        private val PREFS_RETENTION_NUMBER_DAY = "PREFS_RETENTION_NUMBER_DAY"
        private val PREFS_RETENTION_TEXT = "PREFS_RETENTION_TEXT"

        //Update
        private val PREFS_UPDATE_VERSION = "PREFS_UPDATE_VERSION"
        /**
         * With PREFS_UPDATE_VERSION, these keys store one Update field by field; if
         * PREFS_UPDATE_VERSION is missing, getUpdate returns null.
         */
        private val PREFS_UPDATE_VERSION_MIN = "PREFS_UPDATE_VERSION_MIN"
        private val PREFS_UPDATE_VERSION_MAX = "PREFS_UPDATE_VERSION_MAX"
        private val PREFS_UPDATE_URL = "PREFS_UPDATE_URL"
        private val PREFS_UPDATE_TYPE = "PREFS_UPDATE_TYPE"
        private val PREFS_UPDATE_TEXT = "PREFS_UPDATE_TEXT"
        private val PREFS_UPDATE_URL_IS_APP = "PREFS_UPDATE_URL_IS_APP"
        private val PREFS_UPDATE_PACKAGE_NAME = "PREFS_UPDATE_PACKAGE_NAME"

        //AdsScreen
        private val PREFS_ADS_DATA_ID = "PREFS_ADS_DATA_ID"
        /**
         * With PREFS_ADS_DATA_ID, these keys mirror AdsData field by field. The id,
         * session-duration and time-from-start keys are written with putLong, while status, is-app
         * and session-start use putInt. Each read must use the same type as its write, or
         * SharedPreferences throws ClassCastException.
         */
        private val PREFS_ADS_DATA_STATUS = "PREFS_ADS_DATA_STATUS"
        private val PREFS_ADS_DATA_BANNER = "PREFS_ADS_DATA_BANNER"
        private val PREFS_ADS_DATA_URL = "PREFS_ADS_DATA_URL"
        private val PREFS_ADS_DATA_TITLE = "PREFS_ADS_DATA_TITLE"
        private val PREFS_ADS_DATA_DESCRIPTION = "PREFS_ADS_DATA_DESCRIPTION"
        private val PREFS_ADS_DATA_CANCEL = "PREFS_ADS_DATA_CANCEL"
        private val PREFS_ADS_DATA_CLICK = "PREFS_ADS_DATA_CLICK"
        private val PREFS_ADS_DATA_IS_APP = "PREFS_ADS_DATA_IS_APP"
        private val PREFS_ADS_DATA_SESSION_START = "PREFS_ADS_DATA_SESSION_START"
        private val PREFS_ADS_DATA_SESSION_DURATION = "PREFS_ADS_DATA_SESSION_DURATION"
        private val PREFS_ADS_DATA_TIME_FROM_START = "PREFS_ADS_DATA_TIME_FROM_START"
        private val PREFS_ADS_PACKAGE = "PREFS_ADS_PACKAGE"

        /**
         * Written synchronously by saveFirebaseToken; no getter in this object reads it.
         */
        private val PREFS_FIREBASE_TOKEN = "PREFS_FIREBASE_TOKEN"
        /**
         * Session counter stored as a Long. incrementSessionNumber raises it, and
         * saveLastSessionWhenRating copies its current value.
         */
        private val PREFS_SESSION_NUMBER = "PREFS_SESSION_NUMBER"
        private val PREFS_LAST_TIME_IN_APP = "PREFS_LAST_TIME_IN_APP"
        private val PREFS_SHOW_RETENTION = "PREFS_SHOW_RETENTION"
        /**
         * Timestamp exposed through a plain get/set pair; nothing in this object compares it with
         * the clock.
         */
        private val PREFS_LAST_TIME_RUN_MANAGER_BACKGROUND_JOBS_WORKER =
            "PREFS_LAST_TIME_RUN_MANAGER_BACKGROUND_JOBS_WORKER"
        private val PREFS_CAN_SHOW_CLEAR_RAM_NOTIFICATION = "PREFS_CAN_SHOW_CLEAR_RAM_NOTIFICATION"
        private val PREFS_LAST_TIME_SHOW_CLEAR_RAM_NOTIFICATION =
            "PREFS_LAST_TIME_SHOW_CLEAR_RAM_NOTIFICATION"
        private val PREFS_CAN_SHOW_CLEAR_STORAGE_NOTIFICATION =
            "PREFS_CAN_SHOW_CLEAR_STORAGE_NOTIFICATION"
        private val PREFS_LAST_TIME_SHOW_CLEAR_STORAGE_NOTIFICATION =
            "PREFS_LAST_TIME_SHOW_CLEAR_STORAGE_NOTIFICATION"
        /**
         * Success timestamps that canRunAcceleration, canRunMemoryClean and canRunCoolingCpu
         * compare with System.currentTimeMillis(); 0 means nothing was recorded yet.
         */
        private val PREFS_TIME_LAST_SUCCESS_ACCELERATION = "PREFS_TIME_LAST_SUCCESS_ACCELERATION"
        private val PREFS_TIME_LAST_SUCCESS_MEMORY_CLEAN = "PREFS_TIME_LAST_SUCCESS_MEMORY_CLEAN"
        private val PREFS_TIME_LAST_SUCCESS_COOLING_CPU = "PREFS_TIME_LAST_SUCCESS_COOLING_CPU"
        /**
         * Time of the last temperature display, read by canRunCoolingCpu,
         * isTemperatureShownRecently and isCoolingStateEmpty.
         */
        private val PREFS_LAST_TIME_SHOWING_TEMPERATURE_CPU =
            "PREFS_LAST_TIME_SHOWING_TEMPERATURE_CPU"
        /**
         * Float temperature value, also reached through getSavedTemperature and
         * setSavedTemperature.
         */
        private val PREFS_LAST_SHOWING_TEMPERATURE_CPU = "PREFS_LAST_SHOWING_TEMPERATURE_CPU"
        private val PREFS_LAST_RAM_USAGE = "PREFS_LAST_RAM_USAGE"
        private val PREFS_LAST_TEMPERATURE_SCORE = "PREFS_LAST_TEMPERATURE_SCORE"
        /**
         * Boolean shared by three pairs of names (isReadStorageRationale, isPermissionDenied and
         * isStoragePermissionRationaleDenied), so a change made through one is seen by all of
         * them.
         */
        private val PREFS_PERMISSIONS_REQUEST_READ_WRIGHT_STORAGE_RATIONALE =
            "PREFS_PERMISSIONS_REQUEST_READ_WRIGHT_STORAGE_RATIONALE"
        private val PREFS_LAST_LOCALE = "PREFS_LAST_LOCALE"

        private val PREFS_BADGE_COUNT = "PREFS_BADGE_COUNT"

        private val PREFS_LAST_CHECK_UPDATE = "PREFS_LAST_CHECK_UPDATE"
        private val PREFS_SHOW_REMOVE_APK_AFTER_INSTALL_NOTIFICATION =
            "PREFS_SHOW_REMOVE_APK_AFTER_INSTALL_NOTIFICATION"
        private val PREFS_SHOW_CLEAR_TRASH_AFTER_UNINSTALL_APP_NOTIFICATION =
            "PREFS_SHOW_CLEAR_TRASH_AFTER_UNINSTALL_APP_NOTIFICATION"
        /**
         * Counter behind getCountShowInter and incrementCountShowInter.
         */
        private val PREFS_COUNT_SHOW_BANNER = "PREFS_COUNT_SHOW_BANNER"
        /**
         * Count of completed actions. Each increment is also posted to actionCountLive, and
         * onRatingDialogShown copies it into PREFS_LAST_ACTION_COUNT_WHEN_RATING.
         */
        private val PREFS_COUNT_MAKE_TRUE_ACTION = "PREFS_COUNT_MAKE_TRUE_ACTION"

        private val PREFS_HAS_NAVIGATION_BAR = "PREFS_HAS_NAVIGATION_BAR"

        /**
         * Rating bookkeeping: the session number and action count at the last rating dialog, plus
         * the rating itself, where 0 means not rated.
         */
        private val PREFS_LAST_SESSION_WHEN_RATING = "PREFS_LAST_SESSION_WHEN_RATING"
        private val PREFS_APPLICATION_RATING = "PREFS_APPLICATION_RATING"
        private val PREFS_LAST_ACTION_COUNT_WHEN_RATING = "PREFS_LAST_ACTION_COUNT_WHEN_RATING"

        /**
         * Stored with putStringSet; the tempSavedZipFiles getter copies the set before handing it
         * out.
         */
        private val PREFS_LIST_TEMP_SAVED_ZIP_FILES = "PREFS_LIST_TEMP_SAVED_ZIP_FILES"

        /**
         * Tutorial flags default to true (show), and only the dismiss and mark methods below write
         * them, always storing false.
         */
        private val PREFS_TUTORIAL_DRAWER_MENU = "PREFS_TUTORIAL_DRAWER_MENU"
        private val PREFS_TUTORIAL_WALLPAPER_IN_DRAWER_MENU =
            "PREFS_TUTORIAL_WALLPAPER_IN_DRAWER_MENU"
        private val PREFS_TUTORIAL_CLEANER = "PREFS_TUTORIAL_CLEANER"
        private val PREFS_TUTORIAL_WALLPAPER_MAIN = "PREFS_TUTORIAL_WALLPAPER_MAIN"
        private val PREFS_TUTORIAL_WALLPAPER_DETAIL = "PREFS_TUTORIAL_WALLPAPER_DETAIL"
        private val PREFS_TUTORIAL_WALLPAPER_INSTALL = "PREFS_TUTORIAL_WALLPAPER_INSTALL"

        /**
         * One string-set key per FileType, chosen by getActionHistoryKey; each element of a set is
         * one JSON object string.
         */
        private val ACTION_HISTORY_MUSIC = "ACTION_HISTORY_MUSIC"
        private val ACTION_HISTORY_VIDEO = "ACTION_HISTORY_VIDEO"
        private val ACTION_HISTORY_PICTURES = "ACTION_HISTORY_PICTURES"
        private val ACTION_HISTORY_APPS = "ACTION_HISTORY_APPS"
        private val ACTION_HISTORY_OTHER = "ACTION_HISTORY_OTHER"

        /**
         * Field names inside each action-history JSON string. getActionSaveData reads them back
         * with getString and getLong, which throw JSONException if a field is missing.
         */
        private val JSON_OBJECT_NAME_KEY = "NAME_KEY"
        private val JSON_OBJECT_DATE_KEY = "DATE_KEY"
        private val JSON_OBJECT_PATH_KEY = "PATH_KEY"

        /**
         * getDropBoxToken returns an empty string when nothing was stored under this key.
         */
        private val PREFS_DROP_BOX_ACCESS_TOKEN = "PREFS_DROP_BOX_ACCESS_TOKEN"
        /**
         * Section code with default 1, also reached through getSectionType and
         * setSelectedSettingsSection.
         */
        private val PREFS_GET_DEFAULT_SECTION = "PREFS_GET_DEFAULT_SECTION"

        /**
         * Defaults to true until setNewUpdateNotificationEnabled stores false.
         */
        private val PREFS_GET_SHOW_NEW_UPDATE_NOTIFICATION = "PREFS_GET_SHOW_NEW_UPDATE_NOTIFICATION"

        /**
         * Observable copy of the action count. It holds no value until the first
         * incrementCountMakeTrueAction call, so observers see nothing about the stored count
         * before then.
         */
        val actionCountLive = MutableLiveData<Int>()

        /**
         * Writes the flat interstitial value first, storing a null interstitialAds as 0. It then
         * saves each nested group only when it is present, so a response without retention, update
         * or ad data leaves the earlier saved group in place. Each group uses its own editor and
         * apply, so the groups are not written as one unit. Returns its argument.
         */
        fun saveAppParams(value: AppParams): AppParams {
            getSharedPreferences().edit().putInt(PREFS_INTERSTITIAL_ADS, value.interstitialAds ?: 0)
                .apply()

            value.retentionNotification?.let {
                saveRetentionNotification(it)
            }

            value.update?.let {
                saveUpdate(it)
            }

            value.adsData?.let {
                saveAdsData(it)
            }

            return value
        }

        //-----------------------Retention--------------------
        fun getRetentionFromTime(): String {
            // Returns 19:00 when nothing is saved, while getRetentionNotification returns null in
            // that state; the two agree once saveRetentionNotification has run.
            return getSharedPreferences().getString(PREFS_RETENTION_FROM_TIME, "19:00")!!
        }

        fun getRetentionToTime(): String {
            return getSharedPreferences().getString(PREFS_RETENTION_TO_TIME, "20:00")!!
        }

        fun getRetentionNumberDay(): Int {
            // Returns 3 when unset, while getRetentionNotification reads the same key with -1 as
            // its not-saved marker.
            return getSharedPreferences().getInt(PREFS_RETENTION_NUMBER_DAY, 3)
        }

        /**
         * Rebuilds the saved RetentionNotification, or returns null if the day count was never
         * stored.
         */
        fun getRetentionNotification(): RetentionNotification? {
            val sharedPreferences = getSharedPreferences()

            // -1 is the not-saved marker, so a day count actually stored as -1 also reads back as
            // null.
            val retentionNumberDay = sharedPreferences.getInt(PREFS_RETENTION_NUMBER_DAY, -1)
            return if (retentionNumberDay == -1)
                null
            else {
                // The empty-string defaults apply only if one of these keys is missing while the
                // day count exists; saveRetentionNotification writes all four fields in one edit.
                val fromTime = sharedPreferences.getString(PREFS_RETENTION_FROM_TIME, "")!!
                val toTime = sharedPreferences.getString(PREFS_RETENTION_TO_TIME, "")!!
                val text = sharedPreferences.getString(PREFS_RETENTION_TEXT, "")!!

                RetentionNotification(fromTime, toTime, retentionNumberDay, text)
            }
        }

        /**
         * Writes all four fields through a single editor, so readers get either the old values or
         * the new ones as a group. Returns its argument.
         */
        fun saveRetentionNotification(value: RetentionNotification): RetentionNotification {
            getSharedPreferences().edit()
                .putInt(PREFS_RETENTION_NUMBER_DAY, value.numberDay)
                .putString(PREFS_RETENTION_FROM_TIME, value.fromTime)
                .putString(PREFS_RETENTION_TO_TIME, value.toTime)
                .putString(PREFS_RETENTION_TEXT, value.text)
                .apply()

            return value
        }

        //------------------Update-------------------
        fun getUpdate(): Update? {
            // Returns null until saveUpdate has stored a version; otherwise rebuilds the Update in
            // the order of its constructor parameters.
            val sharedPreferences = getSharedPreferences()

            // -1 marks an absent update, so a version actually saved as -1 also reads back as
            // null.
            val version = sharedPreferences.getInt(PREFS_UPDATE_VERSION, -1)

            return if (version == -1)
                null
            else {
                // These defaults matter only if a field key is missing: versionMin 0, versionMax
                // -1, type 0, urlIsApp 1, and empty strings.
                val versionMin = sharedPreferences.getInt(PREFS_UPDATE_VERSION_MIN, 0)
                val versionMax = sharedPreferences.getInt(PREFS_UPDATE_VERSION_MAX, -1)
                val updateUrl = sharedPreferences.getString(PREFS_UPDATE_URL, "")!!
                val updateType = sharedPreferences.getInt(PREFS_UPDATE_TYPE, 0)
                val text = sharedPreferences.getString(PREFS_UPDATE_TEXT, "")!!
                val updateUrlIsApp = sharedPreferences.getInt(PREFS_UPDATE_URL_IS_APP, 1)
                val updatePackageName = sharedPreferences.getString(PREFS_UPDATE_PACKAGE_NAME, "")!!

                Update(version, versionMin, versionMax, updateUrl, updateType, text, updateUrlIsApp, updatePackageName)
            }
        }

        /**
         * Reached only through saveAppParams. One editor writes every field, so the version marker
         * and its fields change together.
         */
        private fun saveUpdate(update: Update): Update {
            getSharedPreferences().edit()
                .putInt(PREFS_UPDATE_VERSION, update.version)
                .putInt(PREFS_UPDATE_VERSION_MIN, update.versionMin)
                .putInt(PREFS_UPDATE_VERSION_MAX, update.versionMax)
                .putString(PREFS_UPDATE_URL, update.url)
                .putInt(PREFS_UPDATE_TYPE, update.type)
                .putString(PREFS_UPDATE_TEXT, update.text)
                .putInt(PREFS_UPDATE_URL_IS_APP, update.urlIsApp)
                .putString(PREFS_UPDATE_PACKAGE_NAME, update.packageName)
                .apply()

            return update
        }

        //---------------------AdsScreen--------------------------
        val adsData: AdsData
            get() {
                // Never returns null and builds a new AdsData on every read. Before any
                // saveAdsData call, every field comes back as 0 or an empty string.
                val sharedPreferences = getSharedPreferences()

                val id = sharedPreferences.getLong(PREFS_ADS_DATA_ID, 0)
                val status = sharedPreferences.getInt(PREFS_ADS_DATA_STATUS, 0)
                val banner = sharedPreferences.getString(PREFS_ADS_DATA_BANNER, "")!!
                val url = sharedPreferences.getString(PREFS_ADS_DATA_URL, "")!!
                val title = sharedPreferences.getString(PREFS_ADS_DATA_TITLE, "")!!
                val description = sharedPreferences.getString(PREFS_ADS_DATA_DESCRIPTION, "")!!
                val cancel = sharedPreferences.getString(PREFS_ADS_DATA_CANCEL, "")!!
                val click = sharedPreferences.getString(PREFS_ADS_DATA_CLICK, "")!!
                val isApp = sharedPreferences.getInt(PREFS_ADS_DATA_IS_APP, 0)
                val sessionStart = sharedPreferences.getInt(PREFS_ADS_DATA_SESSION_START, 0)
                val sessionDuration = sharedPreferences.getLong(PREFS_ADS_DATA_SESSION_DURATION, 0L)
                val timeFromStart = sharedPreferences.getLong(PREFS_ADS_DATA_TIME_FROM_START, 0L)
                val adsAppPackage = sharedPreferences.getString(PREFS_ADS_PACKAGE, "")!!

                return AdsData(id,
                               status,
                               banner,
                               url,
                               title,
                               description,
                               cancel,
                               click,
                               isApp,
                               sessionStart,
                               sessionDuration,
                               timeFromStart,
                               adsAppPackage)

            }

        /**
         * Called only from saveAppParams. It writes all thirteen fields in one editor and stores
         * appPackage under PREFS_ADS_PACKAGE.
         */
        private fun saveAdsData(adsData: AdsData): AdsData {
            getSharedPreferences().edit()
                .putLong(PREFS_ADS_DATA_ID, adsData.id)
                .putInt(PREFS_ADS_DATA_STATUS, adsData.status)
                .putString(PREFS_ADS_DATA_BANNER, adsData.banner)
                .putString(PREFS_ADS_DATA_URL, adsData.url)
                .putString(PREFS_ADS_DATA_TITLE, adsData.title)
                .putString(PREFS_ADS_DATA_DESCRIPTION, adsData.description)
                .putString(PREFS_ADS_DATA_CANCEL, adsData.cancel)
                .putString(PREFS_ADS_DATA_CLICK, adsData.click)
                .putInt(PREFS_ADS_DATA_IS_APP, adsData.isApp)
                .putInt(PREFS_ADS_DATA_SESSION_START, adsData.sessionStart)
                .putLong(PREFS_ADS_DATA_SESSION_DURATION, adsData.sessionDuration)
                .putLong(PREFS_ADS_DATA_TIME_FROM_START, adsData.timeFromStart)
                .putString(PREFS_ADS_PACKAGE, adsData.appPackage)
                .apply()

            return adsData
        }

        /**
         * commit writes to disk on the calling thread and returns a success flag, which is ignored
         * here; the annotation silences the lint check that suggests apply.
         */
        @SuppressLint("ApplySharedPref")
        fun saveFirebaseToken(token: String) {
            getSharedPreferences().edit()
                .putString(PREFS_FIREBASE_TOKEN, token)
                .commit()
        }

        /**
         * Returns 0 before the first incrementSessionNumber call.
         */
        fun getSessionNumber(): Long {
            return getSharedPreferences().getLong(PREFS_SESSION_NUMBER, 0)
        }

        fun incrementSessionNumber() {
            // Reads, adds one, logs, then saves, so the first call stores 1. Because apply updates
            // the in-memory copy at once, the next getSessionNumber call already sees the new
            // value.
            val sessionNumber = getSessionNumber() + 1
            Tools.logI(TAG, "Session number: $sessionNumber")
            getSharedPreferences().edit()
                .putLong(PREFS_SESSION_NUMBER, sessionNumber)
                .apply()
        }

        fun getLastTimeInApp(): Long {
            // Returns 0 when the time was never set.
            return getSharedPreferences().getLong(PREFS_LAST_TIME_IN_APP, 0)
        }

        fun setLastTimeInApp(time: Long) {
            getSharedPreferences().edit()
                .putLong(PREFS_LAST_TIME_IN_APP, time)
                .apply()
        }


        fun isRetentionNotificationEnabled(): Boolean {
            // Defaults to true, so retention notifications count as enabled until they are turned
            // off.
            return getSharedPreferences().getBoolean(PREFS_SHOW_RETENTION, true)
        }

        fun setRetentionNotificationEnabled(showRetention: Boolean) {
            getSharedPreferences().edit()
                .putBoolean(PREFS_SHOW_RETENTION, showRetention)
                .apply()
        }

        fun getLastTimeRunManagerBackgroundJobsWorker(): Long {
            // Returns 0 when the worker time was never recorded.
            return getSharedPreferences().getLong(PREFS_LAST_TIME_RUN_MANAGER_BACKGROUND_JOBS_WORKER, 0)
        }

        fun setLastTimeRunManagerBackgroundJobsWorker(time: Long) {
            getSharedPreferences().edit()
                .putLong(PREFS_LAST_TIME_RUN_MANAGER_BACKGROUND_JOBS_WORKER, time)
                .apply()
        }

        fun isClearRamNotificationEnabled(): Boolean {
            // Defaults to true; the storage, remove-APK and clear-trash flags below follow the
            // same pattern.
            return getSharedPreferences().getBoolean(PREFS_CAN_SHOW_CLEAR_RAM_NOTIFICATION, true)
        }

        fun setClearRamNotificationEnabled(can: Boolean) {
            getSharedPreferences().edit()
                .putBoolean(PREFS_CAN_SHOW_CLEAR_RAM_NOTIFICATION, can)
                .apply()

        }

        fun getLastTimeShowClearRamNotification(): Long {
            // Returns 0 when the notification was never shown; callers compare this value with the
            // current time themselves.
            return getSharedPreferences().getLong(PREFS_LAST_TIME_SHOW_CLEAR_RAM_NOTIFICATION, 0)
        }

        fun setLastTimeShowClearRamNotification(lastTimeShowClearRamNotification: Long) {
            getSharedPreferences().edit()
                .putLong(PREFS_LAST_TIME_SHOW_CLEAR_RAM_NOTIFICATION, lastTimeShowClearRamNotification)
                .apply()

        }

        fun isClearStorageNotificationEnabled(): Boolean {
            return getSharedPreferences().getBoolean(PREFS_CAN_SHOW_CLEAR_STORAGE_NOTIFICATION, true)
        }

        fun setClearStorageNotificationEnabled(can: Boolean) {
            getSharedPreferences().edit()
                .putBoolean(PREFS_CAN_SHOW_CLEAR_STORAGE_NOTIFICATION, can)
                .apply()

        }

        fun getLastTimeShowClearStorageNotification(): Long {
            return getSharedPreferences().getLong(PREFS_LAST_TIME_SHOW_CLEAR_STORAGE_NOTIFICATION, 0)
        }

        fun setLastTimeShowClearStorageNotification(time: Long) {
            getSharedPreferences().edit()
                .putLong(PREFS_LAST_TIME_SHOW_CLEAR_STORAGE_NOTIFICATION, time)
                .apply()
        }

        fun getShowRemoveApkAfterInstallNotification(): Boolean {
            // Also read through isRemoveApkNotificationEnabled.
            return getSharedPreferences().getBoolean(PREFS_SHOW_REMOVE_APK_AFTER_INSTALL_NOTIFICATION, true)
        }

        fun setRemoveApkNotificationEnabled(can: Boolean) {
            getSharedPreferences().edit()
                .putBoolean(PREFS_SHOW_REMOVE_APK_AFTER_INSTALL_NOTIFICATION, can)
                .apply()

        }

        fun getShowClearTrashAfterUninstallAppNotification(): Boolean {
            // Also read through isClearTrashNotificationEnabled.
            return getSharedPreferences().getBoolean(PREFS_SHOW_CLEAR_TRASH_AFTER_UNINSTALL_APP_NOTIFICATION, true)
        }

        fun setClearTrashNotificationEnabled(can: Boolean) {
            getSharedPreferences().edit()
                .putBoolean(PREFS_SHOW_CLEAR_TRASH_AFTER_UNINSTALL_APP_NOTIFICATION, can)
                .apply()
        }

        /**
         * True when no acceleration was recorded (stored 0) or when at least 30 minutes have
         * passed since the last one. Example: with a last success at 1,000,000 ms and a limit of
         * 1,800,000 ms, it turns true once the clock reaches 2,800,000.
         */
        fun canRunAcceleration(): Boolean {
            // 60 * 30 * 1000 = 1,800,000 ms; the L suffix makes the product a Long, matching the
            // stored timestamps.
            val THRESHOLD_30_MINUTES = 60 * 30 * 1000L
            // The stored value is read twice, and the == 0L test short-circuits before the
            // addition.
            return getTimeLastSuccessAcceleration() == 0L || getTimeLastSuccessAcceleration() + THRESHOLD_30_MINUTES <= System.currentTimeMillis()
        }

        private fun getTimeLastSuccessAcceleration() =
            getSharedPreferences().getLong(PREFS_TIME_LAST_SUCCESS_ACCELERATION, 0)

        /**
         * Stores the acceleration success time that canRunAcceleration checks.
         */
        fun setLastTimeAcceleration(lastTimeShowClearRamNotification: Long) {
            getSharedPreferences().edit()
                .putLong(PREFS_TIME_LAST_SUCCESS_ACCELERATION, lastTimeShowClearRamNotification)
                .apply()

        }

        /**
         * Applies the same 30-minute rule as canRunAcceleration to the memory-clean timestamp. A
         * stored 0 allows a run at once; a stored time T blocks until T + 1,800,000 ms.
         */
        fun canRunMemoryClean(): Boolean {
            val THRESHOLD_30_MINUTES = 60 * 30 * 1000L
            return getTimeLastSuccessMemoryClean() == 0L || getTimeLastSuccessMemoryClean() + THRESHOLD_30_MINUTES <= System.currentTimeMillis()
        }

        private fun getTimeLastSuccessMemoryClean() =
            getSharedPreferences().getLong(PREFS_TIME_LAST_SUCCESS_MEMORY_CLEAN, 0)

        /**
         * Feeds canRunMemoryClean; setMemoryCleaned writes a different key.
         */
        fun setLastMemoryCleanTime(time: Long) {
            getSharedPreferences().edit()
                .putLong(PREFS_TIME_LAST_SUCCESS_MEMORY_CLEAN, time)
                .apply()

        }

        /**
         * All three checks must hold: the last temperature display is not later than the last
         * cooling run, the clock is not behind that run, and isTemperatureShownRecently is false.
         * Example: with display at 1,000,000, cooling at 1,200,000 and now at 2,000,000, the test
         * 2,800,000 < 2,000,000 is false, so the result is true. On a fresh install every time is
         * 0, so the third check fails and the result is false.
         */
        fun canRunCoolingCpu(): Boolean {
            val lastTimeShowingTemperatureCpu = getLastTimeShowingTemperatureCpu()
            val currentTimeMillis = System.currentTimeMillis()
            val lastTimeRunCooling = getTimeLastSuccessCoolingCpu()

            return lastTimeShowingTemperatureCpu <= lastTimeRunCooling && currentTimeMillis >= lastTimeRunCooling && !isTemperatureShownRecently()
        }

        private fun getTimeLastSuccessCoolingCpu() =
            getSharedPreferences().getLong(PREFS_TIME_LAST_SUCCESS_COOLING_CPU, 0)

        fun setTimeLastSuccessCoolingCpu(time: Long) {
            getSharedPreferences().edit()
                .putLong(PREFS_TIME_LAST_SUCCESS_COOLING_CPU, time)
                .apply()

        }

        /**
         * Returns true once more than 30 minutes have passed since the stored display time, and
         * false inside that window. With no display recorded (0), it is true whenever the clock is
         * above 1,800,000 ms.
         */
        fun isTemperatureShownRecently(): Boolean {
            val THRESHOLD_30_MINUTES = 60 * 30 * 1000L
            val lastTimeTemperatureShowedGreater = getLastTimeShowingTemperatureCpu() + THRESHOLD_30_MINUTES
            val currentTimeMillis = System.currentTimeMillis()
            return lastTimeTemperatureShowedGreater < currentTimeMillis
        }

        /**
         * Private reader shared by canRunCoolingCpu, isTemperatureShownRecently and
         * isCoolingStateEmpty.
         */
        private fun getLastTimeShowingTemperatureCpu(): Long {
            return getSharedPreferences().getLong(PREFS_LAST_TIME_SHOWING_TEMPERATURE_CPU, 0)
        }

        fun setLastTimeShowingTemperatureCpu(time: Long) {
            getSharedPreferences().edit()
                .putLong(PREFS_LAST_TIME_SHOWING_TEMPERATURE_CPU, time)
                .apply()
        }

        fun getLastShowingTemperatureCpu(): Float {
            // Returns 0f when nothing is stored.
            return getSharedPreferences().getFloat(PREFS_LAST_SHOWING_TEMPERATURE_CPU, 0f)
        }

        fun setLastShowingTemperatureCpu(lastTimeShowingTemperatureCpu: Float) {
            getSharedPreferences().edit()
                .putFloat(PREFS_LAST_SHOWING_TEMPERATURE_CPU, lastTimeShowingTemperatureCpu)
                .apply()
        }

        /**
         * Alias over the same key as getLastShowingTemperatureCpu, and setSavedTemperature below
         * writes that same key.
         */
        fun getSavedTemperature(): Float = getLastShowingTemperatureCpu()

        fun setSavedTemperature(temperature: Float) = setLastShowingTemperatureCpu(temperature)

        fun getLastRamUsage(): Int {
            // Returns 0 when nothing is stored; isCoolingStateEmpty treats 0 as absent.
            return getSharedPreferences().getInt(PREFS_LAST_RAM_USAGE, 0)
        }

        fun setLastRamUsage(lastRamUsage: Int) {
            getSharedPreferences().edit()
                .putInt(PREFS_LAST_RAM_USAGE, lastRamUsage)
                .apply()
        }

        /**
         * A stored score of 0 cannot be told apart from no score at all.
         */
        fun hasTemperatureScore(): Boolean {
            return getLastTemperatureScore() != 0
        }

        fun getLastTemperatureScore(): Int {
            return getSharedPreferences().getInt(PREFS_LAST_TEMPERATURE_SCORE, 0)
        }

        fun setLastTemperatureScore(lastTemperatureScore: Int) {
            getSharedPreferences().edit()
                .putInt(PREFS_LAST_TEMPERATURE_SCORE, lastTemperatureScore)
                .apply()
        }

        /**
         * True only while RAM usage, displayed temperature and display time are all still at their
         * zero defaults; any single non-zero value makes it false.
         */
        fun isCoolingStateEmpty(): Boolean {
            return getLastRamUsage() == 0 &&
                    getLastShowingTemperatureCpu() == 0f &&
                    getLastTimeShowingTemperatureCpu() == 0L
        }

        val isReadStorageRationale: Boolean
            get() = getSharedPreferences().getBoolean(PREFS_PERMISSIONS_REQUEST_READ_WRIGHT_STORAGE_RATIONALE, false)

        fun setIsReadStorageRationale(isRationale: Boolean) {
            getSharedPreferences().edit()
                    .putBoolean(PREFS_PERMISSIONS_REQUEST_READ_WRIGHT_STORAGE_RATIONALE, isRationale)
                    .apply()
        }

        val lastLocale: String
            get() = getSharedPreferences().getString(PREFS_LAST_LOCALE, "")!!

        fun setLastLocale(locale: String) {
            getSharedPreferences().edit()
                    .putString(PREFS_LAST_LOCALE, locale)
                    .apply()
        }

        // BadgeCount
        var badgeCount: Int
            get() {
            // Returns 0 when unset or after clearBadgeCount.
            return getSharedPreferences().getInt(PREFS_BADGE_COUNT, 0)
        }
            set(badgeCount) {
            getSharedPreferences().edit()
                    .putInt(PREFS_BADGE_COUNT, badgeCount)
                    .apply()
        }

        fun clearBadgeCount() {
            // Removes the key instead of writing 0; the getter reports 0 either way.
            getSharedPreferences().edit()
                    .remove(PREFS_BADGE_COUNT)
                    .apply()
        }

        fun getLastCheckUpdate(): Long {
            // Returns 0 until setLastCheckUpdate runs.
            return getSharedPreferences().getLong(PREFS_LAST_CHECK_UPDATE, 0)
        }

        fun setLastCheckUpdate(time: Long) {
            getSharedPreferences().edit()
                    .putLong(PREFS_LAST_CHECK_UPDATE, time)
                    .apply()
        }

        // Count_Show_Banner
        fun getCountShowInter(): Int {
            return getSharedPreferences().getInt(PREFS_COUNT_SHOW_BANNER, 0)
        }

        fun incrementCountShowInter() {
            // Starts from 0, and each call does its own read followed by an apply.
            val countShowBanner = getCountShowInter() + 1
            getSharedPreferences().edit()
                    .putInt(PREFS_COUNT_SHOW_BANNER, countShowBanner)
                    .apply()
        }

        // Count_Make_True_Action
        fun getCountMakeTrueAction(): Int {
            return getSharedPreferences().getInt(PREFS_COUNT_MAKE_TRUE_ACTION, 0)
        }

        fun incrementCountMakeTrueAction() {
            val countMakeTrueAction = getCountMakeTrueAction() + 1
            // The new value is posted to actionCountLive before it is saved. postValue may be
            // called from any thread and reaches observers later on the main thread; if several
            // values are posted first, only the latest is delivered.
            actionCountLive.postValue(countMakeTrueAction)
            getSharedPreferences().edit()
                    .putInt(PREFS_COUNT_MAKE_TRUE_ACTION, countMakeTrueAction)
                    .apply()
        }

        fun hasNavigationBar(): Boolean {
            // Defaults to false.
            return getSharedPreferences().getBoolean(PREFS_HAS_NAVIGATION_BAR, false)
        }

        fun setHasNavigationBar(ifHas: Boolean) {
            getSharedPreferences().edit()
                    .putBoolean(PREFS_HAS_NAVIGATION_BAR, ifHas)
                    .apply()
        }

        fun isNotRated(): Boolean {
            // A rating of 0 means not rated, so storing 0 through setApplicationRating makes this
            // true again.
            return getApplicationRating() == 0
        }

        fun getApplicationRating(): Int {
            return getSharedPreferences().getInt(PREFS_APPLICATION_RATING, 0)
        }

        fun setApplicationRating(rating: Int) {
            getSharedPreferences().edit()
                    .putInt(PREFS_APPLICATION_RATING, rating)
                    .apply()
        }

        fun getLastSessionWhenRating(): Long {
            // Session number at the last rating dialog, or 0 if the dialog was never shown.
            return getSharedPreferences().getLong(PREFS_LAST_SESSION_WHEN_RATING, 0)
        }

        fun saveLastSessionWhenRating() {
            // Stores whatever getSessionNumber returns at the moment of the call.
            getSharedPreferences().edit()
                    .putLong(PREFS_LAST_SESSION_WHEN_RATING, getSessionNumber())
                    .apply()
        }

        /**
         * The getter returns a copy of the stored set (empty when none is stored), so it may be
         * changed and written back. The setter overwrites the stored set as a whole.
         */
        var tempSavedZipFiles: MutableSet<String>
            get() {
            return LinkedHashSet(getSharedPreferences().getStringSet(PREFS_LIST_TEMP_SAVED_ZIP_FILES, LinkedHashSet())!!)
        }
            set(set) {
            getSharedPreferences().edit()
                    .putStringSet(PREFS_LIST_TEMP_SAVED_ZIP_FILES, set)
            .apply()
        }

        //region [TUTORIALS]

        fun isTutorialDrawerMenu(): Boolean {
            return getSharedPreferences().getBoolean(PREFS_TUTORIAL_DRAWER_MENU, true)
        }

        fun dismissTutorialDrawerMenu() {
            getSharedPreferences().edit().putBoolean(PREFS_TUTORIAL_DRAWER_MENU, false).apply()
        }

        fun isTutorialWallpaperInDrawerMenu(): Boolean {
            return getSharedPreferences().getBoolean(PREFS_TUTORIAL_WALLPAPER_IN_DRAWER_MENU, true)
        }

        fun dismissTutorialWallpaperInDrawerMenu() {
            getSharedPreferences().edit().putBoolean(PREFS_TUTORIAL_WALLPAPER_IN_DRAWER_MENU, false).apply()
        }

        fun shouldShowCleanerTutorial(): Boolean {
            return getSharedPreferences().getBoolean(PREFS_TUTORIAL_CLEANER, true)
        }

        fun markCleanerTutorialShown() {
            getSharedPreferences().edit().putBoolean(PREFS_TUTORIAL_CLEANER, false).apply()
        }

        fun needShowWallpaperTutorial(): Boolean {
            return getSharedPreferences().getBoolean(PREFS_TUTORIAL_WALLPAPER_MAIN, true)
        }

        fun dismissTutorialWallpaperMain() {
            getSharedPreferences().edit().putBoolean(PREFS_TUTORIAL_WALLPAPER_MAIN, false).apply()
        }

        fun needShowWallpaperDetailsTutorial(): Boolean {
            return getSharedPreferences().getBoolean(PREFS_TUTORIAL_WALLPAPER_DETAIL, true)
        }

        fun markTutorialWallpaperDetailsShown() {
            getSharedPreferences().edit().putBoolean(PREFS_TUTORIAL_WALLPAPER_DETAIL, false).apply()
        }

        fun isShowTutorialWallpaperInstall(): Boolean {
            return getSharedPreferences().getBoolean(PREFS_TUTORIAL_WALLPAPER_INSTALL, true)
        }

        fun setWallpaperTutorialShown() {
            getSharedPreferences().edit().putBoolean(PREFS_TUTORIAL_WALLPAPER_INSTALL, false).apply()
        }

        //endregion

        //region [ACTION HISTORIES]

        fun addActionSaveData(
            actionSaveData: ActionSaveData,
            fileType: FileType
        ) {
            // Loads the stored history for fileType and merges in the new entry. It then drops the
            // oldest entry if the set is over the limit and replaces the whole stored set for that
            // type.
            val datas = mergeActionSaveData(actionSaveData, fileType)

            // limit number
            if (datas.size > 1000) {
                // Only one entry is dropped per call, so a set that holds 1,001 entries after the
                // merge goes back to 1,000.
                val iterator = datas.iterator()
                // Scans linearly for the smallest date. On ties, the strict > keeps the first
                // entry met, so iteration order decides. Example: for dates 50, 20 and 20, the
                // first 20 becomes oldestData.
                var oldestData: ActionSaveData? = if (iterator.hasNext()) iterator.next() else null
                if (oldestData != null && iterator.hasNext()) {
                    var minDate = oldestData.date
                    do {
                        val next = iterator.next()
                        if (minDate > next.date) {
                            minDate = next.date
                            oldestData = next
                        }

                    } while (iterator.hasNext())
                }

                if (oldestData != null) {
                    datas.remove(oldestData)
                }
            }

            // convert to JSON
            val array = datas.map {
                // Each entry becomes one JSON string; toSet then merges entries whose strings are
                // identical.
                val jObject = JSONObject()
                jObject.put(JSON_OBJECT_NAME_KEY, it.name)
                jObject.put(JSON_OBJECT_DATE_KEY, it.date)
                jObject.put(JSON_OBJECT_PATH_KEY, it.path)
                jObject.toString()
            }.toSet()

            // Overwrites the entire stored set for this type with the new strings.
            getSharedPreferences().edit().putStringSet(getActionHistoryKey(fileType), array).apply()
        }

        /**
         * Adds newData to the loaded set. When add returns false because an equal element is
         * already present, every element with newData's path is replaced by newData, and the
         * result becomes a set again, which folds identical results together. When add succeeds,
         * no existing entry is touched.
         */
        private fun mergeActionSaveData(newData: ActionSaveData, type: FileType): MutableSet<ActionSaveData> {
            // load saved data
            var datas = getActionSaveData(type)

            // then merge
            val added = datas.add(newData)
            if (!added) {
                datas = datas.map { if (it.path == newData.path) newData else it }.toMutableSet()
            }

            return datas
        }

        /**
         * Parses every stored JSON string into an ActionSaveData and returns a new mutable set on
         * each call. A string that is not valid JSON, or that lacks one of the three keys, makes
         * the JSONObject calls throw, so one bad entry fails the whole read.
         */
        fun getActionSaveData(fileType: FileType): MutableSet<ActionSaveData> {
            val array = getStoredActionHistory(fileType)

            val datas = array.map {
                val json = JSONObject(it)
                val jsonNode = ActionSaveData(json.getString(JSON_OBJECT_NAME_KEY),
                                              json.getString(JSON_OBJECT_PATH_KEY),
                                              json.getLong(JSON_OBJECT_DATE_KEY))
                jsonNode
            }.toMutableSet()

            return datas
        }

        private fun getStoredActionHistory(type: FileType): Set<String> {
            val key = getActionHistoryKey(type)
            // Falls back to an empty mutable set both when the key is missing and when the stored
            // set is empty, so callers never get null.
            return getSharedPreferences().getStringSet(key, emptySet())?.ifEmpty { mutableSetOf() } ?: mutableSetOf()
        }

        private fun getActionHistoryKey(type: FileType): String {
            // The when has no else branch, so a new FileType value needs its own key constant and
            // branch here before the code compiles.
            return when (type) {
                FileType.MUSIC -> ACTION_HISTORY_MUSIC
                FileType.VIDEO -> ACTION_HISTORY_VIDEO
                FileType.PICTURES -> ACTION_HISTORY_PICTURES
                FileType.APPS -> ACTION_HISTORY_APPS
                FileType.OTHER -> ACTION_HISTORY_OTHER
            }
        }

        //endregion


        fun getDropBoxToken(): String {
            // Returns an empty string when no token was stored.
            return getSharedPreferences().getString(PREFS_DROP_BOX_ACCESS_TOKEN, "")!!
        }

        fun setDropBoxToken(accessToken: String) {
            getSharedPreferences().edit().putString(PREFS_DROP_BOX_ACCESS_TOKEN, accessToken).apply()
        }

        fun getDefaultSection(): Int {
            // Returns 1 until setDefaultSection or setSelectedSettingsSection stores another code.
            return getSharedPreferences().getInt(PREFS_GET_DEFAULT_SECTION, 1)
        }

        fun setDefaultSection(code: Int) {
            getSharedPreferences().edit().putInt(PREFS_GET_DEFAULT_SECTION, code).apply()
        }

        fun setNewUpdateNotificationEnabled(code: Boolean) {
            getSharedPreferences().edit().putBoolean(PREFS_GET_SHOW_NEW_UPDATE_NOTIFICATION, code).apply()
        }

        fun isNewUpdateNotificationEnabled(): Boolean {
            // Defaults to true.
            return getSharedPreferences().getBoolean(PREFS_GET_SHOW_NEW_UPDATE_NOTIFICATION, true)
        }

        //region [NAMES THE SCREENS CALL]

        fun isRemoveApkNotificationEnabled(): Boolean = getShowRemoveApkAfterInstallNotification()

        fun isClearTrashNotificationEnabled(): Boolean = getShowClearTrashAfterUninstallAppNotification()

        /**
         * Delegates to Tools.deviceInfo and reads nothing from the preferences file.
         */
        fun getDeviceInfo(): String = Tools.deviceInfo

        /**
         * Alias over the same key as getDefaultSection, and setSelectedSettingsSection below
         * writes that same key.
         */
        fun getSectionType(): Int = getDefaultSection()

        fun setSelectedSettingsSection(code: Int) = setDefaultSection(code)

        /**
         * Back cancels the cooling screen while a cooling run is still due.
         */
        fun isCancelOnBack(): Boolean = canRunCoolingCpu()

        /**
         * Returns canRunMemoryClean, so it is true while no memory clean has been recorded or once
         * 30 minutes have passed since the last one.
         */
        fun isMemoryScanned(): Boolean = canRunMemoryClean()

        /**
         * Only raises the true-action count and posts it to actionCountLive; the memory-clean
         * timestamp that canRunMemoryClean reads is written separately by setLastMemoryCleanTime.
         */
        fun setMemoryCleaned() = incrementCountMakeTrueAction()

        /**
         * Same 30-minute acceleration check as canRunAcceleration.
         */
        fun isRunningProcessesScanEnabled(): Boolean = canRunAcceleration()

        /**
         * Like setMemoryCleaned, this counts one true action; the acceleration timestamp is
         * written by setLastTimeAcceleration.
         */
        fun saveAccelerationDone() = incrementCountMakeTrueAction()

        /**
         * The acceleration scan waits while a tutorial (drawer menu, cleaner) is still to be shown.
         */
        fun isScanStartDelayed(): Boolean = isTutorialDrawerMenu()

        /**
         * True until markCleanerTutorialShown stores false.
         */
        fun isScanStartBlocked(): Boolean = shouldShowCleanerTutorial()

        /**
         * Both drawer steps follow their tutorial flags, and each flag stays true until its
         * dismiss method runs.
         */
        fun shouldShowDrawerFirstStep(): Boolean = isTutorialDrawerMenu()

        fun shouldShowDrawerSecondStep(): Boolean = isTutorialWallpaperInDrawerMenu()

        /**
         * These four permission helpers all read or write the same key as isReadStorageRationale.
         */
        fun isPermissionDenied(): Boolean = isReadStorageRationale

        fun setPermissionDenied(denied: Boolean) = setIsReadStorageRationale(denied)

        fun isStoragePermissionRationaleDenied(): Boolean = isReadStorageRationale

        fun setStoragePermissionRationaleDenied(denied: Boolean) = setIsReadStorageRationale(denied)

        /**
         * The true-action count at which the rating dialog was last shown (0 = never).
         */
        val lastShownActionCount: Int
            get() = getSharedPreferences().getInt(PREFS_LAST_ACTION_COUNT_WHEN_RATING, 0)

        /**
         * Remembers the session and the true-action count at which the rating dialog is shown.
         */
        fun onRatingDialogShown() {
            // Makes two separate edits: the current session number first, then the current action
            // count, which lastShownActionCount reads back.
            saveLastSessionWhenRating()
            getSharedPreferences().edit()
                    .putInt(PREFS_LAST_ACTION_COUNT_WHEN_RATING, getCountMakeTrueAction())
                    .apply()
        }

        //endregion

        private fun getSharedPreferences() =
            Res.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }
}
