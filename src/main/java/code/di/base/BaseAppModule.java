/*
 * Abstract Dagger module base that keeps an Android context and binds the main-thread handle, the
 * serializer and the executor. Building an instance also constructs a Res from that context and
 * installs a process-wide RxJava error handler, so these effects happen when the module is
 * created, before any binding is requested.
 */
package code.di.base;

import android.content.Context;

import code.jobs.task.base.MainThread;
import code.jobs.task.base.ThreadExecutor;
import code.jobs.task.base.UIThread;
import code.network.serialization.GsonSerializer;
import code.network.serialization.Serializer;
import code.utils.Res;

import dagger.Provides;

import io.reactivex.internal.functions.Functions;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Executor;

public abstract class BaseAppModule<T extends Context> {

    protected T context;

    public BaseAppModule(T context){
        this.context = context;
        new Res(context);
        // Errors that RxJava cannot deliver to a subscriber go to an empty consumer and are
        // dropped instead of reaching the default handler.
        RxJavaPlugins.setErrorHandler(Functions.emptyConsumer());
    }

    public Context getContext() {
        return context;
    }

    @Provides
    public MainThread provideMainThread() {
        // A new UIThread is built on every call; nothing here caches it.
        return new UIThread();
    }

    @Provides
    public Serializer provideSerializer(GsonSerializer serializer) {
        return serializer;
    }

    @Provides
    public Executor provideExecutor(ThreadExecutor threadExecutor) {
        return threadExecutor;
    }
}
