// Replaces androidx.work.WorkManager, which no registry here serves.
// A small stand-in written for this build: initialize(context, configuration) once per application,
// getInstance(), enqueue(request). Each enqueued request is built through the configured
// WorkerFactory (falling back to the worker's (Context, WorkerParameters) constructor) and its
// doWork() runs at once on a background thread with the request's input data. Work is kept in
// memory only: nothing survives the process.
package androidx.work;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WorkManager {

    private static final String TAG = "WorkManager";
    private static WorkManager instance;

    private final Context context;
    private final Configuration configuration;
    private final ExecutorService executor;

    private WorkManager(Context context, Configuration configuration) {
        this.context = context;
        this.configuration = configuration;
        executor = Executors.newFixedThreadPool(2, runnable -> {
            Thread thread = new Thread(runnable, "WorkManager-worker");
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Like the library, a second call for the same application throws. A new Application object
     * (as a test host makes for each test in one JVM) stands for a new process: it replaces the
     * old instance, whose threads are shut down.
     */
    public static synchronized void initialize(Context context, Configuration configuration) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance != null) {
            if (instance.context == appContext) {
                throw new IllegalStateException("WorkManager is already initialized");
            }
            instance.executor.shutdownNow();
        }
        instance = new WorkManager(appContext, configuration);
    }

    public static synchronized WorkManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("WorkManager is not initialized properly. "
                    + "Call WorkManager.initialize() in Application.onCreate().");
        }
        return instance;
    }

    public void enqueue(OneTimeWorkRequest request) {
        executor.execute(() -> run(request));
    }

    private void run(OneTimeWorkRequest request) {
        String className = request.getWorkerClassName();
        WorkerParameters params = new WorkerParameters(request.getId(), request.getInputData());
        ListenableWorker worker = configuration.getWorkerFactory()
                .createWorkerWithDefaultFallback(context, className, params);
        if (!(worker instanceof Worker)) {
            Log.e(TAG, "Could not create a Worker for " + className);
            return;
        }
        ListenableWorker.Result result;
        try {
            result = ((Worker) worker).doWork();
        } catch (Throwable e) {
            Log.e(TAG, "Worker " + className + " threw", e);
            result = ListenableWorker.Result.failure();
        }
        Log.i(TAG, "Worker result " + result + " for " + className + " " + request.getTags());
    }
}
