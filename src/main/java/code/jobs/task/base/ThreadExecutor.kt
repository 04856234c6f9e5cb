/*
 * Executor backed by a fixed pool of eight threads; commands submitted while all eight are busy
 * wait in the pool's queue until a thread frees.
 */
package code.jobs.task.base

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ThreadExecutor : Executor {
    private val threadPool: ExecutorService

    override fun execute(command: Runnable) {
        threadPool.execute(command)
    }

    companion object {
        private const val maxThreadPoolCount = 8
    }

    init {
        this.threadPool = Executors.newFixedThreadPool(maxThreadPoolCount)
    }
}
