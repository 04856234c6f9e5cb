package code.di;

/**
 * Root component, implemented by DaggerAppComponent. Built once in SuperCleanerApp.onCreate.
 */
public interface AppComponent {

    /**
     * The factory WorkManager is configured with, so workers are built by WorkerSubcomponent.
     */
    AppWorkerFactory getAppWorkerFactory();

    /**
     * A new presenter graph for one host (activity, fragment or receiver) on every call.
     */
    PresenterComponent presenterComponent(PresenterModule module);

    /**
     * Same as presenterComponent, under the name fragments and receivers use.
     */
    default PresenterComponent plus(PresenterModule module) {
        return presenterComponent(module);
    }

    /**
     * Same as presenterComponent, under the name PresenterActivity uses.
     */
    default PresenterComponent createPresenterComponent(PresenterModule module) {
        return presenterComponent(module);
    }
}
