/*
 * Runs the splash sequence. It fetches the remote app configuration, uses the saved Update to
 * decide whether to show an update dialog, and otherwise starts background workers and hands off
 * to the view after a minimum display time. checkUpdate starts each cycle. afterConfig runs
 * whether the request succeeds, returns no data or fails. proceed is called either here or by the
 * view after the dialog is cancelled. The destroyed flag, set in stop and cleared in start and
 * checkUpdate, keeps proceed from scheduling work or navigating after a stop.
 */
package code.ui.splash

import android.annotation.SuppressLint
import android.os.AsyncTask
import code.SuperCleanerApp
import code.jobs.services.workers.ManagerBackgroundJobsWorker
import code.jobs.services.workers.RetentionNotificationWorker
import code.network.api.Api
import code.network.api.Update
import code.network.api.base.async
import code.ui.base.BasePresenter
import code.utils.Preferences
import code.utils.managers.ManagerNotifications
import code.utils.tools.Tools
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class SplashPresenter(private val apiService: Api) : BasePresenter<SplashContract.View>(), SplashContract.Presenter {

    private var destroyed = false
    /**
     * Set at the start of each checkUpdate cycle; proceed measures the 500 ms minimum from this
     * time.
     */
    private var startTime: Long = 0
    private val logTag = SplashPresenter::class.java.simpleName
    override fun getLogTag(): String = logTag
    private var disposable: Disposable? = null

    override fun start() {
        super.start()
        destroyed = false
        checkUpdate()
    }

    override fun stop() {
        super.stop()
        destroyed = true
        disposable?.dispose()
    }

    @SuppressLint("CheckResult")
    override fun checkUpdate() {
        Tools.log(logTag, "startLogic()")
        // Cleared here as well, because the view calls checkUpdate directly when it returns from
        // the store link.
        destroyed = false
        startTime = System.currentTimeMillis()
        ManagerNotifications.resetNotifications()
        ManagerNotifications.dismissNotifications("ALL")
        // On a failed request afterConfig still runs, using the previously saved parameters. A
        // request still in flight from an earlier check is dropped.
        disposable?.dispose()
        disposable = async(apiService.getAppConfiguration()).subscribe(Consumer { response ->
            response.data?.let {
                Preferences.saveAppParams(it)
                afterConfig()
            } ?: afterConfig()
                }, Consumer { afterConfig() })
    }

    private fun afterConfig() {
        Tools.log(logTag, "afterConfig()")
        val update = Preferences.getUpdate()
        update?.let {
            val localVersion = Tools.getCurrentVersionCode()
            // A local version inside [versionMin, versionMax] is shown the saved update unchanged,
            // so its type decides importance. For example, min 10, max 12 and local 11 shows it.
            if (localVersion >= update.versionMin && localVersion <= update.versionMax) {
                view.showUpdate(update)
            } else if (localVersion < update.version) {
                val currentTimeInMillis = System.currentTimeMillis()
                // the optional update dialog is shown at most once every 4 hours
                if (currentTimeInMillis > Preferences.getLastCheckUpdate() + 14400000L) {
                    // Saved before showing, so a dismissed reminder is not repeated within the
                    // window. For example, a reminder at time t blocks the next one until after t
                    // + 14400000 ms.
                    Preferences.setLastCheckUpdate(currentTimeInMillis)
                    // Rebuilt with type 0, so the view treats this reminder as optional whatever
                    // type was saved.
                    view.showUpdate(Update(update.version,
                            update.versionMin,
                            update.versionMax,
                            update.url,
                            0,
                            "",
                            update.urlIsApp,
                            update.packageName
                    ))
                } else {
                    proceed()
                }
            } else {
                proceed()
            }
        } ?: run {
            proceed()
        }
    }

    @SuppressLint("StaticFieldLeak")
    override fun proceed() {
        Tools.log(logTag, "stepTwo()")
        // Once stopped, returns before scheduling workers or navigating.
        if (destroyed) return
        ManagerBackgroundJobsWorker.setup(SuperCleanerApp.appContext)
        RetentionNotificationWorker.start()
        object : AsyncTask<Void, Void, Void>() {
            // keeps the splash screen visible for at least 500 ms
            override fun doInBackground(vararg voids: Void): Void? {
                // For example, if 120 ms have passed since startTime it sleeps 380 ms; at 500 ms
                // or more it does not sleep.
                val sleepTime = 500 - (System.currentTimeMillis() - startTime)
                if (sleepTime > 0) {
                    Tools.sleep(sleepTime)
                }
                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                // Checked again after the wait, because stop may have run during the sleep.
                if (!destroyed) {
                    view.onSplashFinished()
                }
            }
        }.execute()
    }

}
