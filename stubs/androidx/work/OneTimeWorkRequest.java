// Replaces androidx.work.OneTimeWorkRequest (WorkManager), which no registry here serves.
// A small stand-in written for this build: one run of a worker class, with its tags and input
// data (Builder(Class).addTag(tag).setInputData(data).build()).
package androidx.work;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class OneTimeWorkRequest {

    private final UUID id = UUID.randomUUID();
    private final String workerClassName;
    private final Data inputData;
    private final Set<String> tags;

    OneTimeWorkRequest(Builder builder) {
        workerClassName = builder.workerClass.getName();
        inputData = builder.inputData;
        tags = Collections.unmodifiableSet(new LinkedHashSet<>(builder.tags));
    }

    UUID getId() {
        return id;
    }

    String getWorkerClassName() {
        return workerClassName;
    }

    Data getInputData() {
        return inputData;
    }

    Set<String> getTags() {
        return tags;
    }

    public static final class Builder {

        private final Class<? extends ListenableWorker> workerClass;
        private final Set<String> tags = new LinkedHashSet<>();
        private Data inputData = Data.EMPTY;

        public Builder(Class<? extends ListenableWorker> workerClass) {
            this.workerClass = workerClass;
            // The library tags every request with its worker's class name.
            tags.add(workerClass.getName());
        }

        public Builder addTag(String tag) {
            tags.add(tag);
            return this;
        }

        public Builder setInputData(Data inputData) {
            this.inputData = inputData;
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(this);
        }
    }
}
