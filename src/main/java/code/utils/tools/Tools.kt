/*
 * Gathers app-wide helpers in one companion object: debug logging, crash breadcrumbs and
 * analytics, starting activities and broadcasts, clipboard, clock and date conversion, RAM and
 * storage figures, screen and system-bar settings, and a few device checks. Logging goes through
 * isTest(), and logCrash also sends to Crashlytics. logCrash shares a one-slot breadcrumb with
 * logCrashlytics: logCrashlytics stores a message under lockObject, and the next logCrash sends
 * it, with the elapsed milliseconds, before the exception itself. Most helpers catch what they
 * throw, then log it and return a fallback such as false, 0, "" or the input, so callers rarely
 * see exceptions. The RAM and storage getters query the system again on each call rather than
 * keeping a stored value.
 */
package code.utils.tools

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.AppOpsManager
import android.app.Application
import android.app.PendingIntent
import android.arch.lifecycle.MutableLiveData
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.os.StatFs
import android.os.SystemClock
import android.provider.Settings
import android.support.annotation.Keep
import android.support.v4.app.Fragment
import android.support.v4.view.ViewCompat
import android.text.format.Formatter
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.Toast
import code.SuperCleanerApp
import code.SuperCleanerApp.Companion.appContext
import code.data.FileItem
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.isDebug
import code.utils.consts.isTest
import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.Closeable
import java.io.File
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.pow
import kotlin.random.Random
import vom.cleanfm.R

class Tools {

