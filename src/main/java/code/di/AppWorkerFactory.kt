/*
 * WorkManager worker factory that builds a fresh WorkerSubcomponent for each worker request,
 * carrying that request's WorkerParameters. It then takes the worker from the subcomponent's map
 * of worker classes to providers. Any lookup failure is logged and returned as null instead of
 * being thrown.
 */
package code.di

import android.content.Context

import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters

import code.utils.tools.Tools

import javax.inject.Provider

class AppWorkerFactory(
        private val workerSubcomponentBuilder: WorkerSubcomponent.Builder
) : WorkerFactory() {

    private val logTag = AppWorkerFactory::class.java.simpleName

    override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker?
            = createWorkerFromProviders(workerClassName, workerSubcomponentBuilder
            .workerParameters(workerParameters)
            .build()
            .workerMap()
    )

    // Looks up the provider for the exact class first, then for any bound subclass
    private fun createWorkerFromProviders(
            workerClassName: String,
            subComponent: Map<Class<out Worker>, Provider<Worker>>
    ): Worker? = try {
        // Throws if the name is unknown or the class does not extend Worker; both cases land in
        // the catch below.
        val workerClassVal = Class.forName(workerClassName).asSubclass(Worker::class.java)
        var foundFactoryProvider = subComponent[workerClassVal]

        if (foundFactoryProvider == null) {
            for ((key, value) in subComponent) {
                // True when the bound key is a subclass of the requested class; if several keys
                // match, the map's iteration order decides which one wins.
                if (workerClassVal.isAssignableFrom(key)) {
                    foundFactoryProvider = value
                    break
                }
            }
        }

        if (foundFactoryProvider == null) {
            throw IllegalArgumentException("Missing binding for $workerClassName")
        }

        // Each call to get() asks the provider for a worker, built with the WorkerParameters given
        // to this subcomponent.
        foundFactoryProvider.get()
    } catch (th: Throwable) {
        Tools.logE(logTag, "ERROR!!! createWorker($workerClassName)", th)
        null
    }

}
