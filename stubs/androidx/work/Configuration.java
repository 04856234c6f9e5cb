// Replaces androidx.work.Configuration (WorkManager), which no registry here serves.
// A small stand-in written for this build: holds the WorkerFactory that WorkManager builds
// workers with (Builder().setWorkerFactory(f).build()).
package androidx.work;

import android.content.Context;

public final class Configuration {

    private final WorkerFactory workerFactory;

    Configuration(Builder builder) {
        workerFactory = builder.workerFactory != null ? builder.workerFactory : new WorkerFactory() {
            @Override
            public ListenableWorker createWorker(Context appContext, String workerClassName,
                    WorkerParameters workerParameters) {
                return null;
            }
        };
    }

    public WorkerFactory getWorkerFactory() {
        return workerFactory;
    }

    public static final class Builder {

        private WorkerFactory workerFactory;

        public Builder setWorkerFactory(WorkerFactory workerFactory) {
            this.workerFactory = workerFactory;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
