package code.di;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Map;

import javax.inject.Provider;

/**
 * Worker graph, built once per worker by AppWorkerFactory with that worker's WorkerParameters.
 */
public interface WorkerSubcomponent {

    Map<Class<? extends Worker>, Provider<Worker>> getWorkerFactoryMap();

    /**
     * Same map as getWorkerFactoryMap, under the name AppWorkerFactory uses.
     */
    default Map<Class<? extends Worker>, Provider<Worker>> workerMap() {
        return getWorkerFactoryMap();
    }

    interface Builder {

        Builder setWorkerParameters(WorkerParameters parameters);

        /**
         * Same as setWorkerParameters, under the name AppWorkerFactory uses.
         */
        default Builder workerParameters(WorkerParameters parameters) {
            return setWorkerParameters(parameters);
        }

        WorkerSubcomponent build();
    }
}
