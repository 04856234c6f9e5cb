/*
 * Application class that sets up shared app state when the process starts. It stores itself as the
 * static context, builds the dependency graph, passes that graph's worker factory to WorkManager,
 * registers a package-added receiver on Android 8.0 and later, and starts Crashlytics. The order
 * matters, because initWorkManager reads appComponent. appComponent and appContext are lateinit
 * fields in the companion object, so reading either one before onCreate throws. Analytics is
 * created on first request and then cached.
 */
package code

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.support.v7.app.AppCompatDelegate
import androidx.work.Configuration
import androidx.work.WorkManager
import code.di.AppComponent
import code.di.AppModule
import code.di.DaggerAppComponent
import code.jobs.receivers.InstallAndUninstallAppsBroadcastReceiver
import code.utils.tools.Tools
import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics
import com.llew.huawei.verifier.LoadedApkHuaWei
import io.fabric.sdk.android.Fabric

class SuperCleanerApp : Application() {

    override fun onCreate() {
        super.onCreate()

        appContext = this

        LoadedApkHuaWei.hookHuaWeiVerifier(this)

        Fabric.a(appContext)

        // install vector fix.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // AppModule receives the application itself, so every dependency that needs a context gets
        // the application context.
        appComponent = DaggerAppComponent.builder()
                .setModule(AppModule(this)) // Contains the context
                .build()

        // WorkManager.initialize throws if it is called a second time in a process, so this is the
        // only place it is called.
        initWorkManager()

        registerPackageReceiver()

        Fabric.with(
                Fabric.Builder(this)
                        .kits(Crashlytics())
                        .debuggable(true)
                        .build()
        )
    }

    /**
     * The method is synchronized so that concurrent first calls create and configure the instance
     * only once. The minimum session is 10000 ms (10 s), and the timeout is 30*60*1000 = 1,800,000
     * ms (30 minutes).
     */
    @Synchronized
    fun getFirebaseAnalytics(): FirebaseAnalytics{
        return firebaseAnalytics ?: FirebaseAnalytics.getInstance(this).apply {
            setAnalyticsCollectionEnabled(true)
            setMinimumSessionDuration(10000)
            setSessionTimeoutDuration((30 * 60 * 1000).toLong())
            firebaseAnalytics = this
        }
    }

    private fun initWorkManager() {
        val configuration = Configuration.Builder()
                .setWorkerFactory(appComponent.getAppWorkerFactory())
                .build()

        WorkManager.initialize(this, configuration)
    }

    /**
     * Android 8.0 and later only deliver this implicit broadcast to receivers registered at
     * runtime. The "package" data scheme is required, because package broadcasts carry a package:
     * URI, and without the scheme the filter matches nothing. Any Throwable is logged and
     * swallowed, so startup continues.
     */
    private fun registerPackageReceiver() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Tools.logE(tag, "tryRegisterBroadcastReceiver()")

                packageReceiver = InstallAndUninstallAppsBroadcastReceiver()

                val filter = IntentFilter().apply {
                    addAction(Intent.ACTION_PACKAGE_ADDED)
                    addDataScheme("package")
                }

                registerReceiver(packageReceiver, filter)
            }
        } catch (e: Throwable) {
            Tools.logE(tag, "error tryRegisterBroadcastReceiver: ", e)
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    companion object {
        private val tag: String = SuperCleanerApp::class.java.simpleName

        lateinit var appComponent: AppComponent

        /** Контекст приложения */
        lateinit var appContext: Context

        private var firebaseAnalytics: FirebaseAnalytics? = null

        private var packageReceiver: BroadcastReceiver? = null
    }
}
