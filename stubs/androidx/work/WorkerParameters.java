// Replaces androidx.work.WorkerParameters (WorkManager), which no registry here serves.
// A small stand-in written for this build: what WorkManager hands to a worker it builds
// (the request's id and input data).
package androidx.work;

import java.util.UUID;

public final class WorkerParameters {

    private final UUID id;
    private final Data inputData;

    public WorkerParameters(UUID id, Data inputData) {
        this.id = id;
        this.inputData = inputData;
    }

    public UUID getId() {
        return id;
    }

    public Data getInputData() {
        return inputData;
    }
}
