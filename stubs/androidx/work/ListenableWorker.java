// Replaces androidx.work.ListenableWorker (WorkManager), which no registry here serves.
// A small stand-in written for this build: the base of every worker, with its input data, the
// onStopped() hook and the Result values success()/failure().
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {

    private final WorkerParameters workerParams;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        this.workerParams = workerParams;
    }

    public final Data getInputData() {
        return workerParams.getInputData();
    }

    /** Called when the work is stopped while it runs; this stand-in has no way to stop work. */
    public void onStopped() {
    }

    /** The outcome of a run. */
    public abstract static class Result {

        Result() {
        }

        public static Result success() {
            return new Success();
        }

        public static Result failure() {
            return new Failure();
        }

        static final class Success extends Result {
            @Override
            public String toString() {
                return "Success";
            }
        }

        static final class Failure extends Result {
            @Override
            public String toString() {
                return "Failure";
            }
        }
    }
}
