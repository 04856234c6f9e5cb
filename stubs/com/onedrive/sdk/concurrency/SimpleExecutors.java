// Part of the OneDrive SDK replacement (com.onedrive.sdk, not served by any registry): runs the work of
// an asynchronous call on a background thread and delivers its callback on the main thread, as the SDK does.
package com.onedrive.sdk.concurrency;

import android.os.Handler;
import android.os.Looper;

import com.onedrive.sdk.core.ClientException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SimpleExecutors {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    private SimpleExecutors() {
    }

    public static <Result> void performAsync(final Callable<Result> work, final ICallback<Result> callback) {
        BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Result result = work.call();
                    onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(result);
                        }
                    });
                } catch (final Exception e) {
                    final ClientException error = e instanceof ClientException
                            ? (ClientException) e : new ClientException(e.getMessage(), e);
                    onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(error);
                        }
                    });
                }
            }
        });
    }

    public static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
