/*
 * Base for tasks that run an RxJava Observable on an Executor and deliver results on the scheduler
 * from MainThread. Subclasses supply createObservable, and execute wraps it, subscribes and keeps
 * the Disposable so that cancel can stop it. Only one subscription is tracked, because every
 * execute first cancels the previous one.
 */
package code.jobs.task.base;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executor;

@Deprecated
public abstract class ObservableTask<Params, Result> {

    private MainThread mainThread;
    private Executor executor;

    private Disposable subscription;
    private Params params;

    public ObservableTask(MainThread mainThread, Executor executor) {
        this.mainThread = mainThread;
        this.executor = executor;
    }

    protected abstract Observable<Result> createObservable(Params params);

    protected Scheduler getSubscribeScheduler() {
        return Schedulers.from(executor);
    }

    protected Scheduler getObserveScheduler() {
        return mainThread.getScheduler();
    }

    public void cancel() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
    }

    public void execute(Params params, Consumer<Result> onNext) {
        subscription = buildObservable(params).subscribe(onNext);
    }

    public void execute(Params params, Consumer<Result> onNext, Consumer<Throwable> onError) {
        subscription = buildObservable(params).subscribe(onNext, onError);
    }

    private Observable<Result> buildObservable(Params params) {
        // Disposing the old subscription first means a second execute drops any results the
        // earlier run has not yet delivered.
        cancel();
        this.params = params;
        return createObservable(params)
                .subscribeOn(getSubscribeScheduler())
                .onTerminateDetach()
                .observeOn(getObserveScheduler())
                .hide();
    }

}
