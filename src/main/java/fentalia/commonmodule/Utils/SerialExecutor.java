/*
 * Runs submitted Runnables one at a time for each SerialExecutor instance, in the order they were
 * submitted, on threads taken from one pool that every instance shares. execute wraps each task so
 * that when the task finishes, whether it returns or throws, scheduleNext hands the next queued
 * task to the pool. A null activeTask marks an idle chain, which execute must then start itself.
 * Different instances can run their tasks at the same time as each other.
 */
package fentalia.commonmodule.Utils;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SerialExecutor {

    private static final int NUM_CORES = Runtime.getRuntime().availableProcessors();//获得当前处理器的核心数量

    //    CPU 密集型任务（N+1） 线程的数量设置少。一般公式：CPU核数+1个线程的数量
    private static final int CORE_POOL_SIZE = NUM_CORES + 1;

    /**
     * With 4 cores this gives 5 core threads and up to 9 threads in all; threads beyond the core
     * count are created only once the 256-slot queue is full, and each ends after one idle second.
     */
    private static final int MAX_POOL_SIZE = NUM_CORES * 2 + 1;

    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingDeque<Runnable>(256);

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "Serial thread #" + threadNumber.getAndIncrement());
        }
    };

    private static final ThreadPoolExecutor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE
            , 1, TimeUnit.SECONDS, WORK_QUEUE, THREAD_FACTORY);

    private ArrayDeque<Runnable> pendingTasks;

    private Runnable activeTask;

    {
        pendingTasks = new ArrayDeque<Runnable>();
    }

    public synchronized void execute(final Runnable task) {
        pendingTasks.offer(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    scheduleNext();
                }
            }
        });
        if (activeTask == null) {
            scheduleNext();
        }
    }

    final void scheduleNext() {
        synchronized (this) {
            if ((activeTask = pendingTasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(activeTask);
            }
        }
    }
}
