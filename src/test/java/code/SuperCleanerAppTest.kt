/*
 * Checks that Robolectric starts the application class the manifest names with its dependency
 * graph built. The splash activity gets its presenter from that graph, and the app's worker
 * factory builds ManagerBackgroundJobsWorker, which succeeds when run directly and records when it
 * ran.
 */
package code

import androidx.work.Data
import androidx.work.WorkerParameters
import code.jobs.services.workers.ManagerBackgroundJobsWorker
import code.ui.splash.SplashActivity
import code.ui.splash.SplashPresenter
import code.utils.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class SuperCleanerAppTest {

    @Test
    fun startsFromTheManifestWithItsGraphBuilt() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is SuperCleanerApp)

        // PresenterActivity.onCreate asks the app's component for the activity's presenter
        val splash = Robolectric.buildActivity(SplashActivity::class.java).create().get()
        assertTrue(splash.presenter is SplashPresenter)

        // the WorkerFactory WorkManager is configured with builds a worker with its task and parameters
        val worker = SuperCleanerApp.appComponent.getAppWorkerFactory().createWorker(app,
                ManagerBackgroundJobsWorker::class.java.name, WorkerParameters(UUID.randomUUID(), Data.EMPTY))
        assertTrue(worker is ManagerBackgroundJobsWorker)
        // Taken before doWork, so the stored last-run time can only be at least this if the worker
        // recorded this run.
        val before = System.currentTimeMillis()
        // doWork runs synchronously on the test thread, and its result must print exactly as
        // "Success".
        assertEquals("Success", (worker as ManagerBackgroundJobsWorker).doWork().toString())
        assertTrue(Preferences.getLastTimeRunManagerBackgroundJobsWorker() >= before)
    }
}
