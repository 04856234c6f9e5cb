// Replaces androidx.work.Worker (WorkManager), which no registry here serves.
// A small stand-in written for this build: a worker whose doWork() WorkManager runs synchronously
// on one of its background threads.
package androidx.work;

import android.content.Context;

public abstract class Worker extends ListenableWorker {

    public Worker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract Result doWork();
}
