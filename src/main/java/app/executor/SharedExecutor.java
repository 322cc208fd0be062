/*
 * Lazily created singleton holding the AppExecutors pool; mainExecutor submits through it to that
 * pool, and the task-executor calls are passed on to it.
 */
package app.executor;

import androidx.arch.core.executor.TaskExecutor;

/**
 * 单例模式
 */
public final class SharedExecutor extends TaskExecutor {

    /**
     * 把任务投递到共享线程池的执行器
     */
    public static final DispatchExecutor mainExecutor = new DispatchExecutor(0);
    public static volatile SharedExecutor instance;

    /**
     * 实际执行任务的线程池
     */
    public final AppExecutors executors = new AppExecutors();

    /**
     * Double-checked locking: the volatile field lets the fast path skip the lock, and the second
     * check under the lock stops two threads from creating two instances.
     */
    public static SharedExecutor getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (SharedExecutor.class) {
            if (instance == null) {
                instance = new SharedExecutor();
            }
        }
        return instance;
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        executors.executeOnDiskIO(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        executors.postToMainThread(runnable);
    }

    @Override
    public boolean isMainThread() {
        return executors.isMainThread();
    }
}