  @Keep
  companion object {

    /**
     * Edge codes passed by addLocationListener to its listener, naming the side that has a nonzero
     * system-window inset.
     */
    const val LOCATION_BOTTOM = 0
    const val LOCATION_RIGHT = 1
    const val LOCATION_LEFT = 2
    const val LOCATION_NONE = 3

    /**
     * Holds the string resource id of the last global error, so observers react to each new id set
     * through setGlobalError.
     */
    val globalError = MutableLiveData<Int>()

    /**
     * Uses LiveData.value, so this must be called on the main thread, as setValue requires.
     */
    fun setGlobalError(errorTextId: Int) {
      globalError.value = errorTextId
    }

    private var TAG = "Tools"

    /**
     * One-slot breadcrumb: each logCrashlytics call overwrites it and logCrash empties it, so only
     * the newest message waits to be sent. It is read and written only inside
     * synchronized(lockObject), together with lastTimeLogForCrashlytics.
     */
    private var lastLogForCrashlytics = ""
    private var lastTimeLogForCrashlytics: Long = 0
    private val lockObject = Any()

    /**
     * Prints only when isTest() is true. A text longer than 2000 chars is split recursively, so
     * 4500 chars come out as lines of 2000, 2000 and 500. Any throwable is swallowed, so logging
     * can never break the caller.
     */
    fun log(tag: String?, text: String?) {

      if (!isTest()) {
        return
      }

      try {
        if (tag != null && text != null) {
          if (text.length > 2000) {
            Log.d(tag, text.substring(0, 2000))
            val str = text.substring(2000)
            log(tag, str)
          } else {
            Log.d(tag, text)
          }
        } else {
          Log.e(TAG, "Method log(null, null)")
        }
      } catch (ignored: Throwable) {
      }
    }

    /**
     * Same 2000-char splitting as log, at error level. Each chunk carries the same throwable, so
     * the stack trace is printed once per chunk. If any of the three arguments is null, only a
     * fixed error line is printed.
     */
    fun logE(tag: String?, text: String?, tw: Throwable?) {

      if (!isTest()) {
        return
      }

      try {
        if (tag != null && text != null && tw != null) {
          if (text.length > 2000) {
            Log.e(tag, text.substring(0, 2000))
            val str = text.substring(2000)
            logE(tag, str, tw)
          } else {
            Log.e(tag, text, tw)
          }
        } else {
          Log.e(TAG, "Method logE(null, null, null)")
        }
      } catch (tw2: Throwable) {
        Log.e(TAG, "Method logE() crash!", tw2)
      }
    }

    /**
     * Error-level variant without a throwable; it splits long texts the way log does.
     */
    fun logE(tag: String?, text: String?) {

      if (!isTest()) {
        return
      }

      try {
        if (tag != null && text != null) {
          if (text.length > 2000) {
            Log.e(tag, text.substring(0, 2000))
            val str = text.substring(2000)
            logE(tag, str)
          } else {
            Log.e(tag, text)
          }
        } else {
          Log.e(TAG, "Method log(null, null)")
        }
      } catch (ignored: Throwable) {
      }
    }

    /**
     * Info-level variant; it splits long texts the way log does.
     */
    fun logI(tag: String?, text: String?) {

      if (!isTest()) {
        return
      }

      try {
        if (tag != null && text != null) {
          if (text.length > 2000) {
            Log.i(tag, text.substring(0, 2000))
            val str = text.substring(2000)
            logI(tag, str)
          } else {
            Log.i(tag, text)
          }
        } else {
          Log.e(TAG, "Method log(null, null)")
        }
      } catch (ignored: Throwable) {
      }
    }

    /**
     * UnknownHostException is dropped entirely, so it reaches neither logcat nor Crashlytics.
     * Otherwise it logs locally, and then sends any pending breadcrumb, the "tag__text" line and
     * the exception, in that order.
     */
    fun logCrash(tag: String, text: String, tw: Throwable) {
      try {
        if (tw is UnknownHostException) {
          return
        }
        logE(tag, text, tw)
        // Reading and clearing the breadcrumb happen in one synchronized block, so a concurrent
        // logCrashlytics cannot be lost between the read and the reset, and no breadcrumb is sent
        // twice. Example: stored 1500 ms ago as "open X", it is sent as "open X 1500".
        val pendingLog = synchronized(lockObject) {
          val pending = if (lastLogForCrashlytics.isEmpty()) "" else
            lastLogForCrashlytics + " " + (System.currentTimeMillis() - lastTimeLogForCrashlytics)
          lastLogForCrashlytics = ""
          pending
        }
        if (pendingLog.isNotEmpty()) {
          Crashlytics.log(pendingLog)
        }
        Crashlytics.log("${tag}__${text}")
        Crashlytics.logException(tw)
      } catch (tw2: Throwable) {
        Log.e(TAG, "ERROR!!! logCrash()", tw2)
      }
    }

    /**
     * A null or empty-string message is ignored, so a meaningful breadcrumb is not overwritten by
     * nothing. Any other object is stored through toString().
     */
    fun logCrashlytics(message: Any?) {
      try {
        if (message == null || (message is String && message.isEmpty())) return
        synchronized(lockObject) {
          lastTimeLogForCrashlytics = System.currentTimeMillis()
          lastLogForCrashlytics = message.toString()
        }
      } catch (e: Throwable) {
        logCrash(TAG, "ERROR!!! logCrashlytics()", e)
      }
    }

    /**
     * Sends nothing in debug builds, or when application, event or bundle is null. The cast to
     * SuperCleanerApp throws for any other Application, and the catch below reports that through
     * logCrash.
     */
    fun trackEvent(application: Application?, activity: Activity?, event: String?, bundle: Bundle?) {
      try {
        if (!isDebug() && application != null && event != null && bundle != null) {
          val at: FirebaseAnalytics = (application as SuperCleanerApp).getFirebaseAnalytics()
          val screenName = bundle.getString("screenName", "")
          if (activity != null) {
            // Sets the current screen only when an activity is given and the bundle holds a
            // non-empty "screenName".
            if (screenName.isNotEmpty()) at.setCurrentScreen(activity, screenName, null)
          }
          at.logEvent(event, bundle)
        }

      } catch (tw: Throwable) {
        logCrash(TAG, "ERROR!!! trackEvent()", tw)
      }
    }

    /**
     * Builds a synthetic "CONNECT_EXCEPTION" throwable whose trace is its own first two frames
     * followed by every frame of tw. The full trace is stored as a breadcrumb, and the throwable
     * is then cut down to one frame before logCrash. logCrash therefore sends the long trace as
     * text first, then a short exception under one fixed name.
     */
    fun connectException(tw: Throwable) {
      try {
        val connectException = Throwable("CONNECT_EXCEPTION")
        val l = arrayOfNulls<StackTraceElement>(tw.stackTrace.size + 2)
        l[0] = connectException.stackTrace[0]
        l[1] = connectException.stackTrace[1]
        for (i in tw.stackTrace.indices) {
          l[i + 2] = tw.stackTrace[i]
        }
        // Every slot is filled by now (2 + tw.stackTrace.size), so requireNoNulls only turns the
        // array into a non-null array.
        connectException.stackTrace = l.requireNoNulls()
        Tools.logCrashlytics(Log.getStackTraceString(connectException))
        connectException.stackTrace = arrayOf(connectException.stackTrace[0])
        logCrash(TAG, "ERROR!!! CONNECT_EXCEPTION", connectException)
      } catch (ignored: Throwable) {
      }
    }

    fun showToast(text: String, isLong: Boolean = false) {
      Toast.makeText(appContext, text, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
      logI(TAG, "showToast(\"$text\", $isLong)")
    }

    /**
     * Runs f, and turns any throwable into a logCrash whose message is "ERROR!!! " followed by
     * paramsForLog joined with ", ".
     */
    fun tryDo(vararg paramsForLog: Any?, f: () -> Unit) {
      try {
        f()
      } catch (tw: Throwable) {
        logCrash(TAG, "ERROR!!! ${paramsForLog.joinToString()}", tw)
      }
    }

    /**
     * Runs [f], logging what it throws (no parameters to log).
     */
    fun tryDo(f: () -> Unit) {
      // Spreads an empty array, so the logged message is just "ERROR!!! ".
      tryDo(*arrayOf<Any?>(), f = f)
    }

    /**
     * An interrupt ends the sleep early without rethrowing, and the thread's interrupt flag is not
     * restored.
     */
    fun sleep(milliseconds: Long) {
      try {
        Thread.sleep(milliseconds)
      } catch (ignored: InterruptedException) {
      }
    }

    /**
     * Returns the installed versionName. When the package lookup fails or versionName is null, it
     * returns the fixed string below.
     */
    fun getVersionName(context: Context): String {
      try {
        val pi = context.packageManager.getPackageInfo(context.packageName, 0)
        pi.versionName?.let { return it }
      } catch (ignored: PackageManager.NameNotFoundException) {
      }
      return "1.0.12"
    }

    /**
     * Returns 0 when the package info cannot be read.
     */
    fun getCurrentVersionCode(): Int
      {
        return try {
          appContext.packageManager?.getPackageInfo(appContext.packageName, 0)?.versionCode ?: 0
        } catch (tw: Throwable) {
          0
        }

      }

    val isLollipop: Boolean
      get() = Build.VERSION.SDK_INT >= 21

    fun isOreo(): Boolean
      = Build.VERSION.SDK_INT >= 26

    fun isNougat(): Boolean
      = Build.VERSION.SDK_INT >= 24

    /**
     * Fragment is checked first and Activity before Context, because an Activity is also a
     * Context. A plain Context cannot receive a result, so it only starts the intent and ignores
     * requestCode. Returns true when the start call returned normally, and false for unsupported
     * objects or on any throwable.
     */
    fun startActivityForResult(objContext: Any, intent: Intent, requestCode: Int): Boolean {
      try {
        when (objContext) {
          is Fragment -> objContext.startActivityForResult(intent, requestCode)
          is Activity -> objContext.startActivityForResult(intent, requestCode)
          is Context -> objContext.startActivity(intent)
          else -> return false
        }
        return true
      } catch (tw: Throwable) {
        logCrash(TAG, "ERROR!!! startActivityForResult($requestCode)", tw)
      }
      return false
    }

    /**
     * objContext must be an Activity, since it is cast to both Context and Activity. The new task
     * replaces the whole back stack, and finish() then closes the calling activity.
     */
    fun startActivityAndClearTask(objContext: Any, activityToStart: Class<out Activity>) {
      val intent = Intent(objContext as Context, activityToStart)
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
          Intent.FLAG_ACTIVITY_CLEAR_TASK or
          Intent.FLAG_ACTIVITY_CLEAR_TOP
      objContext as Activity
      objContext.startActivity(intent)
      objContext.finish()
    }

    /**
     * -1 means "no result expected". A result code only has effect when context is an Activity;
     * otherwise NEW_TASK is set so a non-activity context can start the viewer.
     */
    fun openUrl(context: Context, url: String, activityForResultCode: Int = -1) {
      try {
        if (activityForResultCode != -1 && context is Activity) {
          val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
          context.startActivityForResult(intent, activityForResultCode)
        } else {
          val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
          intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
          context.startActivity(intent)
        }
      } catch (tw: Throwable) {
        logE(TAG, "ERROR!!! openUrl($url)", tw)
      }
    }

    /**
     * Tries the market: scheme first. If that start throws, for example because no app handles it,
     * it retries with the web page URL. A failure of the retry is not caught here.
     */
    fun openPlayMarketApp(activity: Activity, appPackage: String, requestCode: Int) {
      try {
        val url = "market://details?id=$appPackage"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        activity.startActivityForResult(intent, requestCode)
      } catch (tw: Throwable) {
        val url = "https://play.google.com/store/apps/details?id=$appPackage"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        activity.startActivityForResult(intent, requestCode)
      }
    }

    /**
     * A package that is not found throws from getApplicationInfo, and that is mapped to false.
     */
    fun isAppInstalled(context: Context, packageName: String): Boolean {
      log(TAG, "isAppInstalled(packageName=$packageName)")
      return try {
        context.packageManager.getApplicationInfo(packageName, 0) != null
      } catch (tw: Throwable) {
        false
      }
    }

    /**
     * True only when the package manager has a launch intent for the package. A null context or a
     * null package gives false.
     */
    fun canLaunchApp(context: Context?, appPackage: String?): Boolean =
      appPackage != null && getLaunchIntentForPackage(context, appPackage) != null

    fun getLaunchIntentForPackage(context: Context?, appPackage: String): Intent? {
      return context?.packageManager?.getLaunchIntentForPackage(appPackage)
    }

    /**
     * Starts a new thread on each call. r runs on that background thread, not the main one, after
     * roughly time ms, and any throwable from r is discarded silently.
     */
    fun runDelayed(time: Long, r: () -> Unit) {
      val t = Thread(Runnable {
        try {
          sleep(time)
          r()
        } catch (e: Throwable) {
        }
      })
      t.start()
    }

    fun getToString(tValue: Any?) = tValue?.toString() ?: "null"

    /**
     * Returns false for a null context or text, or when anything throws while setting or reading
     * back the clip. The read-back result is unused, but a null clip or item makes the !! or the
     * access throw, so that case also gives false. A toast is shown only for a non-empty
     * textToast.
     */
    fun copyPaste(context: Context?, text: String?, textToast: String? = null): Boolean {
      try {
        if (context == null || text == null) return false
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
        val clip = clipboard.primaryClip!!
        clip.getItemAt(0).text.toString()
        if (textToast != null && !textToast.isEmpty()) Tools.showToast(textToast)
      } catch (ignored: Throwable) {
        return false
      }

      return true
    }

    /**
     * A null context makes the cast throw, and an empty clipboard makes !! throw; both cases
     * return "".
     */
    fun pasteText(context: Context?): String {
      try {
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        return clipboard.primaryClip!!.getItemAt(0).text.toString()
      } catch (ignored: Throwable) {
      }
      return ""
    }

    /**
     * True when at least one activity can handle the intent with CATEGORY_DEFAULT matching; false
     * on any error.
     */
    fun isIntentAvailable(packageManager: PackageManager, intent: Intent): Boolean {
      return try {
        packageManager.queryIntentActivities(intent,
                                             PackageManager.MATCH_DEFAULT_ONLY).size > 0
      } catch (ex: Throwable) {
        false
      }
    }

    fun timeBackFromNow(backDeltaTime: Long): Long {
      return System.currentTimeMillis() - backDeltaTime
    }

    /**
     * From API 24 the configuration holds a locale list, and its first entry is the primary
     * locale.
     */
    fun getCurrentLocale(context: Context): Locale {
      return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        context.resources.configuration.locales[0]
      } else {
        context.resources.configuration.locale
      }
    }

    /**
     * Builds a fresh multi-line text on each read from the Build fields, for example "OS API
     * Level: 9(28)".
     */
    val deviceInfo: String
      get() {
        val sb = StringBuilder()
        sb.append("OS API Level: ").append(Build.VERSION.RELEASE).append("(")
            .append(Build.VERSION.SDK_INT)
            .append(")\n")
        sb.append("Model: ").append(Build.MODEL).append(" (").append(
            Build.PRODUCT).append(
            ")\n")
        sb.append("Vesion Code: ").append(24).append("\n")


        return sb.toString()
      }

    /**
     * On subscription, an io thread emits every value from startPercent to endPercent inclusive,
     * sleeping timeProgress ms before each. Delivery happens on the main thread. Example: 50 ms
     * over 0..100 gives 101 values in about 5 s. The loop does not check for disposal, so it runs
     * to the end even after unsubscribe.
     */
    fun createTaskSimulateDelayForPercent(timeProgress: Long, startPercent: Int = 0,
                                          endPercent: Long = 100L): Observable<Long> {
      return Observable
          .create(ObservableOnSubscribe<Long> { emitter ->
            for (percent in startPercent.toLong()..endPercent) {
              SystemClock.sleep(timeProgress)
              emitter.onNext(percent)
            }
            emitter.onComplete()
          })
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeOn(Schedulers.io())
    }

    /**
     * Works like the percent task, but each value is multiplied by kilobyte raised to power,
     * truncated to Long. power 0 multiplies by 1 and leaves the values unchanged; power 1
     * multiplies each value by kilobyte.
     */
    fun createTaskSimulateDelayForFileSize(timeProgress: Long, startProgress: Int = 0,
                                           endProgress: Long = 100L,
                                           power: Long = 1): Observable<Long> {
      return Observable
          .create(ObservableOnSubscribe<Long> { emitter ->
            for (percent in startProgress.toLong()..endProgress) {
              SystemClock.sleep(timeProgress)
              emitter.onNext(percent * (kilobyte.toDouble().pow(power.toDouble())).toLong())
            }
            emitter.onComplete()
          })
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeOn(Schedulers.io())
    }

    /**
     * Opens this app's system details page by default. The result is routed as
     * startActivityForResult handles objContext.
     */
    fun openApplicationSettings(objContext: Any, requestCode: Int,
                                packageName: String = Res.context.packageName) {
      val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))
      startActivityForResult(objContext, intent, requestCode)
    }

    @SuppressLint("ServiceCast")
    fun checkForPermissionUsageStats(): Boolean {
      val appOps = Res.context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
      val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                                       android.os.Process.myUid(), Res.context.packageName)
      return mode == AppOpsManager.MODE_ALLOWED
    }

    /**
     * Builds a new MemoryInfo snapshot on each access. Callers that need several fields from the
     * same reading should keep one reference.
     */
    private val mi: ActivityManager.MemoryInfo
      get() {
        val mi = ActivityManager.MemoryInfo()
        val activityManager = Res.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(mi)
        return mi
      }

    /**
     * 1048576 is 2^20, so inBytes = false gives whole mebibytes, truncated.
     */
    fun getTotalRamMemory(inBytes: Boolean = true): Long {
      return if (inBytes) {
        mi.totalMem
      } else {
        mi.totalMem / 1048576L
      }
    }

    fun getUsageRamMemory(inBytes: Boolean = true): Long {
      // One snapshot is kept, so total and available come from the same reading. In MiB mode each
      // value is truncated before the subtraction.
      val memoryInfo = mi
      return if (inBytes) {
        memoryInfo.totalMem - memoryInfo.availMem
      } else {
        (memoryInfo.totalMem / 1048576L) - (memoryInfo.availMem / 1048576L)
      }
    }

    fun getFreeRamMemory(inBytes: Boolean = true): Long {
      return if (inBytes) {
        mi.availMem
      } else {
        mi.availMem / 1048576L
      }
    }

    /**
     * Despite its name, freeRamMemoryInPercent holds the used share. Example: total 4096 MiB and
     * available 1024 MiB give 3072 / 4096 = 75. A zero total gives NaN, which toInt turns into 0.
     */
    fun getUsageRamMemoryInPercent(): Int {
      val freeRamMemoryInPercent =
          (getUsageRamMemory(false).toDouble() / getTotalRamMemory(
              false).toDouble()) * 100.0
      return freeRamMemoryInPercent.toInt()
    }

    /**
     * The upper bound of nextInt is exclusive, so the result is 40..64% when usage-stats access is
     * granted and 40..54% otherwise.
     */
    fun getRandomRamMemoryOptimizationPercent(): String
      {
        val maxValue = if (checkForPermissionUsageStats()) 65 else 55
        return "${Random.nextInt(40, maxValue)}%"
      }

    /**
     * Each type returns a random whole value from a range with an exclusive upper bound: 0 gives
     * 33..38, 1 gives 40..43, 2 gives 45..48, and any other type gives 50..52.
     */
    fun getTemperature(type: Int): Float {
      return when (type) {
        0 -> Random.nextInt(33, 39).toFloat()
        1 -> Random.nextInt(40, 44).toFloat()
        2 -> Random.nextInt(45, 49).toFloat()
        else -> Random.nextInt(50, 53).toFloat()
      }
    }

    /**
     * Reads the data partition through StatFs on each call; the used and free getters below read
     * the same partition.
     */
    fun getTotalMemoryInternal(): Long {
      val path = Environment.getDataDirectory()
      return StatFs(path.path).totalBytes
    }

    fun getUsedMemoryInternal(): Long {
      val path = Environment.getDataDirectory()
      val stat = StatFs(path.path)
      return stat.totalBytes - stat.freeBytes
    }

    fun getFreeMemoryInternal(): Long {
      val path = Environment.getDataDirectory()
      return StatFs(path.path).freeBytes
    }

    /**
     * External storage counts as present only when it is mounted and its used byte count differs
     * from the data partition's. Equal counts are treated as the same volume, and that gives
     * false.
     */
    fun isExternalMemoryAvailable(): Boolean {
      return if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
        val external = getUsedMemoryExternal()
        val internal = getUsedMemoryInternal()
        external != internal
      } else false
    }

    fun getTotalMemoryExternal(): Long {
      val path = Environment.getExternalStorageDirectory()
      return StatFs(path.path).totalBytes
    }

    fun getUsedMemoryExternal(): Long {
      val path = Environment.getExternalStorageDirectory()
      val stat = StatFs(path.path)
      return stat.totalBytes - stat.freeBytes
    }

    fun getFreeMemoryExternal(): Long {
      val path = Environment.getExternalStorageDirectory()
      return StatFs(path.path).freeBytes
    }

    /**
     * A null, empty, non-numeric or out-of-range text returns defaultValue. For example "12a" and
     * "99999999999" both return it.
     */
    fun convertStringToInt(number: String?, defaultValue: Int): Int {
      try {
        if (number != null && !number.isEmpty()) {
          val result = number.toInt()
          return result
        }
      } catch (ignored: Throwable) {
      }

      return defaultValue
    }

    /**
     * hourPattern is parsed as "HH:mm", which gives that time on 1 Jan 1970; the year and day of
     * year are then copied from apiCalendar. Example: "07:30" with a calendar on day 100 of 2021
     * gives that day at 07:30. An unparsable pattern makes the conversion return 0, so the date is
     * still copied but the time is midnight epoch time.
     */
    fun getToday(context: Context, apiCalendar: Calendar, hourPattern: String): Calendar {
      return with(Calendar.getInstance()) {
        timeInMillis = convertDateStringToLong(hourPattern, "HH:mm",
                                               getCurrentLocale(context))
        set(Calendar.YEAR, apiCalendar.get(Calendar.YEAR))
        set(Calendar.DAY_OF_YEAR, apiCalendar.get(Calendar.DAY_OF_YEAR))
        this
      }
    }

    /**
     * Returns 0 for a null or empty string. A parse failure is reported through logCrash and also
     * gives 0, so 0 cannot tell "empty" from "invalid".
     */
    fun convertDateStringToLong(dateString: String?, dateFormat: String, locale: Locale): Long {
      try {
        if (dateString != null && !dateString.isEmpty()) {
          val formatter = SimpleDateFormat(dateFormat, locale)
          val date = formatter.parse(dateString)
          return date.time
        }
      } catch (tw: Throwable) {
        logCrash(TAG, "ERROR!!! convertDateStringToLong()", tw)
      }

      return 0
    }

    /**
     * The default locale is read from the app configuration at each call. Failures, such as an
     * invalid pattern, are reported and give "".
     */
    @SuppressLint("SimpleDateFormat")
    fun convertLongToDateString(date: Long,
                                dateFormat: String,
                                locale: Locale = appContext.resources.configuration.locale): String {
      try {
        with(SimpleDateFormat(dateFormat, locale)) {
          return format(date)
        }
      } catch (t: Throwable) {
        logCrash(TAG, "ERROR!!! convertLongToDateString()", t)
      }

      return ""
    }

    /**
     * Wraps the action and target class into an explicit intent, so the broadcast reaches only
     * cls.
     */
    fun startBroadcast(context: Context, timeInMillis: Long, actionName: String, cls: Class<*>,
                       requestCode: Int) {
      val intent = Intent(actionName).setClass(context, cls)
      startBroadcast(context, timeInMillis, intent, requestCode)
    }

    /**
     * timeInMillis == 0 sends the broadcast at once. Any other value is a wall-clock time for a
     * wake-up alarm. FLAG_CANCEL_CURRENT drops an earlier pending intent that matches this request
     * code and intent, so rescheduling replaces the old alarm. From API 23 setAndAllowWhileIdle
     * lets the alarm fire during Doze.
     */
    fun startBroadcast(context: Context,
                       timeInMillis: Long,
                       intent: Intent,
                       requestCode: Int) {
      logI(TAG, "sendBroadcast($timeInMillis)")
      try {
        if (timeInMillis == 0L) {
          context.sendBroadcast(intent)
        } else {
          val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
          if (am != null) {
            val pintent = PendingIntent.getBroadcast(context, requestCode, intent,
                                                     PendingIntent.FLAG_CANCEL_CURRENT)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) am.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP, timeInMillis, pintent)
            else am.set(AlarmManager.RTC_WAKEUP, timeInMillis, pintent)
          } else {
            logCrash(TAG, "ERROR!!! sendBroadcast($timeInMillis), AlarmManager == null", Throwable())
          }
        }
      } catch (tw: Throwable) {
        logCrash(TAG, "ERROR!!! startBroadcastNotification()", tw)
      }

    }

    /**
     * A cloud view belongs to a provider when its id starts with that provider's root-directory
     * prefix.
     */
    fun isDropBox(cloudView: String): Boolean {
      return cloudView.startsWith("dropBoxRootDirectory")
    }

    fun isOneDrive(cloudView: String): Boolean {
      return cloudView.startsWith("oneDriveRootDirectory")
    }

    /**
     * Shows the system chooser titled titleDialog. NEW_DOCUMENT opens the share target as a
     * separate document task.
     */
    fun shareTextUrl(context: Context, titleDialog: String, titleForShare: String,
                     textForShare: String) {
      try {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        intent.putExtra(Intent.EXTRA_SUBJECT, titleForShare)
        intent.putExtra(Intent.EXTRA_TEXT, textForShare)
        context.startActivity(Intent.createChooser(intent, titleDialog))
      } catch (tw: Throwable) {
        logCrash(TAG, "ERROR!!! shareTextUrl()", tw)
      }
    }

    /**
     * A wifi ipAddress of 0 means no address is assigned, so the loopback address is returned.
     * Otherwise formatIpAddress turns the packed int into dotted form.
     */
    fun getLocalIP(context: Context): String {
      val wifiManager = context.applicationContext.getSystemService(
          Context.WIFI_SERVICE) as WifiManager?
      val wifiInfo = wifiManager!!.connectionInfo
      return if (wifiInfo.ipAddress == 0) "127.0.0.1" else Formatter.formatIpAddress(wifiInfo.ipAddress)
    }

    /**
     * Appends "(i)" before the extension until a free name is found. Example: with "a.txt" taken,
     * it tries "a(1).txt", then "a(2).txt". A name without an extension becomes "README(1)".
     * substringBefore cuts at the first ".ext", so "x.txt.txt" becomes "x(1).txt". On any error
     * the input name is returned.
     */
    fun getDownloadingFileName(fileName: String, path: String): String {
      return try {
        var newFileName: String = fileName
        var file = File(path + File.separator + fileName)
        var i = 0
        while (file.exists()) {
          i++
          val uri = Uri.fromFile(file)
          val ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
          newFileName = when {
            ext.isNullOrEmpty() -> "$fileName($i)"
            else -> fileName.substringBefore(".$ext") + "($i).$ext"
          }
          file = File(path + File.separator + newFileName)
        }
        newFileName
      } catch (t: Throwable) {
        logE(TAG, "error getDownloadingFileName($fileName)", t)
        fileName
      }
    }

    /**
     * Builds a FileItem with the same fields, replacing only path and name. A null or empty
     * override keeps the item's own value, and on failure the original item is returned.
     */
    fun copyFileItemWith(item: FileItem, name: String? = null,
                         path: String? = null): FileItem {
      try {
        return FileItem(if (path.isNullOrEmpty()) item.path else path!!,
                        item.type,
                        item.preview,
                        if (name.isNullOrEmpty()) item.name else name!!,
                        item.appPackage,
                        item.countChildren,
                        item.cloudData,
                        item.fileSize,
                        item.dateLastChange,
                        item.rights,
                        item.width,
                        item.height)
      } catch (t: Throwable) {
        logE(TAG, "error copyFileItemWithName($name)", t)
        return item
      }
    }

    val screenWidth: Int
      get() = screenSize.x

    val screenHeight: Int
      get() = screenSize.y

    /**
     * getRealSize includes the areas used by system bars. If the lookup fails, the point stays at
     * 0×0, so screenWidth and screenHeight then read 0.
     */
    private val screenSize: Point
      get() {
        val size = Point()
        try {
          val mWindowManager = appContext.getSystemService(
              Context.WINDOW_SERVICE) as WindowManager
          val display = mWindowManager.defaultDisplay
          display.getRealSize(size)
        } catch (t: Throwable) {
          logCrash(TAG, "ERROR!!! getScreenSize()", t)
        }

        return size
      }

    /**
     * A plain membership test on type codes. null and any unlisted code give false;
     * needShowInteractivePath below works the same way.
     */
    fun isWhiteBackground(type: Int?): Boolean =
      type == 17 ||
          type == 18 ||
          type == 24 ||
          type == 23 ||
          type == 26

    fun needShowInteractivePath(type: Int?): Boolean =
      type == 16 ||
          type == 25 ||
          type == 14 ||
          type == 13 ||
          type == 28 ||
          type == 27


    /**
     * Each flag is flipped with xor, not set, so calling this twice brings the view back to its
     * starting flags.
     */
    fun hideBars(view: View?) {
      if (view == null) return
      try {
        var mUIVisibility = view.systemUiVisibility xor View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        if (Build.VERSION.SDK_INT >= 16) {
          mUIVisibility = mUIVisibility xor View.SYSTEM_UI_FLAG_FULLSCREEN
        }
        if (Build.VERSION.SDK_INT >= 19) {
          mUIVisibility = mUIVisibility xor View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        view.systemUiVisibility = mUIVisibility // toggles the bar flags
      } catch (tw: Throwable) {
        logCrash(TAG, "ERROR!!! hideBars()", tw)
      }
    }

    /**
     * Changes only the window's FLAG_FULLSCREEN; the navigation bar flags are left as they are.
     */
    fun setVisibleStatusAndNavigationBars(visible: Boolean, w: Window) {
      if (!visible) {
        w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
      } else {
        w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
      }
    }

    fun runInNewThread(runnable: Runnable) {
      val thread = Thread(runnable)
      thread.start()
    }

    /**
     * check throws IllegalStateException on the main thread, which stops blocking work from
     * running there.
     */
    fun stopIfMainThread() {
      check(!isInUiThread) { "Must not be invoked from the main thread." }
    }

    /**
     * Compares the current thread with the thread of the main Looper.
     */
    val isInUiThread: Boolean
      get() {
        val currentThread = Thread.currentThread()
        val mainThread = Looper.getMainLooper().thread
        return currentThread == mainThread
      }

    //  -------------- helpers ------------

    /* close any closeables without throwing exceptions */
    fun closeQuietly(vararg closeables: Closeable?) {
      // Null entries are skipped, and runCatching keeps one failing close from stopping the rest.
      for (closeable in closeables) {
        runCatching { closeable?.close() }
      }
    }

    /**
     * Gives the fake navigation-bar view's pixel height only when the preference says the device
     * has a navigation bar, and 0 otherwise.
     */
    fun heightNavBar(): Int {
      return if (Preferences.hasNavigationBar()) {
        Res.resources.getDimensionPixelOffset(R.dimen.height_navigation_bar_fake_view)
      } else {
        0
      }
    }

    fun getApplicationUrl(): String {
      return "https://play.google.com/store/apps/details?id=${appContext.packageName
                                                              ?: ""}"
    }

    /**
     * Requires API 24 or higher and a device not detected as MIUI. Exceptions from the MIUI probes
     * are not caught here, so they reach the caller.
     */
    fun isCanSetLockScreen(): Boolean {
      return Build.VERSION.SDK_INT >= 24 && !isMiUI()
    }

    /**
     * The system-property check runs first; the activity queries run only when it finds nothing.
     */
    private fun isMiUI(): Boolean {
      return hasMiUIVersionCode() || hasMiUIActivities(appContext)
    }

    @SuppressLint("PrivateApi")
    private fun hasMiUIVersionCode(): Boolean {
      val clz = Class.forName("android.os.SystemProperties")
      val value = clz.getMethod("get", String::class.java)
          .invoke(clz, "ro.miui.ui.version.code") as String
      return value.isNotEmpty()
    }

    /**
     * True when any of the four MIUI-specific actions or components resolves to an activity on
     * this device.
     */
    private fun hasMiUIActivities(context: Context): Boolean {
      return isIntentResolvedMiUi(context,
                                  Intent("miui.intent.action.OP_AUTO_START").addCategory(
                                      Intent.CATEGORY_DEFAULT))
          || isIntentResolvedMiUi(context,
                                  Intent().setComponent(ComponentName("com.miui.securitycenter",
                                                                      "com.miui.permcenter.autostart.AutoStartManagementActivity")))
          || isIntentResolvedMiUi(context,
                                  Intent("miui.intent.action.POWER_HIDE_MODE_APP_LIST").addCategory(
                                      Intent.CATEGORY_DEFAULT))
          || isIntentResolvedMiUi(context,
                                  Intent().setComponent(ComponentName("com.miui.securitycenter",
                                                                      "com.miui.powercenter.PowerSettings")))
    }

    /**
     * A null intent counts as not resolved.
     */
    private fun isIntentResolvedMiUi(context: Context, intent: Intent?): Boolean {
      return intent != null && context.packageManager.resolveActivity(intent,
                                                                      PackageManager.MATCH_DEFAULT_ONLY) != null
    }

    /**
     * Calls listener on each inset dispatch to the decor view. Bottom has priority, then right,
     * then left, so insets on both bottom and left report LOCATION_BOTTOM.
     */
    fun addLocationListener(activity: Activity, listener: (location: Int) -> Unit) {
      val rootView = activity.window.decorView
      ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
        var location = LOCATION_NONE // no insets on any edge
        when {
          insets.systemWindowInsetBottom != 0 -> {
            location = LOCATION_BOTTOM
          }
          insets.systemWindowInsetRight != 0 -> {
            location = LOCATION_RIGHT
          }
          insets.systemWindowInsetLeft != 0 -> {
            location = LOCATION_LEFT
          }
        }
        listener(location)
        // Passing the insets to the default handling keeps the view's normal inset behaviour; the
        // listener only observes them.
        ViewCompat.onApplyWindowInsets(v, insets)
      }
    }

  }

}
