/*
 * Runs Observable work on a shared 8-thread pool and delivers results on the Android main thread.
 */
package code.network.api.base

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * materialize turns an error into an ordinary item, so observeOn delivers it after earlier items
 * instead of letting it jump ahead.
 */
fun <T> Observable<T>.async(): Observable<T> = this
    .subscribeOn(Schedulers.from(executor))
    .materialize()
    .observeOn(AndroidSchedulers.mainThread())
    .dematerialize<T>()

/**
 * The same as [Observable.async], in the call form async(observable).
 */
@JvmName("asyncOf")
fun <T> async(observable: Observable<T>): Observable<T> = observable.async()

private val executor: Executor = Executors.newFixedThreadPool(8)
