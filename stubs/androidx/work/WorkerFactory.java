// Replaces androidx.work.WorkerFactory (WorkManager), which no registry here serves.
// A small stand-in written for this build: the app's factory builds each worker by class name;
// when it gives null, the worker is built by its (Context, WorkerParameters) constructor, as the
// library's default factory does.
package androidx.work;

import android.content.Context;

public abstract class WorkerFactory {

    public abstract ListenableWorker createWorker(Context appContext, String workerClassName,
            WorkerParameters workerParameters);

    final ListenableWorker createWorkerWithDefaultFallback(Context appContext, String workerClassName,
            WorkerParameters workerParameters) {
        ListenableWorker worker = createWorker(appContext, workerClassName, workerParameters);
        if (worker == null) {
            try {
                Class<? extends ListenableWorker> type =
                        Class.forName(workerClassName).asSubclass(ListenableWorker.class);
                worker = type.getDeclaredConstructor(Context.class, WorkerParameters.class)
                        .newInstance(appContext, workerParameters);
            } catch (Throwable e) {
                android.util.Log.e("WorkerFactory", "Could not create worker " + workerClassName, e);
                return null;
            }
        }
        return worker;
    }
}
