/*
 * Wraps a synchronous computation in a single-value Observable for the task classes. Subclasses
 * implement buildObservable, and createObservable calls it when the Observable is subscribed,
 * emitting its result once and then completing. Any exception is logged, passed to the overridable
 * onError hook, and sent downstream as a ClientException, wrapped unless it already is one.
 */
package code.jobs.task.base

import code.network.api.ClientException
import code.utils.tools.Tools
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.util.concurrent.Executor

abstract class BaseTask<Params, Result>(mainThread: MainThread, executor: Executor) :
    ObservableTask<Params, Result>(mainThread, executor) {

    override fun createObservable(params: Params): Observable<Result> {
        return Observable.create(
                ObservableOnSubscribe { emitter: ObservableEmitter<Result> ->
                    try {
                        emitter.onNext(buildObservable(params))
                        emitter.onComplete()
                    } catch (ex: Exception) {
                        Tools.logE(
                                "BaseTask",
                                "!!ERROR BaseTask($params)", ex
                        )
                        // The hook runs before the error reaches subscribers, so subclass handling
                        // happens first.
                        onError(ex)
                        if (ex is ClientException) {
                            emitter.onError(ex)
                        } else {
                            emitter.onError(ClientException(ex))
                        }
                    }
                })
    }

    abstract fun buildObservable(params: Params): Result

    open fun onError(ex: Exception) {
    }
}
